// Stand-in backend for the UChatPay app: wallet, ledger history, top-up through the gateway page, banks and cards, transfers, QR codes, merchant pay, loans, requests and split bills.
'use strict';
const C = require('../lib/core');
const { seed, state, ok, fail, resource, money, cents, stamp } = C;

const img = (req, name) => `${C.baseUrl(req)}/static/img/${name}`;
const bank = (id) => seed.banks.find((b) => String(b.id) === String(id) || b.code === id || b.name === id) || null;
const bankItem = (b, req) => ({ id: String(b.id), name: b.name, code: b.code, image: img(req, b.image), bank: b.name });

// campaign flags every payment answer carries, decided from the amount and the seed's campaign windows
function campaignFlags(amount, kind) {
  const on = (c) => c && c.active && amount >= Math.round(Number(c.min_amount || 0) * 100) && (!c.kinds || c.kinds.includes(kind));
  const k = seed.campaigns;
  return {
    event: { is_pow: on(k.pow) ? '1' : '0', is_sweet: '0', is_stamp: { active: on(k.stamp) ? '1' : '0', pop_up: on(k.stamp) ? '1' : '0' } },
    is_pow: on(k.pow) ? '1' : '0',
    is_stamp: { active: on(k.stamp) ? '1' : '0', pop_up: on(k.stamp) ? '1' : '0' },
    special_merchant: '0',
    promotion_period: !!on(k.spend_and_win),
    spend_win: on(k.spend_and_win) ? '1' : '0',
    scratch_win: on(k.scratch) ? '1' : '0',
  };
}

// the receipt attributes shared by every wallet payment; silver coins are earned at 1 a ringgit spent;
// a payment whose answer says spend_win "1" files its spin offer in the payer's inbox once ("Spin Now" opens the wheel for it)
let payHub = null;
function receipt(u, t, extra) {
  const earned = t.from === u.id ? Math.floor(t.amount / 100) : 0;
  if (earned && !t.coins) { u.silver += earned; t.coins = earned; C.save(); }
  const flags = campaignFlags(t.amount, t.kind);
  if (t.from === u.id && !t.spin_offered && flags.spend_win === '1') { t.spin_offered = true; C.save(); notify(payHub, u, 'spin', 'Spin and win', `Your RM${money(t.amount)} payment earns a spin.`, t); }
  return Object.assign({
    transaction_id: t.id, reference_number: t.reference_number, amount: money(t.amount), charges: money(t.charges),
    total_amount: money(t.amount + t.charges), reference: t.reference, remark: t.remark, created_at: t.datetime,
    message_status: 'Success', transaction_status: 'Successful', status_id: t.status_id, // the payment receipt screen takes exactly "Success"
    sender: { account_number: u.account_number, available_balance: money(u.balance), name: u.name, upay_id: u.username },
    sender_number: u.phone, sender_upay_id: u.username, available_balance: money(u.balance),
    silver_coins_earned: String(t.coins || 0), premium_update: '0', premium_amount: '0.00',
  }, flags, extra || {});
}

// a pushed wallet notification (FCM "ewallet" data), mirrored over the websocket
function notify(hub, u, inboxType, title, sub, t) {
  if (!hub || !u) return;
  hub.push(u.id, { code: '1', type: 'ewallet', data: {
    type: 'ewallet', inboxType, title, sub_title: sub, datetime: stamp(), txn_id: t ? t.id : '', is_rm: '1',
    notification: JSON.stringify({ title, body: sub }), data: sub, btn_typ: '', wb_lnk: '', is_redirect: '0', qr_ref: '',
  } });
}

function merchantByRef(ref) {
  const r = String(ref || '').trim();
  if (!r) return null;
  const parts = r.split(',');
  const key = parts[0] === '2' && parts[1] ? parts[1] : r;
  return seed.merchants.find((m) => m.company_reference === key || String(m.id) === key || r.includes('/m/' + m.company_reference)) || null;
}
function merchantInfo(m, req, outlet) {
  return { id: String(m.id), name: m.trading_name, image: img(req, m.image), company_reference: m.company_reference,
    outlet_id: outlet || String(m.outlet_id || ''), is_valid: '1', shahriah_category: m.shahriah_category || '0', qrcode: `2,${m.company_reference},${m.outlet_id || ''}` };
}

