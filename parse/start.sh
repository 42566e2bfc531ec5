#!/bin/bash
# Installs PostgreSQL if needed and starts the local Parse Server on 127.0.0.1:1337 (idempotent; run as root).
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y postgresql || { apt-get update && apt-get install -y postgresql; }
fi
pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
pg_lsclusters -h | grep -q '^15 *main .*online' || pg_ctlcluster 15 main start
sql() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"
[ -d node_modules ] || npm ci --no-audit --no-fund
health() { node -e "fetch('http://127.0.0.1:1337/parse/health').then(r=>r.json()).then(j=>process.exit(j.status=='ok'?0:1),()=>process.exit(1))"; }
if ! health; then
  nohup node index.js >>server.log 2>&1 &
  echo $! >server.pid
fi
for _ in $(seq 60); do
  health && { echo "Parse Server is up at http://127.0.0.1:1337/parse"; exit 0; }
  sleep 1
done
echo "Parse Server did not become healthy; see $PWD/server.log" >&2
exit 1
