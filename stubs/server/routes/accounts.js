// Stand-in backend for the UChatPay app: accounts, sign-up, login, TAC codes, profile, security and settings.
'use strict';
const crypto = require('crypto');
const C = require('../lib/core');
const { seed, state, ok, fail, resource, digits, money } = C;

// ------------------------------------------------------------------ TAC codes

// the SMS network's stand-in: the texts the server sent, as the phone they went to receives them
const smsOutbox = [];
function issueTac(phone, why) {
  const d = digits(phone);
  if (d.length < 6) throw { message: { pn: ['The phone number is not valid.'] } };
  const code = String(crypto.randomInt(0, 1e6)).padStart(6, '0');
  state.tacs[d] = { code, exp: Date.now() + 10 * 60e3 };
  C.save();
  C.log(`TAC for ${d} (${why}): ${code}`);
  sendSms(d, `Your UChatPay TAC is ${code}. It expires in 10 minutes.`);
  return code;
}
function tacEntry(phone) {
  const d = digits(phone);
  if (state.tacs[d]) return state.tacs[d];
  const u = C.userByPhone(d);
  return u ? state.tacs[u.phone] : null;
}
// true when code is the live TAC of phone (it stays usable until it expires)
function tacValid(phone, code) {
  const t = tacEntry(phone);
  return !!t && t.exp > Date.now() && t.code === String(code || '').trim();
}
// a text to a phone (the invitations of the chat hub send theirs here too)
function sendSms(phone, text) { smsOutbox.push({ to: digits(phone), text, sent_at: C.stamp() }); }
C.sendSms = sendSms;
// the e-mail network's stand-in: the mails the server sent, as the address they went to receives them
const mailOutbox = [];
function sendMail(to, text) { mailOutbox.push({ to: String(to).toLowerCase(), text, sent_at: C.stamp() }); }
function mailActivation(req, u) { sendMail(u.email, `Activate your UChatPay account: ${C.baseUrl(req)}/activate/${u.activation}`); }
function requireTac(phone, code) {
  if (!tacValid(phone, code)) throw { message: { tac: ['The TAC is invalid or has expired.'] } };
}
C.requireTac = requireTac;

// ------------------------------------------------------------------ the user resource

function userResource(u, req) {
  return resource(u.id, 'users', {
    role_id: u.role_id,
    uchat_name: u.name,
    uchat_status: u.status,
    username: u.username,
    uchat_id: u.username,
    phonecode: '+' + u.phone, // the app stores it as its own number in E.164 (DBOthers PhoneNumber, read by the contact sync)
    phone_number: u.phone,
    contact_type: 'Mobile',
    email: u.email,
    qr_code_acc_no: C.accountQrImage(u),
    account_type: u.role_id === '2' ? 'Personal' : 'Merchant',
    account_group_type: u.account_group_type,
    account_holder_name: u.name,
    account_number: u.account_number,
    wallet_activated: String(u.wallet_activated),
    local: u.local,
    nationality: u.nationality,
    nationality_id: u.nationality_id,
    redirect_page_id: u.redirect_page_id,
    upgrade_status_id: u.upgrade_status_id,
    backup_chat: u.backup_chat ? 1 : 0,
    payment_methods: u.banks.map((id) => bankItem(id, req)).filter(Boolean),
    created_at: u.created_at,
  });
}
function bankItem(id, req) {
  const b = seed.banks.find((x) => String(x.id) === String(id));
  return b && { id: String(b.id), name: b.name, code: b.code, image: `${C.baseUrl(req)}/static/img/${b.image}` };
}

function versionAtLeast(v, min) {
  const a = String(v || '').replace(/^[a-z]+:/i, '').split('.').map(Number), b = String(min).split('.').map(Number);
  for (let i = 0; i < b.length; i++) { if ((a[i] || 0) !== b[i]) return (a[i] || 0) > b[i]; }
  return true;
}

function page(title, body) {
  return `<!doctype html><html><head><meta name="viewport" content="width=device-width"><title>${title}</title></head>` +
    `<body style="font-family:sans-serif;padding:12px"><h2>${title}</h2>${body}</body></html>`;
}

