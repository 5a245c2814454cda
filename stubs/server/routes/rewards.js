// Stand-in backend for the UChatPay app: vouchers, gifts and coupons, loyalty points, promotions and the games (spin, scratch, stamps, pow-wow, CNY/Raya pop-ups), each played once.
'use strict';
const crypto = require('crypto');
const C = require('../lib/core');
const { seed, state, ok, fail, money, cents, stamp } = C;

const img = (req, name) => `${C.baseUrl(req)}/static/img/${name || 'blank'}`;
const today = () => stamp().slice(0, 10);

module.exports = function (app, { auth, hub, wallet }) {
  // ---------------------------------------------------------------- vouchers
  const voucher = (id) => seed.vouchers.find((v) => String(v.id) === String(id)) || null;
  const sold = (v) => state.vouchers.filter((o) => o.voucherId === String(v.id)).length;
  const mine = (u, v) => state.vouchers.filter((o) => o.userId === u.id && o.voucherId === String(v.id));
  // 9005 ongoing, 9001 redeemed, 9002 expired (as the voucher screens number them)
  const ownedState = (o, v) => (o.redeemed ? 9001 : v.expires < today() ? 9002 : 9005);
  function voucherView(v, req, u, owned) {
    const cat = seed.voucher_categories.find((c) => String(c.id) === String(v.category_id)) || {};
    const left = Math.max(0, v.stock - sold(v));
    return {
      coupon_id: String(v.id), voucher_id: String(v.id), vouchername: v.name, voucher_title: v.name, campaignName: v.name, description: v.description, description1: v.description,
      actual_amount: money(v.actual * 100), discounted_amount: money(v.price * 100), discount_percentage: String(Math.round(100 - (v.price / v.actual) * 100)),
      expireddate: v.expires + ' 23:59:59', image: img(req, v.image), logo: img(req, v.image + '-logo'), color: v.color || '#F05A28', merchentname: v.merchant, outletname: v.outlet || v.merchant,
      terms: v.terms || seed.texts.terms, category_id: String(v.category_id), category_name: cat.name || '', voucher_left: String(left),
      progressive_bar: String(Math.round(100 * sold(v) / Math.max(1, v.stock))), user_limit_exceed: mine(u, v).length >= v.per_user ? '1' : '0',
      redeemTxt: 'Show this voucher at the counter', popup_title: v.name, popup_msg: `Voucher for ${v.merchant}`, expandable: '1',
      coupon_code: owned ? owned.code : '', url: owned ? `${C.baseUrl(req)}/voucher/${owned.code}` : '', is_expired_redeem: owned ? ownedState(owned, v) : 9005,
      redeemeddate: owned && owned.redeemed ? owned.redeemed : '', owned_id: owned ? owned.id : '',
      merchent_redeemable: owned ? '1' : '0', validation_code: owned ? owned.code.slice(-6) : '', // the code page offers the merchant's code entry
    };
  }
  auth('/api/getvouchercategory', (req, res) => ok(res, { category: seed.voucher_categories.map((c) => ({ category_id: String(c.id), category_name: c.name, name: c.name, image: img(req, c.image) })) }));
  auth('/api/getvoucherlist', (req, res) => {
    const cats = String(req.f.category || '').split(',').filter(Boolean);
    const list = seed.vouchers.filter((v) => v.expires >= today() && (!cats.length || cats.includes(String(v.category_id)))).map((v) => voucherView(v, req, req.user));
    ok(res, { voucher_listing_top: list.filter((v) => seed.vouchers.find((x) => String(x.id) === v.coupon_id).must_have), voucher_listing_bottom: list });
  });
  // coupon_id/uchat_id arrive as the app's property names (the request models carry no annotations)
  const voucherArg = (f) => f.coupon_id || f.couponId || f.id;
  auth('/api/voucherpurchase', (req, res) => {
    const v = voucher(voucherArg(req.f));
    if (!v) return fail(res, 'Unknown voucher.', 404);
    if (v.expires < today()) return fail(res, 'This voucher has expired.');
    if (sold(v) >= v.stock) return fail(res, 'This voucher is sold out.');
    if (mine(req.user, v).length >= v.per_user) return fail(res, 'You have reached the limit for this voucher.');
    let t = null;
    if (v.price > 0) t = C.post({ from: req.user, amount: Math.round(v.price * 100), kind: 'payment', group: 'voucher', description: `Voucher ${v.name}`, details: { merchant_name: v.merchant }, counterpart: { account_holder: v.merchant } });
    const owned = { id: String(C.nextId()), userId: req.user.id, voucherId: String(v.id), code: crypto.createHash('md5').update(`${v.id}:${req.user.id}:${C.state.seq}`).digest('hex').slice(0, 10).toUpperCase(), bought: stamp(), txn: t ? t.id : '' };
    state.vouchers.push(owned); C.save();
    const r = t ? wallet.receipt(req.user, t) : Object.assign({ transaction_id: owned.id, available_balance: money(req.user.balance) }, wallet.campaignFlags(0, 'voucher'));
    ok(res, Object.assign(C.resource(owned.id, 'vouchers', Object.assign(r, voucherView(v, req, req.user, owned), { title: 'Voucher purchased' })),
      { purchasedate: owned.bought, reference_number: t ? t.reference_number : 'VC' + owned.id, vouchername: v.name, amount: money(v.price * 100), merchantname: v.merchant })); // the done screen reads these beside attributes
  });
  auth('/api/voucherclaim', (req, res) => {
    const id = voucherArg(req.f);
    const owned = state.vouchers.find((o) => o.userId === req.user.id && (o.id === String(id) || o.voucherId === String(id)) && !o.redeemed);
    if (!owned) return fail(res, 'You have no such voucher to claim.');
    owned.claimed = stamp(); C.save();
    ok(res, Object.assign(voucherView(voucher(owned.voucherId), req, req.user, owned), { url: `${C.baseUrl(req)}/voucher/${owned.code}` }));
  });
  auth('/api/myvoucher', (req, res) => ok(res, state.vouchers.filter((o) => o.userId === req.user.id).reverse().map((o) => voucherView(voucher(o.voucherId), req, req.user, o))));
  // redeeming at the merchant: the merchant code must be the voucher's merchant's code
  function redeem(req, res, list, find, codeOf) {
    const o = list.find((x) => x.userId === req.user.id && find(x));
    if (!o) return fail(res, 'Not found.', 404);
    if (o.redeemed) return ok(res, { status: '0', msg: 'Already redeemed', redeemeddate: o.redeemed, coupon_id: String(req.f.coupon_id), coupon_code: o.code });
    if (String(req.f.merchent_code || req.f.merchant_code || '').trim() !== codeOf(o)) return fail(res, 'The merchant code is not correct.');
    o.redeemed = stamp(); C.save();
    return o;
  }
  auth('/api/merchantclaim', (req, res) => {
    const o = redeem(req, res, state.vouchers, (x) => x.id === String(req.f.coupon_id) || x.voucherId === String(req.f.coupon_id), (x) => voucher(x.voucherId).merchant_code);
    if (o && o.redeemed && !res.headersSent) ok(res, { status: '1', msg: 'succesful', redeemeddate: o.redeemed, coupon_id: String(req.f.coupon_id), coupon_code: o.code, deal_code: o.code, validation_code: o.code.slice(-6), voucher_title: voucher(o.voucherId).name, url: `${C.baseUrl(req)}/voucher/${o.code}`, merchent_redeemable: '1' });
  });

  // ---------------------------------------------------------------- gifts (coupons handed out by campaigns and the seed)
  function giftsOf(u) {
    for (const g of seed.gifts) {
      if (!state.coupons.some((c) => c.userId === u.id && c.giftId === String(g.id))) state.coupons.push({ id: String(C.nextId()), userId: u.id, giftId: String(g.id), code: 'G' + crypto.createHash('md5').update(u.id + ':' + g.id).digest('hex').slice(0, 8).toUpperCase(), given: stamp() });
    }
    C.save();
    return state.coupons.filter((c) => c.userId === u.id);
  }
  const giftView = (c, req) => {
    const g = seed.gifts.find((x) => String(x.id) === c.giftId);
    return { coupon_id: c.id, coupon_code: c.code, campaignName: g.name, description: g.description, description1: g.description, expireddate: g.expires + ' 23:59:59', image: img(req, g.image), logo: img(req, g.image + '-logo'),
      merchentname: g.merchant, outletname: g.merchant, terms: seed.texts.terms, url: `${C.baseUrl(req)}/voucher/${c.code}`, voucher_title: g.merchant, deal_code: c.code, expandable: '1', redeemTxt: 'Show this code at the counter',
      actual_amount: money(Math.round((g.actual || 0) * 100)), discounted_amount: money(0), discount_percentage: '100', // a gift costs nothing
      is_expired_redeem: c.redeemed ? 9001 : g.expires < today() ? 9002 : 9005, redeemeddate: c.redeemed || '', used: c.used ? '1' : '0' };
  };
  auth('/api/listCoupon', (req, res) => ok(res, giftsOf(req.user).map((c) => giftView(c, req))));
  auth('/api/couponuse', (req, res) => {
    const c = giftsOf(req.user).find((x) => x.id === String(req.f.coupon_id));
    if (!c) return fail(res, 'Unknown gift.', 404);
    c.used = c.used || stamp(); C.save();
    ok(res, giftView(c, req));
  });
  auth('/api/checkmerchantcode', (req, res) => {
    giftsOf(req.user);
    const o = redeem(req, res, state.coupons, (x) => x.id === String(req.f.coupon_id), (x) => seed.gifts.find((g) => String(g.id) === x.giftId).merchant_code);
    if (o && o.redeemed && !res.headersSent) ok(res, { status: '1', msg: 'succesful', redeemeddate: o.redeemed, coupon_id: o.id, coupon_code: o.code, deal_code: o.code, validation_code: o.code.slice(-6), url: `${C.baseUrl(req)}/voucher/${o.code}`, voucher_title: seed.gifts.find((g) => String(g.id) === o.giftId).name, merchent_redeemable: '1' });
  });

  // ---------------------------------------------------------------- loyalty points (gold coins redeem products or convert to cash)
  const products = (req, f) => seed.loyalty_products.filter((p) => (!f.category_id || String(p.category_id) === String(f.category_id))
    && (!f.points_from || p.gold_coins >= Number(f.points_from)) && (!f.points_to || p.gold_coins <= Number(f.points_to)))
    .map((p) => ({ id: String(p.id), name: p.name, image_url: { 0: img(req, p.image) } /* the details page reads its images by index */, thumb_url: img(req, p.image + '-thumb'), gold_coins: String(p.gold_coins), description: p.description,
      cash_converter: p.cash_converter ? '1' : '0', conversion_rate: String(p.conversion_rate ? Math.round(1 / p.conversion_rate) : 0), /* coins a ringgit, as the converter divides by it */ minimum_amount: String(p.minimum_amount || 0), incremental_amount: String(p.incremental_amount || 0), status_id: '1', promo: p.promo ? '1' : '0', category_id: String(p.category_id) }));
  const balances = (u) => ({ balance_gold_coins: String(u.gold), balance_silver_coins: String(u.silver), expiry_points: String(Math.floor(u.gold / 10)), expiry_date: `${new Date().getFullYear()}-12-31` });
  auth('/api/loyalty-points/details', (req, res) => res.json(Object.assign(balances(req.user), { products: products(req, {}) })));
  auth('/api/loyalty-points/view-all', (req, res) => res.json(Object.assign(balances(req.user), { products: products(req, req.f) })));
  auth('/api/loyalty-points/category', (req, res) => res.json(seed.loyalty_categories.map((c) => ({ id: String(c.id), name: c.name }))));
  auth('/api/states/all', (req, res) => res.json(seed.states.map((s) => ({ id: String(s.id), name: s.name, country_code: s.country_code }))));
  auth('/api/loyalty-points/redeem', (req, res) => {
    const u = req.user, f = req.f, p = seed.loyalty_products.find((x) => String(x.id) === String(f.product_id));
    if (!p) return fail(res, 'Unknown product.', 404);
    let coins = p.gold_coins, cash = 0;
    if (p.cash_converter) {   // converts coins to wallet cash at the product's rate
      coins = parseInt(f.gold_coins, 10) || 0;
      if (coins < p.minimum_amount || (p.incremental_amount && (coins - p.minimum_amount) % p.incremental_amount)) return fail(res, { gold_coins: [`Convert at least ${p.minimum_amount} coins, in steps of ${p.incremental_amount}.`] });
      cash = Math.round(coins * p.conversion_rate * 100);
    } else {
      const missing = ['customer_name', 'street', 'postal_code', 'state_id', 'contact_number'].filter((k) => !String(f[k] || '').trim());
      if (missing.length) return fail(res, Object.fromEntries(missing.map((k) => [k, [`The ${k.replace('_', ' ')} is required.`]])));
    }
    if (u.gold < coins) return fail(res, 'Not enough gold coins.');
    u.gold -= coins;
    const t = cash ? C.post({ to: u, amount: cash, kind: 'conversion', description: `${coins} gold coins converted`, counterpart: { account_holder: 'U-Point' } }) : null;
    const entry = { id: String(C.nextId()), userId: u.id, product: p.id, coins, cash, shipping: cash ? null : { name: f.customer_name, street: f.street, postal_code: f.postal_code, state_id: f.state_id, contact_number: f.contact_number }, txn: t ? t.id : '', at: stamp() };
    (state.points = state.points || []).push(entry); C.save();
    const st = seed.states.find((s) => String(s.id) === String(f.state_id)) || {}; // the done screens read the answer at the top level
    res.json(Object.assign({ error: '', message: cash ? `RM${money(cash)} has been added to your wallet.` : 'Your item will be shipped.', redeem_amount: money(cash), reference_number: t ? t.reference_number : 'PT' + entry.id, gold_coins: String(coins),
      product: { id: String(p.id), name: p.name, gold_coins: String(p.gold_coins) }, state: { id: String(st.id || ''), name: st.name || '' }, available_balance: money(u.balance), updated_at: entry.at }, balances(u)));
  });
  auth('/api/loyalty-points/history', (req, res) => {
    const u = req.user, rows = (state.points || []).filter((e) => e.userId === u.id).reverse();
    const earned = C.ledgerOf(u).filter((t) => t.coins && t.from === u.id).map((t) => ({ id: t.id, at: t.datetime, earned: t.coins, description: t.description, ref: t.reference_number }));
    const all = [...rows.map((e) => ({ id: e.id, datetime: e.at, reference_number: e.txn ? C.txnById(e.txn).reference_number : 'PT' + e.id, trans_type: 'Debit', trans_group_id: 202, gold_coins: String(e.coins), silver_coins: '0', description: (seed.loyalty_products.find((p) => p.id === e.product) || {}).name || '', product: { id: String(e.product), name: (seed.loyalty_products.find((p) => p.id === e.product) || {}).name || '' } })),
      ...earned.map((e) => ({ id: e.id, datetime: e.at, reference_number: e.ref, trans_type: 'Credit', trans_group_id: 205, gold_coins: '', silver_coins: String(e.earned), description: e.description, product: { id: '', name: '' } }))]
      .sort((a, b) => (a.datetime < b.datetime ? 1 : -1))
      .map((r) => Object.assign(r, { account: { account_number: u.account_number, user_id: u.id }, user: { upay_id: u.username, name: u.name } }));
    const months = new Map();
    for (const r of all) { const k = r.datetime.slice(0, 7); if (!months.has(k)) months.set(k, []); months.get(k).push(r); }
    res.json([...months].map(([k, data]) => ({ month_name: new Date(k + '-01').toLocaleString('en', { month: 'long', year: 'numeric' }), data })));
  });

  // ---------------------------------------------------------------- promotions and deals
  auth(['/api/exciting-deals', '/api/promotions'], (req, res) => ok(res, seed.promotions.filter((p) => (req.path.includes('promotions') ? p.kind === 'promotion' : p.kind === 'deal') && p.end >= today())
    .map((p) => ({ id: String(p.id), title: p.title, name: p.title, description: p.description, image: img(req, p.image), banner: img(req, p.image), url: wallet.promotionUrl(req, p), start: p.start, end: p.end, btn_typ: p.btn_typ || '', descriptions: p.description, discount: p.title, btn_type: p.btn_typ || '' }))));

  // ---------------------------------------------------------------- games: outcomes from a hash of the transaction, each played once
  const own = (req, id) => { const t = C.txnById(id); return t && (t.from === req.user.id || t.to === req.user.id) ? t : null; }; // paid or received (a top-up)
  function play(game, key, decide) {
    const k = `${game}:${key}`;
    if (!state.played[k]) { state.played[k] = decide(C.hashInt(k)); C.save(); }
    return state.played[k];
  }
  function prizeFrom(table, h) {
    const total = table.reduce((s, p) => s + p.weight, 0);
    let x = h % total;
    return table.find((p) => (x -= p.weight) < 0);
  }
  function award(req, prize, t, what) {
    if (prize.cash) { const p = C.post({ to: req.user, amount: Math.round(prize.cash * 100), kind: 'payment', group: 'reward', description: `${what} reward`, counterpart: { account_holder: 'Rewards' } }); wallet.notify(hub, req.user, 'spin_win', `${what} reward`, `You won RM${money(p.amount)}.`, p); }
    if (prize.gold) req.user.gold += prize.gold;
    C.save();
  }
  function spin(req, res, game) {
    const t = own(req, req.f.transaction_id);
    if (!t) return fail(res, 'Play with one of your own transactions.');
    const max = seed.games.spin.max_spin;
    const count = Object.keys(state.played).filter((k) => k.startsWith(`${game}:`) && state.played[k].user === req.user.id && state.played[k].day === today()).length;
    const first = !state.played[`${game}:${t.id}`];
    if (first && count >= max) return res.json({ data: { status: '0', amount: '0', type: 'none', spin_code: '', no_of_time: '0', max_spin: String(max), uuid4: '', converted_amount: '0' }, message: 'No more spins today.', error: { message: 'No more spins today.' } }); // every wheel shows an error's message
    // a prize lists the games whose wheel shows it: coins only on spin-and-win (the spend wheel outside a promotion and the transfer wheel show any prize as cash)
    const out = play(game, t.id, (h) => Object.assign({ user: req.user.id, day: today(), uuid4: crypto.randomUUID() }, prizeFrom(seed.games.spin.prizes.filter((p) => !p.games || p.games.includes(game)), h)));
    if (first) award(req, out, t, 'Spin and win');
    // the spin screens read gold prizes as type "coins" and stop the wheel on the segment of a cash prize's code
    const d = { status: '1', amount: String(out.cash || out.gold || 0), type: out.gold ? 'coins' : out.type, spin_code: ({ 1: 'RMY', 2: 'RMR', 5: 'RMB2', 10: 'RMB' })[out.cash] || '',
      no_of_time: String(max - count - (first ? 1 : 0)) /* spins left today, as the win dialog reads it */, max_spin: String(max), uuid4: out.uuid4, converted_amount: out.cash ? money(out.cash * 100) : '0', message: out.label };
    res.json(Object.assign({ message: out.label, data: d }, d)); // no "error" key: the spin screens take any "error" as a failure
  }
  auth('/api/spin-and-win', (req, res) => spin(req, res, 'spin'));
  auth('/api/spend-and-win', (req, res) => spin(req, res, 'spend'));
  auth('/api/transfer-and-win', (req, res) => spin(req, res, 'transferwin'));
  auth(['/api/send_notification_spinnwin', '/api/send_notification_transfernwin'], (req, res) => {
    const won = Object.values(state.played).find((p) => p.uuid4 === String(req.f.uuid4 || ''));
    if (!won) return fail(res, 'Unknown spin.');
    const to = C.findUser(req.f.uchat_id) || req.user;
    wallet.notify(hub, to, 'spin_win', 'Spin and win', `${req.user.name} won ${won.label}`, null);
    ok(res, { status: '1', message: 'Notification sent.' });
  });
  auth('/api/scratchGenerate', (req, res) => {
    const t = own(req, req.f.transaction_id);
    if (!t) return ok(res, { status: '0', scratchCount: '0' });
    const card = play('scratch', t.id, (h) => Object.assign({ user: req.user.id, uuid4: crypto.randomUUID(), scratched: false }, prizeFrom(seed.games.scratch.prizes, h)));
    const left = Object.values(state.played).filter((p) => p.user === req.user.id && p.uuid4 && p.scratched === false).length;
    ok(res, { status: card.scratched ? '0' : '1', scratchCount: String(left), uuid4: card.uuid4 });
  });
  auth('/api/scratchPrize', (req, res) => {
    // the scratch screen sends no transaction id: it shows the user's newest card not yet scratched
    const mineLeft = Object.keys(state.played).filter((k) => k.startsWith('scratch:') && state.played[k].user === req.user.id && state.played[k].scratched === false);
    const card = state.played[C.txnById(req.f.transaction_id) ? `scratch:${C.txnById(req.f.transaction_id).id}` : mineLeft.pop()];
    if (!card || card.user !== req.user.id) return ok(res, { status: '0', type: 'none', message: 'No scratch card for this transaction.' });
    ok(res, { status: card.scratched ? '0' : '1', type: card.type, uuid4: card.uuid4, title1: card.label, title2: card.detail || '', image: img(req, 'prize-' + card.type), scratchLeft: String(mineLeft.filter((k) => state.played[k] !== card).length) });
  });
  auth('/api/scratchSuccess', (req, res) => {
    const entry = Object.entries(state.played).find(([k, p]) => k.startsWith('scratch:') && p.uuid4 === String(req.f.uuid4 || '') && p.user === req.user.id);
    if (!entry) return fail(res, 'Unknown scratch card.');
    const [, card] = entry;
    const first = !card.scratched;
    if (first) { card.scratched = stamp(); award(req, card, null, 'Scratch card'); }
    // prizes.amount_status "1": the cash prize is held because the wallet is over its size (the popup's wallet-full note)
    const full = card.cash && req.user.balance > Number(req.user.settings.wallet_size) * 100 ? '1' : '0';
    ok(res, { status: first ? '1' : '0', amount_status: full, prizes: { type: card.type, title1: card.label, title2: card.detail || '', amount: money((card.cash || 0) * 100), image: img(req, 'prize-' + card.type), gold: String(card.gold || 0), amount_status: full } });
  });
  // stamps and pow-wow: one stamp for each qualifying payment, rewards at the seed's counts
  function collected(u, game) { const min = Math.round(seed.campaigns[game].min_amount * 100); return C.ledgerOf(u).filter((t) => t.from === u.id && t.amount >= min && t.datetime.slice(0, 10) >= seed.campaigns[game].start).length; }
  function promo(req, game) {
    const c = seed.campaigns[game], n = collected(req.user, game);
    // the Raya stamp card has nine slots and reads one reward entry for each slot
    const slots = game === 'stamp' ? Array.from({ length: 9 }, (_, i) => c.rewards.find((r) => r.at === i + 1) || { at: i + 1, type: 'stamp', title1: `Stamp ${i + 1}`, title2: c.body }) : c.rewards;
    return { status: c.active ? '1' : '0', scratch_image: img(req, game + '-card'), count: String(n), red_count: String(Math.max(0, c.rewards[c.rewards.length - 1].at - n)), banner: img(req, game + '-banner'),
      body: c.body, heading: c.heading, url: c.url || '', rewards: slots.map((r) => ({ rtype: r.type, title1: r.title1, title2: r.title2, reward_image: img(req, game + '-' + r.type), popup: r.title1, status: n >= r.at ? '1' : '0', at: String(r.at) })) };
  }
  auth('/api/getStampPromotion', (req, res) => ok(res, promo(req, 'stamp')));
  auth('/api/getpowPromotion', (req, res) => ok(res, promo(req, 'pow')));
  auth('/api/getScratchPromotion', (req, res) => {
    // the exciting-deals pages read the campaign page and its "scratch now" button, and a prize page with the cards won
    const p = promo(req, 'scratch'), c = seed.campaigns.scratch, cards = Object.values(state.played).filter((x) => x.user === req.user.id && x.uuid4 && 'scratched' in x);
    const won = cards.filter((x) => x.scratched && x.type !== 'none').map((x) => ({ reward_name: x.label, reward_date: String(x.scratched).slice(0, 10), reward_image: img(req, 'prize-' + x.type), reward_type: x.type,
      title1: x.label, title2: x.detail || '', image: img(req, 'prize-' + x.type), uuid4: x.uuid4, scratchLeft: '0' }));
    ok(res, Object.assign(p, { campaign_info: { url: p.url || `${C.baseUrl(req)}/static/img/scratch-campaign`, btn: c.active ? '1' : '0' },
      prizes: [{ title: c.heading, description: c.body, banner: p.banner, scratch_image: p.scratch_image, scratch_text: 'Cards to scratch', count: String(cards.filter((x) => !x.scratched).length), rewards: won }] }));
  });
  function gameStatus(req, game) {
    const t = own(req, req.f.transaction_id), c = seed.campaigns[game];
    if (!t || !c.active || t.amount < Math.round(c.min_amount * 100)) return { status: '0', title1: '', title2: '', popup: '0', image: '', popup_detail: { title1: '', title2: '', image: '' } };
    const n = collected(req.user, game), r = c.rewards.find((x) => x.at === n);
    return { status: '1', title1: r ? r.title1 : `${game === 'pow' ? 'Pow' : 'Stamp'} ${n} collected`, title2: r ? r.title2 : c.body, popup: r ? '1' : '0', image: img(req, game + '-stamp'), count: String(n),
      popup_detail: { title1: r ? r.title1 : `${game === 'pow' ? 'Pow' : 'Stamp'} ${n}`, title2: r ? r.title2 : c.body, image: img(req, game + '-stamp') } };
  }
  auth('/api/stampStatus', (req, res) => ok(res, gameStatus(req, 'stamp')));
  auth('/api/powStatus', (req, res) => ok(res, gameStatus(req, 'pow')));
  auth('/api/transactionCampaignInfo', (req, res) => {
    const s = gameStatus(req, 'stamp');
    ok(res, { status: s.status, campaign_type: 'stamp', campaign_details: { popup_detail: s.popup_detail, count: s.count || '0' }, popup_detail: s.popup_detail, title1: s.title1, title2: s.title2 });
  });
  // CNY/Raya ang pao: the greeting of the latest transfer between the two users, shown once to each side
  auth(['/api/transferPopup', '/api/transferSuccess'], (req, res) => {
    const other = C.findUser(req.f.user_id);
    const t = other && C.ledgerOf(req.user).filter((x) => x.kind === 'transfer' && (x.from === other.id || x.to === other.id)).pop();
    if (!t) return ok(res, { status: '0', user_id: req.f.user_id || '', amount: '0.00', greetings: '', msg: 'No transfer found.', title: '' });
    const key = `${req.path.includes('Success') ? 'thanks' : 'popup'}:${req.f.type || ''}:${t.id}:${req.user.id}`;
    const first = !state.played[key];
    if (first) { state.played[key] = stamp(); C.save(); }
    ok(res, { status: first ? '1' : '0', user_id: other.username, amount: money(t.amount), greetings: t.greetings != null ? t.greetings : t.remark,
      // the personalised card (cnygm6) shows msg as the sender's own greeting, typed as the transfer's reference
      msg: t.greetings === 'cnygm6' ? t.reference : t.to === req.user.id ? `${other.name} sent you an ang pao` : `You sent ${other.name} an ang pao`, title: seed.campaigns.festive.title });
  });
};
