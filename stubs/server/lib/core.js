// Stand-in backend for the UChatPay app: shared state, request fields, answer envelopes, users and the wallet ledger.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'seed.json'), 'utf8'));
const STATE_FILE = process.env.STATE_FILE || '';
const FILES_DIR = process.env.FILES_DIR || path.join(os.tmpdir(), 'uchatpay-stand-in-files');
fs.mkdirSync(FILES_DIR, { recursive: true });

// ------------------------------------------------------------------ state

function freshState() {
  return {
    seq: 1000,
    users: {},          // id -> user (one wallet each: account_number, balance in cents)
    tokens: {},         // token -> { userId, kind, exp }
    tacs: {},           // phone digits -> { code, exp, confirmed }
    txns: [],           // the one ledger
    orders: {},         // gateway orders: deposits and ticket card payments
    favourites: [],     // { id, userId, category, service code, account number, name }
    requests: [],       // request-money and split-bill entries
    tickets: [],        // bought tickets
    instaSlots: {},     // slot id -> userId
    vouchers: [],       // { id, userId, voucherId, claimed, redeemed, ... }
    coupons: [],        // gifts { id, userId, ... }
    played: {},         // "game:transaction" -> outcome (each played once)
    reviews: [],
    files: {},          // chat file id -> { name, mime, owner, kind }
    groups: {},         // chat groups
    friends: {},        // "a|b" -> state
    offline: {},        // userId -> frames waiting for the next websocket login
  };
}

let state = freshState();
if (STATE_FILE && fs.existsSync(STATE_FILE)) {
  state = Object.assign(freshState(), JSON.parse(fs.readFileSync(STATE_FILE, 'utf8')));
}
let saveTimer = null;
function save() {
  if (!STATE_FILE || saveTimer) return;
  saveTimer = setTimeout(() => {
    saveTimer = null;
    fs.writeFileSync(STATE_FILE + '.tmp', JSON.stringify(state));
    fs.renameSync(STATE_FILE + '.tmp', STATE_FILE);
  }, 200);
}
function flush() {
  if (!STATE_FILE) return;
  clearTimeout(saveTimer); saveTimer = null;
  fs.writeFileSync(STATE_FILE, JSON.stringify(state));
}
function nextId() { state.seq += 1; save(); return state.seq; }

// ------------------------------------------------------------------ small helpers

const pad = (n, w = 2) => String(n).padStart(w, '0');
function stamp(d = new Date()) {
  return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
}
function utcStamp(d = new Date()) { return d.toISOString().replace('T', ' ').slice(0, 19); }
const digits = (s) => String(s == null ? '' : s).replace(/\D/g, '');
// a stable number from text, for outcomes "decided from the request"
function hashInt(text) { return crypto.createHash('sha1').update(String(text)).digest().readUInt32BE(0); }
function token() { return crypto.randomBytes(24).toString('hex'); }
function money(c) { return (Math.round(c) / 100).toFixed(2); }
// "12.5" / 12.5 / "1,200.00" -> cents, NaN when not a positive amount
function cents(v) {
  const n = Number(String(v == null ? '' : v).replace(/,/g, '').trim());
  return Number.isFinite(n) && n > 0 ? Math.round(n * 100) : NaN;
}
function haversineKm(a, b) {
  const r = (x) => (Number(x) * Math.PI) / 180;
  const dLat = r(b.lat - a.lat), dLng = r(b.lng - a.lng);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(r(a.lat)) * Math.cos(r(b.lat)) * Math.sin(dLng / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(h));
}
function baseUrl(req) { return `http://${req.headers.host || '127.0.0.1'}`; }
function log(...args) { console.log(`[${stamp()}]`, ...args); }

