// Stand-in backend for the UChatPay app: a small check of the server itself (login, transfer and history, top-up through the gateway, websocket relay).
'use strict';
process.env.QUIET = '1';
const test = require('node:test');
const assert = require('node:assert');
const WebSocket = require('ws');
const { start } = require('../server');

let srv, base;
test.before(async () => { srv = await start(0); base = `http://127.0.0.1:${srv.port}`; });
test.after(() => { for (const c of srv.wss.clients) c.terminate(); srv.server.close(); });

const form = (o) => new URLSearchParams(o).toString();
async function call(path, { token, body, json } = {}) {
  const headers = { Accept: 'application/json' };
  if (token) headers.Authorization = `Bearer ${token}`;
  let payload;
  if (json) { headers['Content-Type'] = 'application/json'; payload = JSON.stringify(json); }
  else if (body) { headers['Content-Type'] = 'application/x-www-form-urlencoded'; payload = form(body); }
  const r = await fetch(base + path, { method: payload ? 'POST' : 'GET', headers, body: payload, redirect: 'manual' });
  const text = await r.text();
  return { status: r.status, headers: r.headers, body: text.startsWith('{') || text.startsWith('[') ? JSON.parse(text) : text };
}
const login = async (uun, up = 'secret123') => (await call('/api/uchatpay/login', { body: { login_by: '1', uun, up, sk: 'x', cid: '2', cp: 'x', scope: 'upay-user' } })).body;

test('login checks the password and /api/user routes the app', async () => {
  assert.strictEqual((await call('/api/uchatpay/login', { body: { login_by: '1', uun: 'alice', up: 'nope' } })).status, 401);
  const t = await login('alice');
  const u = (await call('/api/user', { token: t.access_token })).body.data;
  assert.strictEqual(u.attributes.username, 'alice');
  assert.strictEqual(u.attributes.role_id, '2');
  assert.strictEqual((await call('/api/user')).status, 401);
});

test('a transfer debits one wallet, credits the other and shows on both histories', async () => {
  const a = (await login('alice')).access_token, b = (await login('bob')).access_token;
  const bal = async (t) => Number((await call('/api/account/dt', { token: t })).body.data.attributes.available_balance);
  const [a0, b0] = [await bal(a), await bal(b)];
  const req = { sk: 'x', ta: '12.34', transfer_by: '1', upay_id: 'bob', trf: 'dinner' };
  assert.strictEqual((await call('/api/transfer/newl1', { token: a, json: req })).body.data.recipient_acc_name, 'Bob Lim');
  const done = (await call('/api/transfer/newl2', { token: a, json: req })).body.data.attributes;
  assert.strictEqual(Number(done.sender.available_balance), +(a0 - 12.34).toFixed(2));
  assert.strictEqual(await bal(b), +(b0 + 12.34).toFixed(2));
  const day = done.created_at.slice(0, 10);
  const rowOf = async (t) => (await call('/api/account/hisd', { token: t, body: { date: day } })).body.data.find((r) => r.id === done.transaction_id).attributes;
  assert.strictEqual((await rowOf(a)).trans_type, 'Debit');
  assert.strictEqual((await rowOf(b)).trans_type, 'Credit');
  const tooMuch = await call('/api/transfer/newl2', { token: a, json: Object.assign({}, req, { ta: '999' }) });
  assert.ok(tooMuch.body.error);
});

test('the gateway page pays a top-up order into the wallet', async () => {
  const t = (await login('bob')).access_token;
  const order = (await call('/api/deposit/pdv', { token: t, body: { da: '30', dan: 'x', dr: 'test' } })).body.data;
  const cb = `${base}/api/deposit/pdu`;
  const page = await call('/gateway/transaction_window', { body: { ORDER_ID: order.transaction_id, AMOUNT: '30.00', CUSTOMER_ID: 'bob', CALLBACK_URL: cb } });
  assert.match(page.body, /RM 30\.00/);
  const paid = await call('/gateway/pay', { body: { ORDER_ID: order.transaction_id, AMOUNT: '30.00', CUSTOMER_ID: 'bob', CALLBACK_URL: cb, RESULT: 'paid' } });
  assert.strictEqual(paid.status, 302);
  assert.ok(paid.headers.get('location').startsWith(cb));
  const status = (await call(`/api/deposit/gds?dtrid=${order.transaction_id}`, { token: t })).body.data;
  assert.strictEqual(status.transaction_status_id, '64');
});

function client() {
  const ws = new WebSocket(base.replace('http', 'ws') + '/ws');
  const frames = [];
  let waiter = null;
  ws.on('message', (m) => { frames.push(JSON.parse(String(m))); if (waiter) waiter(); });
  const next = (type) => new Promise((resolve, reject) => {
    const timer = setTimeout(() => reject(new Error('no frame ' + type)), 3000);
    const look = () => { const i = frames.findIndex((f) => f.type === type); if (i >= 0) { clearTimeout(timer); waiter = null; resolve(frames.splice(i, 1)[0].data); } };
    waiter = look; look();
  });
  const send = (code, type, data) => ws.send(JSON.stringify({ code, type, data }));
  return new Promise((resolve) => ws.on('open', () => resolve({ ws, next, send })));
}

test('the websocket logs in and relays a message with its status', async () => {
  const a = await client(), b = await client();
  a.send('0', 'l1', { id: 'alice', pw: 'wrong' });
  assert.strictEqual((await a.next('l1')).result, 'failed');
  a.send('0', 'l1', { id: 'alice', pw: 'secret123' });
  b.send('0', 'l1', { id: 'bob', pw: 'secret123' });
  assert.strictEqual((await a.next('l1')).result, 'success');
  assert.strictEqual((await b.next('l1')).result, 'success');
  a.send('1', 'm1', { to: 'bob', msgID: 'msg-1', body: '{"body":"hi","type":"0"}', type: '0', private: 'private' });
  assert.strictEqual((await a.next('m0')).msgID, 'msg-1');
  const got = await b.next('m1');
  assert.strictEqual(got.from, 'alice');
  assert.strictEqual(got.body, '{"body":"hi","type":"0"}');
  b.send('1', 'm2', { isPrivate: true, target: 'alice', msgID: 'msg-1', status: '1' });
  assert.deepStrictEqual([(await a.next('m2')).status], ['1']);
  b.ws.close();
  await new Promise((r) => setTimeout(r, 100));
  a.send('1', 'm1', { to: 'bob', msgID: 'msg-2', body: '{}', type: '0', private: 'private' });
  await a.next('m0');
  const b2 = await client();
  b2.send('0', 'l1', { id: 'bob', pw: 'secret123' });
  await b2.next('l1');
  assert.strictEqual((await b2.next('m1')).msgID, 'msg-2');
  a.ws.close(); b2.ws.close();
});