// the identity document of the account (the profile shows it): from the premium upgrade, if any
function idDocument(u) {
  const d = (u.applicant && u.applicant.upgrade) || {};
  return { identification_type: String(d.id_type || ''), identification_number: String(d.id_number || ''), passport: String(d.passport || '') };
}
// what the wallet home reads from the account details: its deal, service, what's-new and promotion rows, the interbank note,
// the festive e-card set (set_raya "2" = CNY cards, "1" = Raya cards), its button (pow_btn) and ang-pao pop-ups, and which top buttons work
function homeFields(req) {
  const day = stamp().slice(0, 10), promo = (kind) => seed.promotions.filter((p) => p.kind === kind && p.start <= day && p.end >= day)
    .map((p) => ({ id: String(p.id), descriptions: p.description, image: img(req, p.image), discount: p.title, url: promotionUrl(req, p), btn_type: p.btn_typ || '' }));
  const on = process.env.MAINTENANCE === '1' ? 0 : 1; // 0 shows "under maintenance", as /api/check_maintenance tells
  const festive = seed.campaigns.festive, u = req.user;
  // the newest e-card transfer to the user not yet shown to them; the newest one they sent whose receiver has thanked them
  const cards = state.txns.filter((t) => t.kind === 'transfer' && t.greetings);
  const received = cards.filter((t) => t.to === u.id).pop(), sent = cards.filter((t) => t.from === u.id && state.played[`thanks:receiver:${t.id}:${t.to}`]).pop();
  const thanker = sent && C.userById(sent.to);
  return { excitingdeals: promo('deal'), promotions: promo('promotion'),
    OutletService: seed.services.concat(seed.home_more_services).map((x) => ({ id: String(x.id), name: x.name, image: img(req, x.image), prefix: x.prefix, clickable: '1' })),
    whats_new: seed.merchants.slice().sort((a, b) => b.id - a.id).slice(0, 10).map((m) => ({ id: String(m.id), name: m.trading_name, image: img(req, m.image), description: m.description })),
    interbank_msg: `Interbank transfers are charged ${seed.fees.interbank_percentage}% of the amount, at most RM${money(Math.round(seed.fees.interbank_maxcharge * 100))}.`,
    set_raya: festive.season === 'cny' ? '2' : '1',
    pow_btn: festive.active ? '1' : '0',
    transfer_receiver: received && !state.played[`popup:receiver:${received.id}:${u.id}`] ? '1' : '0',
    transfer_sender: sent && !state.played[`popup:sender:${sent.id}:${u.id}`] ? '1' : '0',
    transfer_sendername: thanker ? thanker.name : '',
    upper_menu: { is_topup_active: on, is_transfer_active: on, is_request_active: on, is_split_bill_active: on } };
}
// a promotion's page: its own link, or the server's page of it
function promotionUrl(req, p) { return p.url || `${C.baseUrl(req)}/promotion/${p.id}`; }
function histRows(u, ts) { return ts.slice().reverse().map((t) => C.historyRow(t, u)); }