// MCrypt of the app (AES-128-CBC, zero padding, hex) so the older screens' encrypted passwords can be read
function mdecrypt(hex) {
  try {
    if (!/^[0-9a-f]{32,}$/i.test(hex) || hex.length % 32) return null;
    const d = crypto.createDecipheriv('aes-128-cbc', Buffer.from('YOUR_MCRYPT_KEY_'), Buffer.from('YOUR_MCRYPT_IV__'));
    d.setAutoPadding(false);
    return Buffer.concat([d.update(Buffer.from(hex, 'hex')), d.final()]).toString('utf8').replace(/\0+$/, '');
  } catch (e) { return null; }
}
function passwordMatches(user, given) {
  if (given == null || given === '') return false;
  return given === user.password || mdecrypt(given) === user.password;
}
function plainPassword(given) { return mdecrypt(given) || given; }

// ------------------------------------------------------------------ envelopes

function ok(res, data, extra) { res.json(Object.assign({ data }, extra || {})); }
function fail(res, message, code = 422) {
  res.status(code).json({ error: { message, http_code: String(code) } });
}
// field errors the way the app shows them: {"field": ["text"]}
function failFields(res, fields, code = 422) { fail(res, fields, code); }
const resource = (id, type, attributes) => ({ id: String(id), type, attributes });

// ------------------------------------------------------------------ users

function publicKeyFor(username) { return crypto.createHash('sha256').update('key:' + username).digest('hex').slice(0, 32); }

function createUser(f) {
  const id = nextId();
  const now = stamp();
  const u = {
    id: String(id),
    username: f.username,
    password: f.password,
    pin: f.pin || '',
    email: f.email || '',
    phonecode: digits(f.phonecode || '60'),
    phone: digits(f.phone),
    name: f.name || f.username,
    status: f.status || 'Hey there! I am using UChat',
    role_id: f.role_id || '2',
    local: f.local == null ? '1' : String(f.local),
    nationality: f.nationality || 'Malaysia',
    nationality_id: f.nationality_id == null ? '' : String(f.nationality_id),
    wallet_activated: !!f.wallet_activated,
    account_number: String(f.account_number || (8800000000 + id)),
    account_group_type: f.account_group_type || 'Basic',
    upgrade_status_id: f.upgrade_status_id || '1',
    redirect_page_id: f.redirect_page_id || '3',
    secure_image_id: String(f.secure_image_id || '1'),
    fingerprint: Number(f.fingerprint || 0),
    balance: 0,
    gold: Number(f.gold || 0),
    silver: Number(f.silver || 0),
    settings: { per_trans_limit: '1000', tac_threshold: '500', wallet_size: '5000', notification: '1', language_id: '1' },
    comm: { call_status: '1', sms_status: '1', email_status: '1', communication_status: '1' },
    shahriah_status: f.shahriah_status || '',
    device_id: f.device_id || '',
    register_id: f.register_id || '',
    agent: f.agent || '',
    privacy: { last_seen: 'everyone', profile: 'everyone', status: 'everyone', read_receipt: 'everyone' },
    nearby: 'on',
    position: null,
    profile_img: '',
    banks: [],
    cards: [],
    applicant: {},
    created_at: now,
    updated_at: now,
  };
  state.users[u.id] = u;
  save();
  return u;
}

function users() { return Object.values(state.users); }
function userById(id) { return state.users[String(id)] || null; }
function userByName(name) {
  const n = String(name || '').trim().toLowerCase();
  return n ? users().find((u) => u.username.toLowerCase() === n) || null : null;
}
// phone numbers are matched on digits; "0123456789", "60123456789" and "+60 12-345 6789" name one user
function userByPhone(phone) {
  const d = digits(phone);
  if (d.length < 6) return null;
  const strip = (x) => x.replace(/^0+/, '');
  return users().find((u) => {
    const full = u.phone, local = strip(full.startsWith(u.phonecode) ? full.slice(u.phonecode.length) : full);
    return full === d || strip(d) === local || d.endsWith(local) && local.length >= 7 || full.endsWith(strip(d)) && strip(d).length >= 7;
  }) || null;
}
function userByAccount(acc) { const a = digits(acc); return a ? users().find((u) => u.account_number === a) || null : null; }
function userByEmail(email) {
  const e = String(email || '').trim().toLowerCase();
  return e ? users().find((u) => u.email.toLowerCase() === e) || null : null;
}
function findUser(q) { return userByName(q) || userByPhone(q) || userByAccount(q) || userById(q); }