module.exports = function (app, { open, auth }) {
  // ---------------------------------------------------------------- catalogue reads
  open('/api/countries', (req, res) => ok(res, seed.countries.map((c) => Object.assign(
    resource(c.id, 'countries', { id: String(c.id), name: c.name, code: c.code, phonecode: c.phonecode, image_path: `${C.baseUrl(req)}/static/img/flag-${c.code}.png` }),
    { name: c.name, phonecode: c.phonecode, code: c.code }))));
  open(['/api/secure-image/:kind(uba|upa)', '/api/secure-image'], (req, res) => ok(res, seed.secure_images.map((s) => ({
    id: String(s.id), uba_image: s.image, upa_image: s.image, image_path: `${C.baseUrl(req)}/static/img/${s.image}`,
  }))));

  // ---------------------------------------------------------------- checks before sign-up
  open('/api/verify/mobile-number', (req, res) => res.json({ status: String(!!C.userByPhone(req.f.mobile_number)) }));
  open('/api/verify/email', (req, res) => res.json({ status: String(!!C.userByEmail(req.f.email)) }));
  open('/api/verify/details', (req, res) => res.json({
    email: { status: String(!!C.userByEmail(req.f.email)) },
    upay_id: { status: String(!!C.userByName(req.f.upay_id)) },
  }));
  open('/api/checkagentcode', (req, res) => {
    const agent = C.findUser(req.f.uchat_id);
    if (!agent) return fail(res, 'The invite code is not valid.');
    ok(res, { uchat_id: agent.username, name: agent.name });
  });

  // ---------------------------------------------------------------- TAC
  open('/sms/inbox/:phone', (req, res) => res.json({ data: smsOutbox.filter((m) => m.to === digits(req.params.phone)) }));
  open('/mail/inbox/:address', (req, res) => res.json({ data: mailOutbox.filter((m) => m.to === String(req.params.address).toLowerCase()) }));
  open('/api/reqtac/tacr', (req, res) => { issueTac(req.f.pn || req.f.mobile_number, 'registration'); ok(res, { tac_status: 'Success' }); });
  auth('/api/reqtac/:kind(tacg|tact|tacit|tactype)', (req, res) => {
    issueTac(req.f.pn || req.user.phone, req.params.kind);
    ok(res, { tac_status: 'Success' });
  });
  open('/api/confirmtacr', (req, res) => {
    const phone = req.f.mobile_number || req.f.pn;
    if (!tacValid(phone, req.f.tac)) return fail(res, { tac: ['The TAC is invalid or has expired.'] });
    tacEntry(phone).confirmed = true;
    ok(res, { tac_confirm: 'Yes' });
  });
  auth('/api/confirmpin', (req, res) => {
    const yes = String(req.f.transaction_pin || '') === req.user.pin;
    if (!yes) return fail(res, 'Invalid transaction PIN.');
    ok(res, { transaction_pin_confirm: 'Yes' });
  });

  // ---------------------------------------------------------------- sign-up
  open(['/api/auth/signup-uchatpay', '/api/auth/signup'], (req, res) => {
    const f = req.f;
    const username = String(f.uchat_id || f.uun || '').replace(/\s/g, '');
    const errors = {};
    if (!/^[A-Za-z0-9_.]{3,30}$/.test(username)) errors.uchat_id = ['The UChat ID must be 3-30 letters, digits, "_" or "."'];
    else if (C.userByName(username)) errors.uchat_id = ['The UChat ID has already been taken.'];
    if (!f.up || String(f.up).length < 6) errors.up = ['The password must be at least 6 characters.'];
    if (f.ue && C.userByEmail(f.ue)) errors.ue = ['The email has already been taken.'];
    const phone = digits(f.umn);
    if (phone.length < 8) errors.umn = ['The mobile number is not valid.'];
    else if (C.userByPhone(phone)) errors.umn = ['The mobile number has already been taken.'];
    if (Object.keys(errors).length) return fail(res, errors);
    const country = seed.countries.find((c) => String(c.id) === String(f.nationality_id) || c.name === f.nationality) || null;
    const code = seed.countries.map((c) => c.phonecode).find((pc) => phone.startsWith(pc)) || '60';
    const u = C.createUser({
      username, password: C.plainPassword(f.up), email: f.ue || '', phone, phonecode: code,
      name: f.udn || f.ufn || username, pin: f.utp || '', secure_image_id: f.usi || '1', fingerprint: f.ufp === '1' ? 1 : 0,
      nationality: country ? country.name : (f.nationality || 'Malaysia'), nationality_id: country ? country.id : (f.nationality_id || ''),
      local: !country || country.code === 'MY' ? '1' : '0', wallet_activated: !!f.utp, device_id: f.device_id, register_id: f.register_id,
      agent: f.agency_user_id || '',
    });
    // the older wallet's sign-up (/api/auth/signup) activates the account from the link of its e-mail
    if (req.path === '/api/auth/signup') {
      u.activation = C.token(); C.save(); C.log(`activation link for ${u.username}: ${C.baseUrl(req)}/activate/${u.activation}`);
      mailActivation(req, u);
    }
    C.log(`signed up ${u.username} (${u.phone}), account ${u.account_number}`);
    res.json(Object.assign({ data: C.resource(u.id, 'users', { username: u.username, account_number: u.account_number }) }, C.issueTokens(u)));
  });
  open('/api/auth/ract', (req, res) => {
    const u = C.userByEmail(req.f.ue);
    if (!u) return fail(res, { ue: ['We cannot find a user with that e-mail address.'] });
    C.log(`activation e-mail for ${u.username} sent to ${u.email}` + (u.activation ? `: ${C.baseUrl(req)}/activate/${u.activation}` : ' (already active)'));
    if (u.activation) mailActivation(req, u);
    ok(res, { message: 'The activation e-mail has been sent.' });
  });
  open('/activate/:token', (req, res) => {
    const u = C.users().find((x) => x.activation && x.activation === req.params.token);
    if (u) { delete u.activation; C.save(); }
    res.type('html').send(page(u ? 'Account activated' : 'Invalid link', u ? '<p>You can log in now.</p>' : '<p>This activation link is not valid.</p>'));
  });

  // ---------------------------------------------------------------- login
  open('/api/uchatpay/login', (req, res) => {
    const f = req.f;
    const u = f.login_by === '2' ? C.userByPhone(f.contact_number) : C.userByName(f.uun) || C.userByPhone(f.uun);
    if (!u || !C.passwordMatches(u, f.up)) return fail(res, 'Invalid login details. Please check your ID or phone number and password.', 401);
    if (f.device_id) u.device_id = f.device_id;
    if (f.register_id) C.setPushToken(u, f.register_id);
    C.log(`login ${u.username}`);
    res.json(C.issueTokens(u));
  });
  // the older two-step login: l1 names the user, l2 checks the password
  open('/api/l1/login', (req, res) => {
    const f = req.f;
    const u = f.login_by === '2' || f.contact_number ? C.userByPhone(f.contact_number) : C.findUser(f.uun);
    if (!u) return fail(res, 'The user does not exist.', 404);
    if (u.activation) return fail(res, 'Access denied. Please activate your account from the link in your e-mail.', 403);
    const img = seed.secure_images.find((s) => String(s.id) === u.secure_image_id) || seed.secure_images[0];
    ok(res, { username: u.username, secure_word: img.image, secure_image: C.secureImageUrl(u, req), pass_key: crypto.createHash('md5').update(u.id + ':' + C.stamp().slice(0, 10)).digest('hex') });
  });
  open('/api/l2/login', (req, res) => {
    const u = C.findUser(req.f.uun);
    if (!u || !C.passwordMatches(u, req.f.up)) return fail(res, 'Invalid password.', 401);
    res.json(C.issueTokens(u));
  });
  open('/api/auth/refresh', (req, res) => {
    const t = state.tokens[String(req.f.refresh_token || '')];
    if (!t || t.kind !== 'refresh' || t.exp < Date.now()) return fail(res, 'The refresh token is invalid.', 401);
    delete state.tokens[req.f.refresh_token];
    res.json(C.issueTokens(C.userById(t.userId)));
  });
  auth('/api/logout', (req, res) => {
    for (const [k, t] of Object.entries(state.tokens)) if (t.userId === req.user.id) delete state.tokens[k];
    C.save();
    res.json({ status: '1', message: 'Logged out.' }); // the app's logout screens read status "1"
  });
  open('/api/users/fp', (req, res) => {
    const u = C.userByEmail(req.f.ue) || C.userByPhone(req.f.ue);
    if (!u) return fail(res, { ue: ['We cannot find a user with that e-mail address.'] });
    u.password = 'Tmp' + String(crypto.randomInt(0, 1e6)).padStart(6, '0');
    C.save();
    C.log(`password reset for ${u.username}: temporary password ${u.password}`);
    ok(res, { message: 'We have sent you an password reset email.Please check your email' });
  });

  // ---------------------------------------------------------------- the signed-in user
  auth('/api/user', (req, res) => ok(res, userResource(req.user, req)));
  auth('/api/activate-wallet', (req, res) => {
    const u = req.user, f = req.f;
    if (!/^\d{6}$/.test(String(f.utp || ''))) return fail(res, { utp: ['The transaction PIN must be 6 digits.'] });
    u.pin = String(f.utp);
    if (f.usi) u.secure_image_id = String(f.usi);
    u.fingerprint = f.ufp === '1' || f.ufp === 'true' ? 1 : 0;
    u.wallet_activated = true;
    if (u.redirect_page_id === '3') u.redirect_page_id = '5'; // fully activated
    C.save();
    res.json({ status: 'success', message: 'Your wallet is active.', data: userResource(u, req) });
  });
  auth('/api/users/cp', (req, res) => {
    const u = req.user;
    if (!C.passwordMatches(u, req.f.uop)) return fail(res, { uop: ['The current password is incorrect.'] });
    const np = C.plainPassword(req.f.up);
    if (!np || np.length < 6) return fail(res, { up: ['The new password must be at least 6 characters.'] });
    u.password = np;
    C.save();
    ok(res, { message: 'Your password has been changed.' });
  });
  auth('/api/users/edit-email', (req, res) => {
    const u = req.user;
    if (!C.passwordMatches(u, req.f.password)) return fail(res, { password: ['The password is incorrect.'] });
    if (!/^\S+@\S+\.\S+$/.test(String(req.f.email || ''))) return fail(res, { email: ['The email must be a valid email address.'] });
    const other = C.userByEmail(req.f.email);
    if (other && other !== u) return fail(res, { email: ['The email has already been taken.'] });
    u.email = req.f.email;
    C.save();
    ok(res, { email: u.email, message: 'Your e-mail has been changed.' });
  });
  auth('/api/users/edit-phone', (req, res) => {
    const u = req.user, phone = digits(req.f.mobile_number);
    if (!C.passwordMatches(u, req.f.password)) return fail(res, { password: ['The password is incorrect.'] });
    const other = C.userByPhone(phone);
    if (phone.length < 8 || (other && other !== u)) return fail(res, { mobile_number: ['The mobile number is not valid or already taken.'] });
    if (req.f.tac) requireTac(phone, req.f.tac);
    u.phone = phone;
    C.save();
    res.json({ status: 'success', message: 'Your phone number has been changed.', data: { mobile_number: u.phone } });
  });
  auth('/api/users/edit-pin', (req, res) => {
    const u = req.user;
    if (u.pin && String(req.f.old_transaction_pin) !== u.pin) return fail(res, { old_transaction_pin: ['The current PIN is incorrect.'] });
    if (!/^\d{6}$/.test(String(req.f.transaction_pin || ''))) return fail(res, { transaction_pin: ['The PIN must be 6 digits.'] });
    u.pin = String(req.f.transaction_pin);
    C.save();
    ok(res, { message: 'Your transaction PIN has been changed.' });
  });
  auth('/api/users/edit-secure-image', (req, res) => {
    if (!seed.secure_images.some((s) => String(s.id) === String(req.f.secure_image_id))) return fail(res, { secure_image_id: ['Unknown image.'] });
    req.user.secure_image_id = String(req.f.secure_image_id);
    C.save();
    ok(res, { secure_image: C.secureImageUrl(req.user, req) });
  });
  auth('/api/users/edit-setting', (req, res) => {
    const u = req.user;
    for (const k of ['per_trans_limit', 'tac_threshold', 'wallet_size', 'notification', 'tac', 'language_id']) if (req.f[k] != null) u.settings[k] = String(req.f[k]);
    if (req.f.fingerprint != null) u.fingerprint = Number(req.f.fingerprint) ? 1 : 0;
    C.save();
    ok(res, C.resource(u.id, 'settings', Object.assign({ fingerprint: u.fingerprint }, u.settings)));
  });
  auth('/api/get_limit', (req, res) => res.json({ msg: 'success', data: req.user.settings }));
  auth(['/api/change_limit', '/api/save_limit'], (req, res) => {
    if (req.f.tac) requireTac(req.user.phone, req.f.tac);
    if (req.f.limit_id) req.user.settings.per_trans_limit = String(req.f.limit_id);
    C.save();
    res.json({ msg: 'success', data: req.user.settings });
  });
  auth('/api/account/update-nationality', (req, res) => {
    const c = seed.countries.find((x) => String(x.id) === String(req.f.nationality_id));
    if (!c) return fail(res, { nationality_id: ['Unknown country.'] });
    Object.assign(req.user, { nationality: c.name, nationality_id: String(c.id), local: c.code === 'MY' ? '1' : '0' });
    C.save();
    ok(res, { message: 'Nationality updated.', nationality: c.name });
  });
  auth(['/api/promotionalStatus', '/api/updatePromotionalStatus'], (req, res) => {
    const m = req.user.comm;
    if (/update/i.test(req.path)) {
      for (const k of ['call', 'sms', 'email']) if (req.f[k + '_status'] != null) m[k + '_status'] = String(req.f[k + '_status']);
      m.communication_status = ['call', 'sms', 'email'].some((k) => m[k + '_status'] === '1') ? '1' : '0';
      C.save();
    }
    ok(res, Object.assign({ status: 'success' }, m));
  });
  auth('/api/shahriah_status', (req, res) => { req.user.shahriah_status = String(req.f.shahriah_status || ''); C.save(); ok(res, { shahriah_status: req.user.shahriah_status }); });
  auth('/api/uchatpay/backup_chat', (req, res) => { req.user.backup_chat = 1; C.save(); ok(res, { backup_chat: 1, status: 'success' }); });
  auth('/api/referral', (req, res) => {
    const u = req.user, invited = C.users().filter((x) => x.agent && x.agent.toLowerCase() === u.username.toLowerCase());
    const r = seed.referral;
    res.json({ status: 'success', message: '', data: {
      invite_code: u.username, username: u.username, uchat_name: u.name, secure_image: C.secureImageUrl(u, req),
      balance_gold_coins: String(u.gold), balance_silver_coins: String(u.silver), floating_balance: money(0),
      campaign_name: r.campaign_name, campaign_start: r.start, campaign_end: r.end, reward: r.reward, terms: r.terms,
      total_invited: String(invited.length), invited: invited.map((x) => ({ uchat_id: x.username, name: x.name, joined_at: x.created_at })),
    } });
  });

  // ---------------------------------------------------------------- maintenance, version and pages
  const maintenance = (req, res) => res.json({ result: process.env.MAINTENANCE === '1', maintenance_description: process.env.MAINTENANCE === '1' ? 'The service is under maintenance.' : '' });
  const version = (req, res) => res.json({ result: versionAtLeast(req.f.app_version, seed.min_app_version), min_version: seed.min_app_version });
  open(['/api/check_maintenance', '/fcm/api/check_maintenance'], maintenance);
  open(['/api/check_version', '/fcm/api/check_version'], version);
  // the time in a zone (the QR screen asks a world-time service for it)
  open('/api/timezone/*', (req, res) => {
    const tz = req.params[0], now = new Date();
    let local;
    try { local = new Date(now.toLocaleString('en-US', { timeZone: tz })); } catch (e) { return fail(res, 'unknown location', 404); }
    const off = Math.round((local - new Date(now.toLocaleString('en-US', { timeZone: 'UTC' }))) / 60000);
    const sign = off < 0 ? '-' : '+', hh = String(Math.floor(Math.abs(off) / 60)).padStart(2, '0'), mm = String(Math.abs(off) % 60).padStart(2, '0');
    const iso = new Date(now.getTime() + off * 60000).toISOString().replace('Z', '') + `${sign}${hh}:${mm}`;
    res.json({ timezone: tz, datetime: iso, utc_datetime: now.toISOString(), utc_offset: `${sign}${hh}:${mm}`, unixtime: Math.floor(now / 1000) });
  });
  for (const [p, key] of [['privacy-policy', 'privacy'], ['terms-of-service', 'terms'], ['faq', 'faq'], ['contact', 'contact'], ['tnc', 'terms'], ['term-condition', 'terms']]) {
    open([`/${p}-mobile`, `/${p}`], (req, res) => res.type('html').send(page(seed.pages[key].title, seed.pages[key].html)));
  }

  return { issueTac, tacValid, requireTac, userResource };
};