module.exports = function (app, { open, auth, hub }) {
  payHub = hub;
  // ---------------------------------------------------------------- balance and history
  auth('/api/account/dt', (req, res) => {
    ok(res, resource(req.user.account_number, 'accounts', Object.assign(C.accountAttributes(req.user, req), {
      interbank_percentage: String(seed.fees.interbank_percentage), interbank_maxcharge: String(seed.fees.interbank_maxcharge),
    }, req.user.settings, { tac: req.user.settings.tac || '0' }, idDocument(req.user), homeFields(req))));
  });
  auth(['/api/:who(account|merchant)/his'], (req, res) => {
    const limit = Math.max(1, Number(req.f.limit) || 20);
    // the screens of this list take a non-empty debit for a debit row: the other side stays empty
    ok(res, histRows(req.user, C.ledgerOf(req.user)).slice(0, limit).map((r) => resource(r.id, 'transactions',
      Object.assign(r, r.trans_type === 'Debit' ? { credit: '' } : { debit: '' }))));
  });
  auth(['/api/:who(account|merchant)/hisd'], (req, res) => {
    const day = String(req.f.date || stamp().slice(0, 10)).slice(0, 10);
    ok(res, histRows(req.user, C.ledgerOf(req.user).filter((t) => t.datetime.startsWith(day))).map((r) => resource(r.id, 'transactions', r)));
  });
  // months newest first, each {month_name, data:[rows]} (a bare array, as the app reads it)
  auth(['/api/:who(account|merchant)/hism'], (req, res) => {
    const months = new Map();
    for (const r of histRows(req.user, C.ledgerOf(req.user))) {
      const key = r.datetime.slice(0, 7);
      if (!months.has(key)) months.set(key, []);
      months.get(key).push(r);
    }
    const names = ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August', 'September', 'October', 'November', 'December'];
    res.json([...months].map(([k, rows]) => ({ month: k, month_name: `${names[Number(k.slice(5, 7)) - 1]} ${k.slice(0, 4)}`, data: rows })));
  });
  auth('/api/trsdt', (req, res) => {
    const t = C.txnById(req.f.ref_id);
    if (!t || (t.from !== req.user.id && t.to !== req.user.id)) return fail(res, 'Transaction not found.', 404);
    ok(res, resource(t.id, 'transactions', C.historyRow(t, req.user)));
  });

  // ---------------------------------------------------------------- banks and cards
  auth('/api/bank/all', (req, res) => ok(res, seed.banks.map((b) => bankItem(b, req))));
  auth(['/api/bank-save'], (req, res) => {
    const b = bank(req.f.bank_id);
    if (!b) return fail(res, { bank_id: ['Unknown bank.'] });
    if (!req.user.banks.includes(String(b.id))) req.user.banks.push(String(b.id));
    C.save();
    ok(res, req.user.banks.map((id) => ({ id, bank: bankItem(bank(id), req) })));
  });
  // the user's saved banks, each as {bank: {...}} (and flat)
  auth(['/api/bank/list', '/api/bank/user'], (req, res) => ok(res, req.user.banks.map((id) => Object.assign({ bank: bankItem(bank(id), req) }, bankItem(bank(id), req)))));
  auth('/api/bank/delete', (req, res) => {
    const before = req.user.banks.length;
    req.user.banks = req.user.banks.filter((id) => id !== String(req.f.bank_id));
    if (before === req.user.banks.length) return fail(res, 'The bank is not in your list.');
    C.save();
    ok(res, { message: 'Bank removed.' });
  });
  const cardList = (u) => u.cards.map((c) => Object.assign({}, c));
  auth('/pelneNoGateway/fetch_card', (req, res) => res.json({ status: 'success', card_list: cardList(req.user), data: { card_list: cardList(req.user) } }));
  auth('/pelneNoGateway/delete_card', (req, res) => {
    const before = req.user.cards.length;
    req.user.cards = req.user.cards.filter((c) => c.card_id !== String(req.f.card_id));
    if (before === req.user.cards.length) return fail(res, 'Card not found.');
    C.save();
    res.json({ status: 'success', message: 'Card deleted.', card_list: cardList(req.user) });
  });

  // ---------------------------------------------------------------- top-up: order, gateway page, status
  function newOrder(u, kind, amount, extra) {
    const id = (kind === 'deposit' ? 'DP' : 'TK') + C.nextId();
    state.orders[id] = Object.assign({ id, kind, userId: u.id, amount, status: 'pending', created_at: stamp() }, extra || {});
    C.save();
    return state.orders[id];
  }
  auth('/api/deposit/pdv', (req, res) => {
    const amount = cents(req.f.da);
    if (!amount) return fail(res, { da: ['The amount must be more than 0.00.'] });
    if (amount < seed.fees.min_topup * 100) return fail(res, { da: [`The minimum top-up is RM${seed.fees.min_topup}.`] });
    const o = newOrder(req.user, 'deposit', amount, { reference: req.f.dr || 'Top up', bank_id: req.f.dbid || '' });
    ok(res, { transaction_id: o.id, order_id: o.id, reference_number: o.id, amount: money(amount), reference: o.reference, to_account_number: req.user.account_number });
  });
  const depositStatus = (o) => ({ paid: '64', pending: '100', failed: '65' })[o.status];
  auth('/api/deposit/gds', (req, res) => {
    const o = state.orders[String(req.f.dtrid)];
    if (!o || o.userId !== req.user.id) return fail(res, 'Top-up order not found.', 404);
    const t = o.txn ? C.txnById(o.txn) : null;
    ok(res, { transaction_status_id: depositStatus(o), reference_number: t ? t.reference_number : o.id, amount: money(o.amount),
      account_holder_name: req.user.name, account_number: req.user.account_number, available_balance: money(req.user.balance),
      reference: o.reference, transaction_datetime: t ? t.datetime : o.created_at, transaction_id: t ? t.id : o.id, scratch_win: campaignFlags(o.amount, 'deposit').scratch_win });
  });

  // the bank's page: shows the order, "pays" it and returns to the callback address the app watches
  const esc = (s) => String(s == null ? '' : s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' })[c]);
  open('/gateway/transaction_window', (req, res) => {
    const f = req.f;
    const u = C.findUser(f.CUSTOMER_ID) || C.userByPhone(f.CUSTOMER_MOBILE);
    const amount = cents(f.AMOUNT);
    if (!u || !amount) return res.status(400).type('html').send('<h3>Invalid payment request</h3>');
    const card = /CARD|CREDIT|DEBIT/i.test(f.PAYMENT_METHOD || '');
    const b = bank(f.BANK_CODE);
    const hidden = ['ORDER_ID', 'AMOUNT', 'CUSTOMER_ID', 'CALLBACK_URL', 'PAYMENT_METHOD', 'TXN_DESC', 'MERCHANT_IDENTIFIER']
      .map((k) => `<input type="hidden" name="${k}" value="${esc(f[k])}">`).join('');
    res.type('html').send(`<!doctype html><html><head><meta name="viewport" content="width=device-width"><title>Payment</title></head>
<body style="font-family:sans-serif;padding:16px"><h2>Stand-in payment gateway</h2>
<p>Order <b>${esc(f.ORDER_ID)}</b><br>${esc(f.TXN_DESC)}</p><p style="font-size:1.4em">RM ${money(amount)}</p>
<p>Payer: ${esc(u.name)} (${esc(u.username)})<br>Method: ${esc(f.PAYMENT_METHOD || 'FPX')}${b ? ' - ' + esc(b.name) : ''}</p>
<form method="post" action="/gateway/pay">${hidden}
${card ? '<p>Card number <input name="CARD_NO" value="4111111111111111"><br>Holder <input name="CARD_HOLDER" value="' + esc(u.name) + '"><br><label><input type="checkbox" name="SAVE_CARD" value="1" checked> save card</label></p>' : ''}
<button name="RESULT" value="paid" style="font-size:1.2em">Pay</button> <button name="RESULT" value="failed">Cancel</button></form></body></html>`);
  });
  open('/gateway/pay', (req, res) => {
    const f = req.f;
    const u = C.findUser(f.CUSTOMER_ID);
    const amount = cents(f.AMOUNT);
    let o = state.orders[String(f.ORDER_ID)];
    if (!o && u && amount) o = newOrder(u, /ticket/i.test(f.TXN_DESC || '') ? 'ticket' : 'deposit', amount, { id: String(f.ORDER_ID), reference: 'Top up' });
    if (!o) return res.status(400).type('html').send('<h3>Unknown order</h3>');
    if (o.status === 'pending') {
      const payer = C.userById(o.userId);
      if (f.RESULT !== 'paid') o.status = 'failed';
      else if (o.kind === 'deposit') {
        const t = C.post({ to: payer, amount: o.amount, kind: 'deposit', description: 'Online Top Up', reference: o.reference, details: { bank_name: f.PAYMENT_METHOD || 'FPX', order_number: o.id }, counterpart: { account_holder: 'Payment gateway' } });
        o.status = 'paid'; o.txn = t.id;
        notify(hub, payer, 'top_up', 'Top up successful', `RM${money(o.amount)} has been added to your wallet.`, t);
      } else {
        o.status = 'paid';
        const ticket = state.tickets.find((x) => x.order_id === o.id);
        if (ticket) { ticket.status_id = '257'; ticket.paid_by = 'card'; }
      }
      if (o.status === 'paid' && f.CARD_NO && f.SAVE_CARD && payer) {
        const no = String(f.CARD_NO).replace(/\D/g, '');
        if (no.length >= 12 && !payer.cards.some((c) => c.card_no.endsWith(no.slice(-4)))) {
          payer.cards.push({ card_id: String(C.nextId()), card_no: '**** **** **** ' + no.slice(-4), card_holder_name: f.CARD_HOLDER || payer.name,
            card_expiry_month: '12', card_expiry_year: String(new Date().getFullYear() + 3), card_type: f.PAYMENT_METHOD || 'CARD', card_scheme: no[0] === '4' ? 'VISA' : 'MASTERCARD' });
        }
      }
      C.save();
    }
    const back = f.CALLBACK_URL || '/gateway/transaction_window_callback';
    const sep = back.includes('?') ? '&' : '?';
    res.redirect(302, `${back}${sep}ORDER_ID=${encodeURIComponent(o.id)}&STATUS=${o.status}&AMOUNT=${money(o.amount)}`);
  });
  open(['/gateway/transaction_window_callback', '/gateway/fpx_indirect', '/api/deposit/pdu', '/api/purchase-tickets-pg-callback'], (req, res) => {
    const o = state.orders[String(req.f.ORDER_ID || req.f.dtrid || '')];
    res.type('html').send(`<html><body style="font-family:sans-serif;padding:16px"><h3>Payment ${o ? o.status : 'unknown'}</h3><p>${o ? 'Order ' + o.id + ', RM ' + money(o.amount) : ''}</p></body></html>`);
  });

  // ---------------------------------------------------------------- transfers to a user
  function receiverOf(f) {
    // a phone number is digits after an optional "+": a number with anything else in it is no one's
    if (String(f.transfer_by) === '2' || (!f.upay_id && f.contact_number)) return /^\+?\d+$/.test(String(f.contact_number || '')) ? C.userByPhone(f.contact_number) : null;
    return C.findUser(f.upay_id || f.uaan || f.contact_number);
  }
  function checkTransfer(req) {
    const f = req.f, to = receiverOf(f), amount = cents(f.ta);
    if (!to) throw { message: { upay_id: ['The recipient is not a UChatPay user.'] } };
    if (to === req.user) throw { message: 'You cannot transfer to your own account.' };
    if (!amount) throw { message: { ta: ['The amount must be more than 0.00.'] } };
    if (amount > Number(req.user.settings.per_trans_limit) * 100) throw { message: `The amount is above your limit of RM${req.user.settings.per_trans_limit} a transaction.` };
    if (req.user.balance < amount) throw { message: 'Insufficient balance. Please top up your wallet.' };
    return { to, amount };
  }
  auth(['/api/transfer/newl1', '/api/transfer/favl1'], (req, res) => {
    const { to, amount } = checkTransfer(req);
    ok(res, { recipient_acc_name: to.name, recipient_acc_num: to.account_number, username: to.username, amount: money(amount), available_balance: money(req.user.balance) });
  });
  auth(['/api/transfer/newl2', '/api/transfer/favl2'], (req, res) => {
    const f = req.f, { to, amount } = checkTransfer(req);
    if (f.tac) C.requireTac(req.user.phone, f.tac);
    // details name the other side as each of the two sees it (historyRow), so none are fixed here
    const t = C.post({ from: req.user, to, amount, kind: 'transfer', description: 'Fund Transfer', reference: f.trf || '', remark: f.trm || f.greetings || '' });
    t.greetings = f.greetings || ''; // the festive e-card code (cnygm1..6, rayagm1..8) the receiver's ang-pao pop-up shows
    // a pending request from the receiver for this amount is settled by it
    const rq = state.requests.find((r) => r.status === 'pending' && r.requester === to.id && r.payer === req.user.id && r.amount === amount);
    if (rq) { rq.status = 'paid'; rq.txn = t.id; C.save(); }
    notify(hub, to, 'fund_transfer', 'You received money', `${req.user.name} sent you RM${money(amount)}.`, t);
    ok(res, resource(t.id, 'transfers', receipt(req.user, t, {
      recipient_acc_name: to.name, recipient_acc_num: to.account_number, upay_id: to.username, contact_number: to.phone,
      coming_from: f.coming_from || '', greetings: f.greetings || '',
    })));
  });

  // ---------------------------------------------------------------- transfers to a bank
  function checkInterbank(req) {
    const f = req.f, b = bank(f.itbn), amount = cents(f.ita);
    if (f.tac) C.requireTac(req.user.phone, f.tac);
    const errors = {};
    if (!b) errors.itbn = ['Please choose a bank.'];
    if (!/^\d{6,20}$/.test(C.digits(f.itran))) errors.itran = ['The account number is not valid.'];
    if (!String(f.itrahn || '').trim()) errors.itrahn = ['The account holder name is required.'];
    if (!amount) errors.ita = ['The amount must be more than 0.00.'];
    if (Object.keys(errors).length) throw { message: errors };
    const charges = Math.min(Math.round(amount * seed.fees.interbank_percentage / 100), Math.round(seed.fees.interbank_maxcharge * 100));
    if (req.user.balance < amount + charges) throw { message: 'Insufficient balance. Please top up your wallet.' };
    return { b, amount, charges };
  }
  const interbankAttrs = (f, b, amount, charges) => ({
    amount: money(amount), charges: money(charges), total_amount: money(amount + charges), interbank_bank: b.name,
    recipient_acc_holder_name: f.itrahn, recipient_acc_num: C.digits(f.itran), recipient_id_type_value: f.itrit || '', recipient_id_value: f.itriv || '',
    reference: f.itrf || '', remark: f.itrm || '', recipient_email: f.itre || '',
  });
  auth(['/api/transinter/newl1', '/api/transinter/favl1'], (req, res) => {
    const { b, amount, charges } = checkInterbank(req);
    ok(res, interbankAttrs(req.f, b, amount, charges));
  });
  auth(['/api/transinter/newl2', '/api/transinter/favl2'], (req, res) => {
    const f = req.f, { b, amount, charges } = checkInterbank(req);
    const t = C.post({ from: req.user, amount, charges, kind: 'interbank', description: 'Interbank Transfer', reference: f.itrf || '', remark: f.itrm || '',
      details: { beneficiary_name: f.itrahn, beneficiary_account_number: C.digits(f.itran), beneficiary_bank_name: b.name, bank_name: b.name },
      counterpart: { account_holder: f.itrahn, account_number: C.digits(f.itran), bank_name: b.name } });
    if (/fav/.test(req.path)) state.favourites.push({ id: String(C.nextId()), userId: req.user.id, category: 'interbank', bank_id: String(b.id), account: C.digits(f.itran), name: f.itrahn });
    const r = receipt(req.user, t, interbankAttrs(f, b, amount, charges));
    r.created_at = { date: t.datetime, timezone: 'Asia/Kuala_Lumpur' };
    r.sender = JSON.stringify(r.sender);
    ok(res, resource(t.id, 'interbank', r));
  });
  auth(['/api/interfav/lsa', '/api/fav/ls'], (req, res) => ok(res, state.favourites.filter((x) => x.userId === req.user.id && (x.category === 'interbank' || /fav\/ls/.test(req.path)))
    .map((x) => resource(x.id, 'favourites', { bank_id: x.bank_id || '', bank_name: (bank(x.bank_id) || {}).name || '', account_number: x.account, account_holder_name: x.name, category: x.category }))));

  // ---------------------------------------------------------------- QR codes
  // a user's QR pays the user; a merchant account shows its shop's QR instead
  auth('/api/qrpay/qrcode', (req, res) => {
    const m = seed.merchants.find((x) => x.owner && x.owner === req.user.username);
    ok(res, { qrcode: m ? merchantInfo(m, req).qrcode : C.userQr(req.user), user_id: req.user.id, username: req.user.username, account_number: req.user.account_number, status: '1' });
  });
  auth('/api/qrpay/qrcode/user', (req, res) => {
    const code = String(req.f.code || '').trim();
    const acc = code.startsWith('88') ? code.slice(2) : code.startsWith('1,') ? code.split(',')[1] : code;
    const u = C.userByAccount(acc) || C.findUser(acc);
    if (!u) return fail(res, 'Invalid QR code.', 404);
    ok(res, { username: u.username, uchat_name: u.name, account_number: u.account_number, contact_number: u.phone });
  });
  // the older QR screens: a QR for a merchant/amount, stored so it can be listed and checked
  auth('/api/qrcode/generate', (req, res) => {
    const f = req.f, amount = f.qrca ? cents(f.qrca) : 0;
    const serial = 'QR' + C.nextId();
    const payload = `1,${req.user.account_number},${amount ? money(amount) : ''},${serial}`;
    (req.user.qrs = req.user.qrs || []).push({ serial, payload, merchant: f.qrmi || '', amount: amount ? money(amount) : '', created_at: stamp() });
    C.save();
    ok(res, { base64: Buffer.from(payload).toString('base64'), qr_serial_number: serial, payload });
  });
  auth('/api/qrcode/caqr', (req, res) => ok(res, { user_id: req.user.id, access: (req.user.qrs || []).length ? '1' : '0', qrcodes: req.user.qrs || [] }));
  // registers the device the app names by its device id (qrmi) for QR payment
  auth('/api/qrcode/raqr', (req, res) => {
    if (!req.f.qrmi) throw { message: { qrmi: ['The device id is required.'] } };
    req.user.qr_registered = true; C.save(); ok(res, { user_id: req.user.id, access: '1' });
  });

  // ---------------------------------------------------------------- merchants: look-up and pay
  auth(['/api/ictf-qrcode/merchant-info', '/api/ictf-qrcode/merchant-info-url'], (req, res) => {
    const m = merchantByRef(req.f.company_id || req.f.url);
    if (!m) return fail(res, 'Invalid merchant QR code.', 404);
    const info = merchantInfo(m, req);
    res.json(Object.assign({ data: resource(m.id, 'merchants', Object.assign({}, info, campaignFlags(1e9, 'payment'), { transaction_id: '' })) }, info));
  });
  auth('/api/payment/newl2', (req, res) => {
    // a web shop's order names its merchant by app_id (the shop's company reference)
    const f = req.f, m = merchantByRef(f.company_reference || f.app_id), amount = cents(f.ta);
    if (!m) return fail(res, 'Unknown merchant.', 404);
    if (!amount) return fail(res, { ta: ['The amount must be more than 0.00.'] });
    const owner = C.userByName(m.owner);
    const t = C.post({ from: req.user, to: owner, amount, kind: 'payment', group: f.order_id ? 'shopping' : 'scan_pay', description: `Payment to ${m.trading_name}`,
      reference: f.trf || '', remark: f.trm || '', details: { merchant_name: f.sub_merchant_name || m.trading_name, order_number: f.order_id || '' },
      counterpart: { account_holder: m.trading_name, account_number: m.company_reference } });
    ok(res, resource(t.id, 'payments', receipt(req.user, t, { merchant_name: f.sub_merchant_name || m.trading_name, company_reference: m.company_reference, outlet_id: f.outlet_id || '', order_id: f.order_id || '' })), { error: '' });
  });
  // cash top-up at a reload merchant: its QR "UMA,<merchant>-<amount>-<nonce>" moves that cash value into the wallet, once
  auth('/api/user/top-up', (req, res) => {
    const [ref, amt, nonce] = String(req.f.qr_id || '').split('-');
    const m = merchantByRef(ref), amount = cents(amt);
    if (!m || !amount || !nonce) return fail(res, 'Invalid reload QR code.');
    const key = 'reload:' + req.f.qr_id;
    if (state.played[key]) return fail(res, 'This reload QR code has already been used.');
    const t = C.post({ to: req.user, amount, kind: 'reload_merchant', description: `Cash top up at ${m.trading_name}`, details: { merchant_name: m.trading_name }, counterpart: { account_holder: m.trading_name } });
    state.played[key] = t.id; C.save();
    ok(res, { transaction_id: t.id, company_name: m.trading_name, amount: money(amount), balance: money(req.user.balance), reference_number: t.reference_number, created_at: t.datetime });
  });

  // ---------------------------------------------------------------- loans by QR
  const loansOf = () => seed.loans.map((l) => Object.assign({}, l, { amount: money(Math.max(0, Math.round(l.amount * 100) - (state.loanPaid && state.loanPaid[l.loan_id] || 0))) }));
  auth('/api/listing_loans', (req, res) => ok(res, loansOf().filter((l) => Number(l.amount) > 0)));
  auth('/api/loan_payment', (req, res) => {
    const f = req.f, amount = cents(f.amount);
    const loan = loansOf().find((l) => String(l.loan_id) === String(f.loan_id));
    if (f.loan_id && !loan) return fail(res, 'Loan not found.', 404);
    if (loan && amount > cents(loan.amount)) return fail(res, 'The amount is more than the outstanding loan.');
    const t = C.post({ from: req.user, amount, kind: 'payment', group: 'loan', description: loan ? `Loan repayment ${loan.ref}` : 'Loan application fee',
      reference: loan ? loan.ref : '', details: { order_number: f.loan_id || '', merchant_name: seed.loan_provider } , counterpart: { account_holder: seed.loan_provider } });
    if (loan) { state.loanPaid = state.loanPaid || {}; state.loanPaid[loan.loan_id] = (state.loanPaid[loan.loan_id] || 0) + amount; C.save(); }
    ok(res, resource(t.id, 'payments', receipt(req.user, t, { merchant_name: seed.loan_provider, title: 'Loan payment' })));
  });

  // ---------------------------------------------------------------- request money, split bill
  auth('/api/request-fund', (req, res) => {
    const f = req.f, amount = cents(f.amount);
    const payer = String(f.transfer_by) === '2' ? C.userByPhone(f.receiver_contact_number) : C.findUser(f.upay_id || f.receiver_contact_number);
    if (!payer) return fail(res, { upay_id: ['The person is not a UChatPay user.'] });
    if (payer === req.user) return fail(res, 'You cannot request money from yourself.');
    if (!amount) return fail(res, { amount: ['The amount must be more than 0.00.'] });
    const r = { id: String(C.nextId()), kind: 'request', requester: req.user.id, payer: payer.id, amount, reference: f.reference || '', category_id: f.category_id || '', status: 'pending', created_at: stamp() };
    state.requests.push(r); C.save();
    notify(hub, payer, 'request', 'Money request', `${req.user.name} requests RM${money(amount)}: ${r.reference}`, null);
    ok(res, resource(r.id, 'requests', {
      transaction_id: r.id, message_status: 'Request Sent', amount: money(amount), reference: r.reference, created_at: r.created_at,
      upay_id: payer.username, contact_number: payer.phone, recipient_acc_name: payer.name, recipient_acc_num: payer.account_number,
      requester: JSON.stringify({ account_number: req.user.account_number, available_balance: money(req.user.balance), name: req.user.name }),
      requester_upay_id: req.user.username, requester_number: req.user.phone,
    }));
  });
  auth('/api/split-bill/create', (req, res) => {
    const f = req.f, total = cents(f.amount);
    let list;
    try { list = typeof f.users === 'string' ? JSON.parse(f.users) : f.users; } catch (e) { list = null; }
    if (!Array.isArray(list) || !list.length) return fail(res, { users: ['Choose at least one person.'] });
    if (!total) return fail(res, { amount: ['The amount must be more than 0.00.'] });
    const parts = list.map((p) => ({ user: C.findUser(p.uchat_id), amount: cents(p.amount) }));
    if (parts.some((p) => !p.user || !p.amount)) return fail(res, 'Every person must be a UChatPay user with an amount.');
    if (parts.reduce((s, p) => s + p.amount, 0) > total) return fail(res, 'The shares are more than the bill.');
    const id = String(C.nextId());
    for (const p of parts) {
      if (p.user === req.user) continue; // the bill's own share ("Me") asks nobody
      state.requests.push({ id: String(C.nextId()), kind: 'split_bill', bill: id, requester: req.user.id, payer: p.user.id, amount: p.amount, reference: f.item || '', status: 'pending', created_at: stamp() });
      notify(hub, p.user, 'split_bill', 'Split bill', `${req.user.name} asks you for RM${money(p.amount)} (${f.item || 'split bill'})`, null);
    }
    C.save();
    ok(res, { id, amount: money(total), item: f.item || '', datetime: { date: stamp(), timezone: 'Asia/Kuala_Lumpur' },
      users: parts.map((p) => ({ uchat_id: p.user.username, name: p.user.name, amount: money(p.amount), status: 'pending' })) });
  });
  // the requests a user has made or been asked to pay, with their state
  auth(['/api/request-fund/list', '/api/requests'], (req, res) => ok(res, state.requests.filter((r) => r.requester === req.user.id || r.payer === req.user.id).map((r) => {
    const a = C.userById(r.requester), b = C.userById(r.payer);
    return resource(r.id, r.kind, { kind: r.kind, amount: money(r.amount), reference: r.reference, status: r.status, created_at: r.created_at,
      requester: a.username, requester_name: a.name, payer: b.username, payer_name: b.name, incoming: r.payer === req.user.id });
  })));

  open('/promotion/:id', (req, res) => {
    const p = seed.promotions.find((x) => String(x.id) === req.params.id);
    if (!p) return res.status(404).type('html').send('<p>No such promotion</p>');
    res.type('html').send(`<!doctype html><html><head><meta name="viewport" content="width=device-width"><title>${p.title}</title></head><body style="font-family:sans-serif;padding:12px"><h2>${p.title}</h2><p>${p.description}</p><p>Until ${p.end}</p></body></html>`);
  });

  return { receipt, campaignFlags, notify, merchantByRef, merchantInfo, newOrder, promotionUrl };
};