function issueTokens(user) {
  const access = token(), refresh = token();
  state.tokens[access] = { userId: user.id, kind: 'access', exp: Date.now() + 24 * 3600e3 };
  state.tokens[refresh] = { userId: user.id, kind: 'refresh', exp: Date.now() + 30 * 24 * 3600e3 };
  save();
  return { token_type: 'Bearer', expires_in: 86400, access_token: access, refresh_token: refresh };
}
function userFromRequest(req) {
  const h = String(req.headers.authorization || '');
  const m = /^Bearer\s+(.+)$/i.exec(h.trim());
  if (!m) return null;
  const t = state.tokens[m[1].trim()];
  if (!t || t.kind !== 'access' || t.exp < Date.now()) return null;
  return userById(t.userId);
}

// the account resource of /api/account/dt (also read by the balance dialogs and home screens)
function accountAttributes(u, req) {
  return {
    user_id: u.id,
    account_holder_name: u.name,
    account_number: u.account_number,
    account_type: u.role_id === '2' ? 'Personal' : 'Merchant',
    available_balance: money(u.balance),
    current_balance: money(u.balance),
    floating_balance: money(pendingIncoming(u)),
    account_status: u.wallet_activated ? 'Active' : 'Inactive',
    created_at: u.created_at,
    updated_at: u.updated_at,
    wallpaper_path: '',
    account_group_type: u.account_group_type,
    upgrade_status_id: u.upgrade_status_id,
    nationality: String(u.nationality_id), // the country id: the app compares it with its Malaysian id "600"
    nationality_id: u.nationality_id,
    username: u.username,
    uchat_name: u.name,
    fingerprint: u.fingerprint,
    email: u.email,
    mobile_number: u.phone,
    local: u.local,
    secure_image: secureImageUrl(u, req),
    uba_account_size: '5000.00',
    upa_account_size: '20000.00',
    qr_code_acc_no: accountQrImage(u),
    balance_gold_coins: String(u.gold),
    balance_silver_coins: String(u.silver),
    shariha_status: u.shahriah_status || '0', // "0": not chosen yet (the home asks once)
  };
}
function secureImageUrl(u, req) {
  const img = seed.secure_images.find((s) => String(s.id) === u.secure_image_id) || seed.secure_images[0];
  return `${baseUrl(req)}/static/img/${img.image}`;
}
function pendingIncoming(u) {
  return state.orders && Object.values(state.orders).filter((o) => o.userId === u.id && o.kind === 'deposit' && o.status === 'pending')
    .reduce((s, o) => s + o.amount, 0);
}

// a user's QR payload: "88" + account number (read by the transfer screens as a user QR)
function userQr(u) { return '88' + u.account_number; }
// the account's QR as the apps show it (qr_code_acc_no): a PNG data URI of what a scan of it pays, a merchant's shop pay code
function accountQrImage(u) {
  const m = seed.merchants.find((x) => x.owner === u.username);
  return 'data:image/png;base64,' + require('./qr').png(m ? `2,${m.company_reference},${m.outlet_id || ''}` : userQr(u)).toString('base64');
}

// ------------------------------------------------------------------ ledger

const GROUPS = {
  deposit: [145, 'Deposit'], transfer: [201, 'Fund Transfer'], interbank: [203, 'Interbank Transfer'],
  reload_merchant: [204, 'Cash Top Up'], payment: [205, 'scan_pay'], conversion: [202, 'Point Conversion'],
  ticket: [244, 'Event Ticket'], referral: [926, 'Referral'], withdrawal: [142, 'Withdrawal'],
};

/**
 * One money movement: debits `from` (amount + charges) and credits `to` (amount), either may be
 * null (money from or to outside: a bank, a biller, a merchant). Refuses what the balance or the
 * amount doesn't allow by throwing {message}. Synchronous, so it is atomic in this process.
 */
