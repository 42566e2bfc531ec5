// Local Parse Server (PostgreSQL) backend for the Earn Dollars app; started by start.sh.
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  appId: 'earndollars',
  clientKey: 'earndollarsclient',
  masterKey: 'earndollarsmaster',
  databaseURI: 'postgres://parse:parse@127.0.0.1:5432/parse',
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
  serverURL: 'http://127.0.0.1:1337/parse',
  allowClientClassCreation: true,
}).catch(() => process.exit(1));
