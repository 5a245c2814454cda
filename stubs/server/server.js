// Stand-in backend for the UChatPay app: one process on 127.0.0.1 serving the main API, the chat file API, the payment-gateway page and the chat websocket hub.
'use strict';
const http = require('http');
const path = require('path');
const express = require('express');
const multer = require('multer');
const { WebSocketServer } = require('ws');
const C = require('./lib/core');
const png = require('./lib/png');

function createServer() {
  const app = express();
  app.disable('x-powered-by');
  app.set('etag', false);
  app.use(express.json({ limit: '50mb' }));
  app.use(express.urlencoded({ extended: true, limit: '50mb' }));
  const upload = multer({ dest: path.join(C.FILES_DIR, 'incoming'), limits: { fileSize: 200 * 1024 * 1024 } });
  app.use((req, res, next) => (req.is('multipart/form-data') ? upload.any()(req, res, next) : next()));

  // one place turns query, form, multipart and JSON bodies into the request's fields; the file API
  // (AppConfig: under /files) and the maintenance host (under /fcm) share the one namespace
  app.use((req, res, next) => {
    req.url = req.url.replace(/^\/(files|fcm)(?=\/)/, '');
    req.f = Object.assign({}, req.query, req.body && typeof req.body === 'object' && !Array.isArray(req.body) ? req.body : {});
    for (const k of Object.keys(req.f)) if (typeof req.f[k] === 'number' || typeof req.f[k] === 'boolean') req.f[k] = String(req.f[k]);
    req.user = C.userFromRequest(req);
    if (process.env.QUIET !== '1') C.log(req.method, req.path, req.user ? `(${req.user.username})` : '');
    next();
  });

  const server = http.createServer(app);
  const wss = new WebSocketServer({ server });
  const hub = require('./chat/hub')(wss);

  function failWith(res, e) {
    if (e && !(e instanceof Error) && e.message !== undefined) return C.fail(res, e.message, e.code || 422);
    console.error(e);
    C.fail(res, 'Server error: ' + (e && e.message), 500);
  }
  const wrap = (fn, needUser) => (req, res, next) => {
    if (needUser && !req.user) return C.fail(res, 'Unauthenticated.', 401);
    try {
      const r = fn(req, res, next);
      if (r && typeof r.catch === 'function') r.catch((e) => failWith(res, e));
    } catch (e) { failWith(res, e); }
  };
  // every route answers whichever method the app's callers happen to use (GET query or POST form/JSON)
  const reg = { hub,
    open: (paths, fn) => app.all(paths, wrap(fn, false)),
    auth: (paths, fn) => app.all(paths, wrap(fn, true)),
  };
  reg.accounts = require('./routes/accounts')(app, reg);
  reg.wallet = require('./routes/wallet')(app, reg);
  require('./routes/services')(app, reg);
  require('./routes/rewards')(app, reg);
  require('./chat/files')(app, reg);
  require('./chat/resources')(app);
  require('./routes/places')(app);

  // pictures named by the catalogue (merchants, banks, vouchers, secure images): plain generated PNGs
  app.get('/static/img/:name', (req, res) => res.type('png').set('Cache-Control', 'max-age=3600').send(png.tile(req.params.name)));
  // the caller's address as text (the app asks a public-IP service for it before the gateway)
  app.get('/', (req, res) => res.type('text').send(String(req.socket.remoteAddress || '').replace(/^::ffff:/, '')));
  app.use((req, res) => {
    C.log('not served:', req.method, req.path);
    C.fail(res, `Not served by the stand-in server: ${req.method} ${req.path}`, 404);
  });
  return { app, server, wss, hub };
}

// the demo accounts of the seed, each with its opening top-up in the ledger
function seedUsers() {
  if (C.users().length) return;
  for (const s of C.seed.users) {
    const u = C.createUser(s);
    if (s.balance) C.post({ to: u, amount: Math.round(s.balance * 100), kind: 'deposit', description: 'Opening top up', reference: 'Opening balance', counterpart: { account_holder: 'Payment gateway' } });
  }
}

function start(port = Number(process.env.PORT || 8080), host = process.env.HOST || '127.0.0.1') {
  seedUsers();
  const s = createServer();
  return new Promise((resolve) => s.server.listen(port, host, () => {
    const p = s.server.address().port;
    console.log(`stand-in server listening on http://${host}:${p}`);
    resolve(Object.assign(s, { port: p }));
  }));
}

if (require.main === module) {
  start();
  for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => { C.flush(); process.exit(0); });
}
module.exports = { start, createServer };