function post({ from = null, to = null, amount, charges = 0, kind, group, description, reference = '', remark = '', details = {}, counterpart = {} }) {
  if (!Number.isInteger(amount) || amount <= 0) throw { message: 'The amount must be more than 0.00.' };
  if (from && from === to) throw { message: 'You cannot transfer to your own account.' };
  if (from && from.balance < amount + charges) throw { message: 'Insufficient balance. Please top up your wallet.' };
  if (from && !from.wallet_activated) throw { message: 'Please activate your wallet first.' };
  const [gid, gname] = GROUPS[kind] || GROUPS.payment;
  if (from) from.balance -= amount + charges;
  if (to) to.balance += amount;
  const id = nextId();
  const t = {
    id: String(id),
    reference_number: 'UP' + new Date().getFullYear() + pad(id, 8),
    datetime: stamp(),
    kind, trans_group_id: gid, trans_group: group || gname,
    from: from ? from.id : null, to: to ? to.id : null,
    amount, charges, description: description || gname, reference, remark,
    status_id: '1', status: 'Successful', details, counterpart,
  };
  state.txns.push(t);
  if (from) from.updated_at = t.datetime;
  if (to) to.updated_at = t.datetime;
  save();
  return t;
}

function side(userId, counterpart) {
  const u = userId ? userById(userId) : null;
  if (u) return { account_holder: u.name, account_number: u.account_number, user_id: u.id, full_name: u.name, uchat_id: u.username, bank_name: 'UChatPay' };
  return Object.assign({ account_holder: '', account_number: '', user_id: '', full_name: '', uchat_id: '', bank_name: '' }, counterpart || {});
}
// one ledger entry as seen from user u
function historyRow(t, u) {
  const debit = t.from === u.id;
  const amount = debit ? t.amount + t.charges : t.amount;
  const other = debit ? t.to : t.from;
  const o = other ? userById(other) : null;
  return {
    id: t.id,
    datetime: t.datetime,
    reference_number: t.reference_number,
    trans_type: debit ? 'Debit' : 'Credit',
    trans_group_id: t.trans_group_id,
    trans_group: t.trans_group,
    credit: debit ? '0.00' : money(amount),
    debit: debit ? money(amount) : '0.00',
    charges: money(t.charges),
    description: t.description,
    reference: t.reference,
    remark: t.remark,
    status_id: t.status_id,
    status: t.status,
    account_holder: o ? o.name : (t.counterpart.account_holder || ''),
    withdrawal_amount: money(t.amount),
    from_account: side(t.from, debit ? {} : t.counterpart),
    to_account: side(t.to, debit ? t.counterpart : {}),
    details: Object.assign({
      beneficiary_name: '', beneficiary_account_number: '', beneficiary_bank_name: '', withdrawal_amount: money(t.amount),
      bank_name: '', order_number: '', bill_number: '', phone_number: '', agency: '', account_number: '',
      merchant_name: '', full_name: o ? o.name : '', uchat_id: o ? o.username : '', event_name: '',
    }, t.details),
  };
}
// a device's push token belongs to the account last logged in on that device
function setPushToken(u, token) {
  for (const x of users()) if (x !== u && x.register_id === token) x.register_id = '';
  u.register_id = token;
}
function ledgerOf(u) { return state.txns.filter((t) => t.from === u.id || t.to === u.id); }
function txnById(id) { return state.txns.find((t) => t.id === String(id) || t.reference_number === String(id)) || null; }

module.exports = {
  seed, state, save, flush, nextId, stamp, utcStamp, digits, hashInt, token, money, cents, haversineKm, baseUrl, log,
  passwordMatches, plainPassword, ok, fail, failFields, resource, publicKeyFor,
  createUser, users, userById, userByName, userByPhone, userByAccount, userByEmail, findUser,
  issueTokens, userFromRequest, accountAttributes, secureImageUrl, userQr, accountQrImage,
  post, historyRow, setPushToken, ledgerOf, txnById, GROUPS, FILES_DIR,
};
