// Stand-in for the app's own backend (Globals.SERVER_URL) and the referral credit history (Globals.BRANCH_URL).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const querystring = require('querystring');

const PORT = Number(process.env.BACKEND_PORT) || 8765;
const DIR = __dirname;
const numbers = {};
const mails = [];
const served = {}; // per number: how many of its referrals the credit history has handed to the app

function send(res, code, body, type) {
  const data = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(code, { 'Content-Type': (type || 'application/json') + '; charset=utf-8' });
  res.end(data);
}

function readJson(name) {
  const text = fs.readFileSync(path.join(DIR, name), 'utf8');
  JSON.parse(text);
  return text;
}

function record(number) {
  if (!numbers[number]) {
    numbers[number] = { w1: 0, w2: 0, w3: 0, signups: 0, clicks: 0, rate: 0, withdrawals: [], offers: [] };
  }
  return numbers[number];
}

// The number's referrals in referrals.json (its credit history).
function referralsOf(number) {
  const referrals = JSON.parse(readJson('referrals.json'));
  return (referrals && referrals[number]) || [];
}

function money(amount) {
  return Math.round(amount * 1e6) / 1e6;
}

// The wallets as answered: w3 also holds the rewards of the referrals that the app has been handed, which it
// credits in its own wallet as it gets them: the sum of their amounts in referrals.json.
function wallets(number, r) {
  const rewards = referralsOf(number).slice(0, served[number] || 0)
    .reduce((sum, ref) => sum + (Number(ref.transaction && ref.transaction.amount) || 0), 0);
  return Object.assign({}, r, { w3: money(r.w3 + rewards) });
}

const wallet = {
  '/signup': (r) => { r.signups += 1; return r; },
  '/balance': (r) => r,
  '/credit': (r, f) => {
    const amount = Number(f.amount);
    if (!['w1', 'w2', 'w3'].includes(f.wallet)) return [400, { error: 'wallet must be w1, w2 or w3' }];
    if (f.amount === undefined || f.amount.trim() === '' || !Number.isFinite(amount)) {
      return [400, { error: 'amount must be a finite number' }];
    }
    r[f.wallet] = money(r[f.wallet] + amount);
    r.offers.push(f.offer || '');
    return r;
  },
  '/rate': (r) => { r.rate = 1; return r; },
  '/withdraw': (r, f) => {
    r.withdrawals.push({ w1: f.w1 || '', w2: f.w2 || '', w3: f.w3 || '', time: new Date().toISOString() });
    return r;
  },
  '/check': (r) => [200, r.signups > 1 ? 'blocked' : 'ok', 'text/plain'],
  '/click': (r) => { r.clicks += 1; return r; },
};

function handle(req, res, body) {
  const pathname = new URL(req.url, 'http://localhost').pathname;
  const f = querystring.parse(body);
  const one = (v) => (Array.isArray(v) ? v[0] : v);
  Object.keys(f).forEach((k) => { f[k] = one(f[k]); });

  if (req.method === 'GET' && pathname === '/other.html') {
    return send(res, 200, readJson('other.json'));
  }
  if (req.method === 'GET' && pathname === '/state') {
    return send(res, 200, { numbers, mails, served });
  }
  if (req.method !== 'POST') return send(res, 404, '', 'text/plain');

  if (pathname === '/v1/credithistory') {
    if (!f.branch_key) return send(res, 400, { error: 'branch_key required' });
    const history = referralsOf(f.identity);
    served[f.identity] = Math.max(served[f.identity] || 0, history.length);
    return send(res, 200, history);
  }
  if (pathname === '/mail') {
    mails.push({ number: f.number || '', text: f.text || '', time: new Date().toISOString() });
    return send(res, 200, 'ok', 'text/plain');
  }
  if (wallet[pathname]) {
    if (!f.number) return send(res, 400, { error: 'number required' });
    const out = wallet[pathname](record(f.number), f);
    return Array.isArray(out) ? send(res, out[0], out[1], out[2]) : send(res, 200, wallets(f.number, out));
  }
  send(res, 404, '', 'text/plain');
}

http.createServer((req, res) => {
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => {
    body += chunk;
    if (body.length > 1e6) req.destroy();
  });
  req.on('end', () => {
    try {
      handle(req, res, body);
    } catch (err) {
      console.error(new Date().toISOString(), req.method, req.url, err.message);
      send(res, 500, { error: err.message });
    }
  });
}).listen(PORT, '127.0.0.1', () => console.log('backend stub listening on http://127.0.0.1:' + PORT));
