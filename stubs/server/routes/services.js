// Stand-in backend for the UChatPay app: bills, prepaid and IDD reload, charity, favourites, online shopping, e-commerce payment, events and tickets, merchants and categories, KYC forms, the older SOAP payment hosts, and the short links of the Dynamic Links host.
'use strict';
const C = require('../lib/core');
const { seed, state, ok, fail, money, cents, stamp } = C;

const img = (req, name) => (/^https?:/.test(name || '') ? name : `${C.baseUrl(req)}/static/img/${name || 'blank'}`);
// a list item readable both ways the app reads lists: flat, and JSON:API with "attributes"
const item = (id, type, attrs) => Object.assign({}, attrs, { id: String(id), type, attributes: Object.assign({ id: String(id) }, attrs) });

// ------------------------------------------------------------------ catalogue helpers
function allServices() { return seed.billers.flatMap((cat) => cat.services.map((s) => Object.assign({ cat }, s))); }
const serviceByCode = (code) => allServices().find((s) => s.code === String(code) || String(s.id) === String(code)) || null;
function serviceView(s, req) {
  return { id: s.id, code: s.code, services_name: s.name, name: s.name, description: s.description || '', image: img(req, s.image), example_image: img(req, s.example_image || s.image),
    is_active: s.is_active == null ? 1 : s.is_active, is_check_account: s.is_check_account ? 1 : 0, is_int: s.is_int ? 1 : 0, is_int_account: s.is_int ? 1 : 0,
    min_amount: String(s.min_amount || 1), allow_amount: (s.allow_amount || []).map(String), extra_service_data: s.extra_service_data || [],
    howto: s.howto || seed.texts.howto, about: s.about || seed.texts.about, terms: s.terms || seed.texts.terms, cat_name: s.cat.category_name, have_detail: 1 };
}
// a bill account is valid when its digits fit the service's length; its holder name is decided by the number
function checkAccount(s, account) {
  const d = C.digits(account);
  const [min, max] = s.account_length || [6, 16];
  if (d.length < min || d.length > max) return null;
  const names = seed.account_holder_names;
  return names[C.hashInt(s.code + ':' + d) % names.length];
}

// distance from the sent position to each merchant, nearest first
function merchantsNear(req, filter) {
  const lat = Number(req.f.lat), lng = Number(req.f.lng), here = Number.isFinite(lat) && Number.isFinite(lng) && (lat || lng) ? { lat, lng } : null;
  return seed.merchants.filter(filter || (() => true)).map((m) => {
    const km = here ? C.haversineKm(here, m) : 0;
    return { m, km };
  }).sort((a, b) => a.km - b.km).map(({ m, km }) => item(m.id, 'merchants', merchantAttrs(m, req, km)));
}
function merchantAttrs(m, req, km) {
  const reviews = state.reviews.filter((r) => r.company_id === String(m.id));
  const rating = reviews.length ? (reviews.reduce((s, r) => s + r.rating, 0) + m.rating * 5) / (reviews.length + 5) : m.rating;
  return { trading_name: m.trading_name, name: m.trading_name, image: img(req, m.image), background_image: img(req, m.image + '-bg'), description: m.description, rating: rating.toFixed(1),
    phone_number: m.phone_number, lat: String(m.lat), lng: String(m.lng), address: m.address, km: (km || 0).toFixed(2), disable: '0', category_id: String(m.category_id),
    shahriah_category: m.shahriah_category || '0', website_url: m.website_url || '', company_reference: m.company_reference, qr_code_acc_no: `2,${m.company_reference},${m.outlet_id || ''}` };
}

module.exports = function (app, { open, auth, wallet }) {
  const pay = (req, { amount, kind = 'payment', group, description, reference = '', details = {}, counterpart = {}, extra = {} }) => {
    const t = C.post({ from: req.user, amount, kind, group, description, reference, details, counterpart });
    return { t, r: wallet.receipt(req.user, t, extra) };
  };

  // ---------------------------------------------------------------- bills and reload
  auth('/api/partner/billing/list-billing', (req, res) => {
    const type = req.f.type === 'mobile' ? ['mobile'] : ['bill'];
    const view = (c) => c.services.map((s) => Object.assign(serviceView(Object.assign({ cat: c }, s), req), { fav_account: state.favourites.filter((f) => f.userId === req.user.id && f.service === s.code).length }));
    // the reload screen reads the international (IDD) operators from each category's extra_service_data
    const idd = req.f.type === 'mobile' ? seed.billers.filter((c) => c.type === 'idd').flatMap(view) : [];
    ok(res, seed.billers.filter((c) => type.includes(c.type)).map((c) => ({ id: c.id, category_name: c.category_name, image: img(req, c.image), type: c.type,
      services_data: view(c), extra_service_data: idd })));
  });
  auth('/api/partner/billing/check-account', (req, res) => {
    const s = serviceByCode(req.f.merchant);
    if (!s) return fail(res, 'Unknown biller.');
    const name = checkAccount(s, req.f.account_number);
    // a refused account is an error answer: the pay screens show its message under the account field (onError)
    if (!name) return fail(res, `The account number must have ${[...new Set(s.account_length || [6, 16])].join(' to ')} digits.`);
    ok(res, { success: true, name, account_number: C.digits(req.f.account_number), message: 'Account found.' });
  });
  auth('/api/partner/billing/pay', (req, res) => {
    const s = serviceByCode(req.f.merchant), amount = cents(req.f.amount);
    if (!s) return fail(res, 'Unknown biller.');
    // an international (IDD) reload buys a PIN for the user, with no account to check
    const holder = s.cat.type === 'idd' && !C.digits(req.f.account_number) ? req.user.name : checkAccount(s, req.f.account_number);
    if (!holder) return fail(res, { account_number: ['The account number is not valid for this biller.'] });
    if (!amount || amount < Math.round((s.min_amount || 1) * 100)) return fail(res, { amount: [`The minimum amount is RM${money(Math.round((s.min_amount || 1) * 100))}.`] });
    if (s.allow_amount && s.allow_amount.length && !s.allow_amount.map((a) => Math.round(Number(a) * 100)).includes(amount)) return fail(res, { amount: ['Choose one of the listed amounts.'] });
    const group = s.cat.type === 'bill' ? 'bill_payment' : 'prepaid_payment';
    const acc = C.digits(req.f.account_number);
    const { t, r } = pay(req, { amount, group, description: `${s.name} ${acc}`, reference: acc,
      details: { bill_number: acc, account_number: acc, phone_number: s.cat.type === 'bill' ? '' : acc, agency: s.name, merchant_name: s.name, order_number: 'B' + C.nextId() },
      counterpart: { account_holder: s.name, account_number: s.code } });
    t.service = s.code; t.account = acc; t.holder = holder; C.save();
    const known = state.favourites.some((f) => f.userId === req.user.id && f.service === s.code && f.account === acc);
    ok(res, { transaction: Object.assign(r, { id: Number(t.id), fav_product_id: t.id, can_add_favorite: known || !acc ? 0 : 1, company_reference: s.name, account_holder: holder, account_number: acc, services_name: s.name }) });
  });
  // the older bill and reload screens (transaction PIN/TAC, fixed order ids from the SOAP host)
  auth(['/api/pbp/pv', '/api/pmr/pv'], (req, res) => {
    const f = req.f, bill = req.path.includes('pbp');
    if (f.tac) C.requireTac(req.user.phone, f.tac);
    const amount = cents(bill ? f.pba : f.pma), agency = bill ? f.pbagency : f.pmagency, acc = C.digits(bill ? f.pbrc : f.pmpn);
    if (!amount) return fail(res, { amount: ['The amount must be more than 0.00.'] });
    const { t, r } = pay(req, { amount, group: bill ? 'bill_payment' : 'prepaid_payment', description: `${agency} ${acc}`, reference: acc,
      details: { order_number: (bill ? f.pboi : f.pmoi) || '', bill_number: bill ? acc : '', phone_number: bill ? '' : acc, agency: agency || '' }, counterpart: { account_holder: agency || '' } });
    ok(res, C.resource(t.id, 'payments', r));
  });

  // ---------------------------------------------------------------- favourites
  const favCat = (cat) => (cat === 'prepaid_payment' ? ['mobile', 'idd'] : ['bill']);
  const favAccount = (f, req) => { const s = serviceByCode(f.service); return Object.assign(serviceView(s, req), { id: Number(f.id), account_holder_name: f.name, account_holder_number: f.account, code: s.code }); };
  auth('/api/favorite/create', (req, res) => {
    const t = C.txnById(req.f.id);
    if (!t || t.from !== req.user.id || !t.service) return fail(res, 'Only a paid bill can be saved as a favourite.');
    let fav = state.favourites.find((x) => x.userId === req.user.id && x.service === t.service && x.account === t.account);
    if (!fav) { fav = { id: String(C.nextId()), userId: req.user.id, category: serviceByCode(t.service).cat.type, service: t.service, account: t.account, name: t.holder }; state.favourites.push(fav); C.save(); }
    ok(res, { success: true, favorite: { id: fav.id, name: fav.name, account_number: fav.account, code: fav.service } });
  });
  auth('/api/favorite/delete/:cat', (req, res) => {
    const cats = favCat(req.params.cat), id = String(req.f.id || '');
    const before = state.favourites.length;
    state.favourites = state.favourites.filter((x) => !(x.userId === req.user.id && cats.includes(x.category) && (!id || x.service === id || String(serviceByCode(x.service).id) === id || String(serviceByCode(x.service).cat.id) === id)));
    C.save();
    ok(res, { success: before !== state.favourites.length, deleted: before - state.favourites.length });
  });
  auth('/api/favorite/delete', (req, res) => {
    const before = state.favourites.length;
    state.favourites = state.favourites.filter((x) => !(x.userId === req.user.id && x.id === String(req.f.id)));
    C.save();
    ok(res, { success: before !== state.favourites.length });
  });
  auth('/api/favorite/:cat(bill_payment|prepaid_payment)/all', (req, res) => {
    const mine = state.favourites.filter((x) => x.userId === req.user.id && favCat(req.params.cat).includes(x.category));
    ok(res, { success: true, data: seed.billers.filter((c) => favCat(req.params.cat).includes(c.type)).map((c) => ({ id: c.id, category_name: c.category_name, image: img(req, c.image),
      services_data: mine.filter((f) => serviceByCode(f.service).cat === c).map((f) => favAccount(f, req)) })).filter((c) => c.services_data.length) });
  });
  auth('/api/favorite/:cat(bill_payment|prepaid_payment)/:id', (req, res) => {
    const s = serviceByCode(req.params.id);
    if (!s) return fail(res, 'Unknown biller.', 404);
    const mine = state.favourites.filter((x) => x.userId === req.user.id && x.service === s.code);
    ok(res, { success: true, data: [serviceView(s, req), ...mine.map((f) => favAccount(f, req))] });
  });
  auth('/api/favorite/:cat(bill_payment|prepaid_payment)', (req, res) => {
    const mine = state.favourites.filter((x) => x.userId === req.user.id && favCat(req.params.cat).includes(x.category));
    const codes = [...new Set(mine.map((f) => f.service))];
    ok(res, { success: true, data: codes.map((c) => serviceView(serviceByCode(c), req)) });
  });

  // ---------------------------------------------------------------- charity
  auth('/api/charity/categories', (req, res) => ok(res, seed.charities.map((c) => item(c.id, 'charities', { name: c.name, trading_name: c.name, description: c.description, image: img(req, c.image), is_multiple_choice: String(c.is_multiple_choice || 0), website_url: c.website_url || '' }))));
  auth('/api/charity/pay', (req, res) => {
    const c = seed.charities.find((x) => x.packages.some((p) => String(p.id) === String(req.f.id)) || String(x.id) === String(req.f.id));
    if (!c) return fail(res, 'Unknown charity package.');
    const p = c.packages.find((x) => String(x.id) === String(req.f.id));
    const amount = p && !p.open_amount && String(req.f.is_multiple_choice) !== '1' ? Math.round(p.amount * 100) : cents(req.f.amount);
    if (!amount) return fail(res, { amount: ['The amount must be more than 0.00.'] });
    const { t, r } = pay(req, { amount, group: 'charity', description: `Donation to ${c.name}`, reference: p ? p.name : '', details: { merchant_name: c.name }, counterpart: { account_holder: c.name } });
    t.charity = c.id; t.note = req.f.note || ''; C.save();
    ok(res, { status: 'Successful', transaction: Object.assign(r, { id: t.id, tax_exempted: c.tax_exempted ? 1 : 0, company_reference: c.name }), id: t.id, transaction_id: t.id, tax_exempted: c.tax_exempted ? '1' : '0', ample_popup: '0', is_pow: r.is_pow, event: r.event, reference_number: t.reference_number, amount: money(amount), created_at: t.datetime, charity_name: c.name });
  });
  auth('/api/charity/:id', (req, res) => {
    const c = seed.charities.find((x) => String(x.id) === req.params.id);
    if (!c) return fail(res, 'Unknown charity.', 404);
    ok(res, { id: String(c.id), name: c.name, image: img(req, c.image), description: c.description, is_with_note: String(c.is_with_note || 0), summary: c.summary || '', is_multiple_choice: String(c.is_multiple_choice || 0),
      details: c.packages.map((p) => ({ id: String(p.id), name: p.name, amount: money(Math.round(p.amount * 100)), description: p.description || '', items: p.items || '', is_with_note: String(c.is_with_note || 0), image: img(req, c.image) })) });
  });
  auth('/api/share-receipt', (req, res) => {
    const t = C.txnById(req.f.transaction_id);
    if (!t || t.from !== req.user.id) return fail(res, 'Transaction not found.', 404);
    const missing = ['name', 'identity_number', 'email', 'mailing_address'].filter((k) => !String(req.f[k] || '').trim());
    if (missing.length) return fail(res, Object.fromEntries(missing.map((k) => [k, [`The ${k.replace('_', ' ')} is required.`]])));
    t.taxReceipt = { name: req.f.name, identity_number: req.f.identity_number, email: req.f.email, mailing_address: req.f.mailing_address, at: stamp() }; C.save();
    C.log(`tax receipt for ${t.reference_number} to ${req.f.email}`);
    ok(res, { status: 'success', message: `The tax receipt will be sent to ${req.f.email}.` });
  });
  auth('/api/share-receipt-attachment/:id', (req, res) => {
    const t = C.txnById(req.params.id);
    if (!t || (t.from !== req.user.id && t.to !== req.user.id)) return fail(res, 'Transaction not found.', 404);
    ok(res, { status: '1', url: `${C.baseUrl(req)}/receipt/${t.id}.html` });
  });
  open('/receipt/:id.html', (req, res) => {
    const t = C.txnById(req.params.id);
    if (!t) return res.status(404).send('No such receipt');
    res.type('html').send(`<html><body style="font-family:sans-serif"><h3>Receipt ${t.reference_number}</h3><p>${t.datetime}<br>${t.description}<br>RM ${money(t.amount)}</p></body></html>`);
  });

  // ---------------------------------------------------------------- services, online shopping, e-commerce
  // grouped by category as MoreInAppCategoriesViewModel reads it: [{name, data: [{id, name, image, status, clickable, prefix, apihit}]}]
  auth('/api/get-services', (req, res) => ok(res, [...new Set(seed.services.map((s) => s.category))].map((cat) => ({ name: cat, category_name: cat,
    data: seed.services.filter((s) => s.category === cat).map((s) => ({ id: String(s.id), name: s.name, image: img(req, s.image), status: 1, clickable: 1, prefix: s.prefix, apihit: s.apihit ? 1 : 0, category_name: s.category })) }))));
  auth('/api/online-merchants', (req, res) => ok(res, seed.merchants.filter((m) => m.website_url && (!req.f.category || String(m.category_id) === String(req.f.category)))
    .map((m) => item(m.id, 'online-merchants', { trading_name: m.trading_name, description: m.description, image: img(req, m.image), website_url: m.website_url, company_reference: m.company_reference }))));
  auth('/api/partner/ecommerce/payment/complete-payment', (req, res) => {
    const o = seed.ecommerce_orders.find((x) => x.order_id === String(req.f.order_id));
    if (!o) return fail(res, 'Unknown order.', 404);
    const key = 'ecom:' + o.order_id + ':' + req.user.id;
    if (state.played[key]) return fail(res, 'This order has already been paid.');
    const m = seed.merchants.find((x) => x.company_reference === o.company_reference);
    const { t, r } = pay(req, { amount: Math.round(o.amount * 100), group: 'shopping', description: `Order ${o.order_id} at ${m ? m.trading_name : o.company_reference}`, reference: o.order_id,
      details: { order_number: o.order_id, merchant_name: m ? m.trading_name : '' }, counterpart: { account_holder: m ? m.trading_name : '' } });
    state.played[key] = t.id; C.save();
    ok(res, Object.assign(C.resource(t.id, 'payments', Object.assign(r, { success: true, company_reference: o.company_reference, title: 'Payment successful' })), { success: true }));
  });

  // ---------------------------------------------------------------- merchants and categories
  // the home grid: top-level categories (their sub-categories come from /api/category/sub-category/:id)
  auth('/api/get-category', (req, res) => ok(res, seed.categories.filter((c) => !c.parent_id).map((c) => item(c.id, 'categories', { name: c.name, image: img(req, c.image), background_image: img(req, c.image + '-bg'), skip_sub_category: String(c.skip_sub_category || 0) }))));
  auth('/api/category/sub-category/:id', (req, res) => {
    const subs = seed.categories.filter((c) => String(c.parent_id) === req.params.id);
    ok(res, subs.map((c) => item(c.id, 'categories', { name: c.name, image: img(req, c.image), background_image: img(req, c.image + '-bg'), skip_sub_category: '1' })));
  });
  const inCategory = (req) => (m) => !req.f.category_id || String(m.category_id) === String(req.f.category_id) || seed.categories.some((c) => String(c.id) === String(m.category_id) && String(c.parent_id) === String(req.f.category_id));
  auth(['/api/category/merchant', '/api/category/skip-sub-category/merchant'], (req, res) => ok(res, merchantsNear(req, inCategory(req))));
  auth(['/api/category/merchant-whats-new', '/api/merchant-whats-new'], (req, res) => ok(res, merchantsNear(req, inCategory(req)).sort((a, b) => Number(b.id) - Number(a.id)).slice(0, 10)));
  auth('/api/merchant-nearby', (req, res) => ok(res, merchantsNear(req).filter((x) => Number(x.km) <= seed.nearby_km || !req.f.lat)));
  auth('/api/merchant-deals', (req, res) => {
    const m = seed.merchants.find((x) => String(x.id) === String(req.f.company_id));
    if (!m) return fail(res, 'Unknown merchant.', 404);
    const lat = Number(req.f.lat), lng = Number(req.f.lng);
    const km = Number.isFinite(lat) && Number.isFinite(lng) && (lat || lng) ? C.haversineKm({ lat, lng }, m) : 0;
    // the details screen and its deals/menu/review pages read data.company, reviews, image_gallery, outlet, deals, more_company, menu_gallery
    const a = merchantAttrs(m, req, km), cat = seed.categories.find((c) => c.id === m.category_id) || {}, parent = seed.categories.find((c) => c.id === cat.parent_id);
    ok(res, { company: { id: String(m.id), name: a.trading_name, rating: a.rating, category_name: cat.name || '', image: a.image, category_image: img(req, cat.image),
        website_url: a.website_url, facebook_url: m.facebook_url || '', instagram_url: m.instagram_url || '', contact_number: a.phone_number,
        tags: [cat.name, parent && parent.name, m.shahriah_category === '1' ? 'Halal' : ''].filter(Boolean).join(','), description: a.description },
      outlet: [{ lat: a.lat, long: a.lng, address: a.address, contact_number: a.phone_number, outlet_business_hour: m.hours || [] }],
      deals: (m.deals || []).map((d, i) => ({ id: String(m.id * 100 + i), title: d.title, description: d.description, price: money(Math.round((d.price || 0) * 100)), discount: String(d.discount || 0), image: img(req, `${m.image}-deal${i}`) })),
      more_company: merchantsNear(req, (x) => x.id !== m.id && inCategory({ f: { category_id: m.category_id } })(x)).map((x) => ({ id: x.id, name: x.name, address: x.address, km: x.km })),
      menu_gallery: (m.menu || []).map((x, i) => ({ id: i + 1, name: x, image: img(req, `${m.image}-menu${i}`) })),
      image_gallery: [1, 2, 3].map((i) => ({ image: img(req, `${m.image}-gallery${i}`) })),
      reviews: state.reviews.filter((r) => r.company_id === String(m.id)).reverse().map((r) => ({ uchat_name: r.uchat_name, message: r.message, rating: String(r.rating), datetime: r.datetime, images: r.images })) });
  });
  auth('/api/review/create', (req, res) => {
    const m = seed.merchants.find((x) => String(x.id) === String(req.f.company_id));
    const rating = Number(req.f.rating);
    if (!m) return fail(res, 'Unknown merchant.', 404);
    if (!(rating >= 1 && rating <= 5)) return fail(res, { rating: ['The rating must be between 1 and 5.'] });
    let images = [];
    try { images = req.f.images ? [].concat(JSON.parse(req.f.images)) : []; } catch (e) { images = [String(req.f.images)]; }
    state.reviews.push({ company_id: String(m.id), uchat_name: req.user.name, user: req.user.id, message: String(req.f.message || ''), rating, datetime: stamp(), images });
    C.save();
    ok(res, { message: 'Thank you for your review.', rating: merchantAttrs(m, req, 0).rating });
  });
  auth('/api/send-notification-to-sales-join-as-merchant', (req, res) => {
    const u = req.user;
    const already = u.merchant_join_requested;
    u.merchant_join_requested = already || stamp(); C.save();
    C.log(`${u.username} asks to join as a merchant`);
    res.json({ status: 'success', message: already ? 'Your request was already sent; our sales team will contact you.' : 'Our sales team will contact you.',
      data: { status: 'success', message: 'Request sent', username: u.username, uchat_name: u.name, secure_image: C.secureImageUrl(u, req), balance_gold_coins: String(u.gold), balance_silver_coins: String(u.silver), floating_balance: '0.00' } });
  });

  // ---------------------------------------------------------------- events and tickets
  const event = (id) => seed.events.find((e) => String(e.id) === String(id)) || null;
  const zoneOf = (e, id) => e && e.zones.find((z) => String(z.id) === String(id));
  const optionOf = (z, id) => z && z.options.find((o) => String(o.id) === String(id));
  const disc = (code) => seed.discount_codes.find((d) => d.code.toLowerCase() === String(code || '').trim().toLowerCase());
  auth('/api/events', (req, res) => ok(res, seed.events.map((e) => ({ id: String(e.id), name: e.name, url: img(req, e.image), short_description: e.short_description, shot_description: e.short_description }))));
  auth('/api/event-details', (req, res) => {
    const e = event(req.f.event_id);
    if (!e) return fail(res, 'Unknown event.', 404);
    ok(res, { id: String(e.id), name: e.name, description: e.description, shot_description: e.short_description, url: img(req, e.image), images: [1, 2, 3].map((i) => ({ id: String(i), url: img(req, `${e.image}-${i}`) })), venue: e.venue });
  });
  auth('/api/event-zones', (req, res) => {
    const e = event(req.f.event_id);
    if (!e) return fail(res, 'Unknown event.', 404);
    // a zone shows its first option's price and offer flags, and whether a discount code can be typed
    ok(res, e.zones.map((z) => { const o = optionView(z.options[0]);
      return { id: String(z.id), name: z.name, shot_description: z.description, description: z.description, image: img(req, `${e.image}-zone${z.id}`),
        early_bird: o.early_bird, pc: o.pc, prices: o.prices, discount_code: seed.discount_codes.length ? '1' : '0' }; }));
  });
  const optionView = (o) => ({ id: String(o.id), name: o.name, pass_type: o.pass_type, description: o.description || '', early_bird: o.early_bird ? '1' : '0', pc: o.pc ? '1' : '0',
    prices: { adults_fee: money(o.adult * 100), adults_discounted_fee: money(o.adult_discounted * 100 || o.adult * 100), kids_fee: money(o.kid * 100), kids_discounted_fee: money(o.kid_discounted * 100 || o.kid * 100) },
    dates: o.dates.map((d) => ({ date: d })) });
  auth('/api/event-date-options', (req, res) => {
    const z = zoneOf(event(req.f.event_id), req.f.zone_id);
    if (!z) return fail(res, 'Unknown zone.', 404);
    ok(res, z.options.map(optionView));
  });
  auth('/api/event-code-validate', (req, res) => {
    const d = disc(req.f.discount_code), a = cents(req.f.adult_fee) || 0, k = cents(req.f.kid_fee) || 0;
    if (!d) return ok(res, { status: '0', message: 'The discount code is not valid.', discount_code: req.f.discount_code || '' });
    const off = (c) => money(Math.max(0, Math.round(c * (100 - d.percent) / 100)));
    ok(res, { status: '1', message: 'success', discount_code: d.code, adult_discounted_fee: off(a), adults_discounted_fee: off(a), kid_discounted_fee: off(k), kids_discounted_fee: off(k) });
  });
  auth('/api/event-referral-validate', (req, res) => {
    const u = C.findUser(req.f.uchat_id);
    if (!u) return ok(res, { status: '0', message: 'This UChat ID does not exist.' });
    if (u === req.user) return ok(res, { status: '0', message: 'You cannot refer yourself.' });
    ok(res, { status: '1', message: 'success', uchat_name: u.name });
  });
  // totals come from the option's prices, the ticket counts and the discount code; the sent amount must agree
  function priceTicket(req) {
    const f = req.f, e = event(f.event_id), z = zoneOf(e, f.event_zone_id), o = optionOf(z, f.event_date_id);
    if (!o) throw { message: 'Choose an event, a zone and a date.' };
    const na = Math.max(0, parseInt(f.num_of_adult_tickets, 10) || 0), nk = Math.max(0, parseInt(f.num_of_kid_tickets, 10) || 0);
    if (na + nk < 1) throw { message: { num_of_adult_tickets: ['Choose at least one ticket.'] } };
    const d = disc(f.discount_code), pct = d ? d.percent : 0;
    // a code takes its percent off the full fee, as the zone screens have it checked against adults_fee; without one the early-bird price stands
    const ap = Math.round((d ? o.adult : o.adult_discounted || o.adult) * 100 * (100 - pct) / 100), kp = Math.round((d ? o.kid : o.kid_discounted || o.kid) * 100 * (100 - pct) / 100);
    const total = ap * na + kp * nk;
    if (f.amount && Math.abs(cents(f.amount) - total) > 1) throw { message: `The amount should be RM${money(total)}.` };
    const referrer = f.referral_id ? C.findUser(f.referral_id) : null;
    return { e, z, o, na, nk, ap, kp, total, referrer };
  }
  // a ticket's group: the event's paid tickets bought with its holder's UChat ID as referral (five make a full group, which its holder shouts)
  function ticketView(tk, req) {
    const e = event(tk.event_id), z = zoneOf(e, tk.zone_id), o = optionOf(z, tk.option_id), png = require('../lib/png');
    const holder = (C.userById(tk.userId) || {}).username;
    const group = state.tickets.filter((x) => x.status_id === '257' && x.event_id === tk.event_id && x.referrer && x.referrer === holder).slice(0, 5).map((x) => C.userById(x.userId));
    return Object.assign({}, tk.view, { status_id: tk.status_id, event_name: e.name, zone: { id: String(z.id), name: z.name }, event_option: Object.assign(optionView(o), { dates: o.dates.map((d) => ({ date: d })) }),
      qr_code: png.tile('ticket-' + tk.view.reference_number).toString('base64'), referrals: group.map((u) => ({ referral_id: u.username, uchat_name: u.name, pic_profile: png.tile('user-' + u.username).toString('base64') })),
      slot: tk.slot || {}, shouter: group.length ? '1' : '' });
  }
  function newTicket(req, p, extra) {
    const tk = { id: String(C.nextId()), userId: req.user.id, event_id: p.e.id, zone_id: p.z.id, option_id: p.o.id, referrer: p.referrer ? p.referrer.username : '', status_id: '257',
      view: { amount: money(p.total), num_of_adult_tickets: String(p.na), num_of_kid_tickets: String(p.nk), adults_pax_price: money(p.ap), kids_pax_price: money(p.kp),
        event_zone_id: String(p.z.id), created_date: stamp().slice(0, 10), created_time: stamp().slice(11), pass_type: p.o.pass_type, referral_id: p.referrer ? p.referrer.username : '' } };
    Object.assign(tk, extra);
    state.tickets.push(tk); C.save();
    return tk;
  }
  auth('/api/purchase-tickets', (req, res) => {
    const p = priceTicket(req);
    const t = C.post({ from: req.user, amount: p.total, kind: 'ticket', description: p.e.name, reference: `${p.z.name} ${p.o.name}`, details: { event_name: p.e.name }, counterpart: { account_holder: p.e.organiser } });
    const tk = newTicket(req, p, { txn: t.id });
    Object.assign(tk.view, { transaction_id: t.id, reference_number: t.reference_number });
    C.save();
    ok(res, Object.assign(ticketView(tk, req), wallet.campaignFlags(p.total, 'ticket'), { available_balance: money(req.user.balance) }));
  });
  auth('/api/purchase-tickets-pg', (req, res) => {
    const p = priceTicket(req);
    const o = wallet.newOrder(req.user, 'ticket', p.total, { reference: p.e.name });
    const tk = newTicket(req, p, { order_id: o.id, status_id: '256' });
    Object.assign(tk.view, { transaction_id: o.id, reference_number: o.id });
    C.save();
    ok(res, { transaction_id: o.id, reference_number: o.id, amount: money(p.total), user_id: req.user.id, account_number: req.user.account_number, email: req.user.email, mobile_number: req.user.phone });
  });
  auth('/api/purchase-tickets-pg-status', (req, res) => {
    const tk = state.tickets.find((x) => x.order_id === String(req.f.transaction_id) && x.userId === req.user.id);
    if (!tk) return fail(res, 'Ticket order not found.', 404);
    ok(res, ticketView(tk, req));
  });
  auth('/api/event-history', (req, res) => ok(res, state.tickets.filter((x) => x.userId === req.user.id && x.status_id === '257').reverse().map((x) => ticketView(x, req))));
  // the photo slots repeat each day at their times: a slot's id is its day and schedule id ("2030-06-01-1"); uchat_id is whoever booked it
  const instaSlot = (req, s, day) => { const id = `${day}-${s.id}`, by = C.userById(state.instaSlots[id]);
    return { id, datetime: `${day} ${s.time}`, name: s.name, image_url: img(req, s.image), uchat_id: by ? by.username : '', available: by ? '0' : '1',
      artists: s.artists.map((a, i) => ({ id: String(i + 1), name: a, image_url: img(req, `artist-${a}`) })) }; };
  auth('/api/insta-babe-slot', (req, res) => ok(res, seed.insta_slots.map((s) => instaSlot(req, s, String(req.f.date || stamp()).slice(0, 10)))));
  auth('/api/book-insta-babe-slot', (req, res) => {
    const [, day, sid] = /^(.+)-(\d+)$/.exec(req.f.insta_babe_id || '') || [];
    const s = seed.insta_slots.find((x) => String(x.id) === sid), id = `${day}-${sid}`;
    if (!s) return fail(res, 'Unknown slot.', 404);
    if (!state.tickets.some((x) => x.userId === req.user.id && x.status_id === '257')) return fail(res, 'A ticket is needed to book a photo slot.');
    if (state.instaSlots[id] && state.instaSlots[id] !== req.user.id) return ok(res, { success: '0', message: 'This slot is already taken.' });
    state.instaSlots[id] = req.user.id;
    const tk = state.tickets.filter((x) => x.userId === req.user.id && x.status_id === '257').pop();
    tk.slot = instaSlot(req, s, day);
    C.save();
    ok(res, { success: '1', message: 'Your photo slot is booked.', slot: tk.slot });
  });

  // ---------------------------------------------------------------- KYC: applicant forms, upgrade
  const formKeys = {
    '/api/iapplicant/pd': 'personal_details', '/api/iapplicant/cd': 'contacts', '/api/iapplicant/adrd': 'addresses', '/api/iapplicant/ed': 'employment',
    '/api/iapplicant/ad': 'attachments', '/api/iapplicant/disclaimer': 'disclaimer',
    '/api/capplicant/cd': 'company_details', '/api/capplicant/ccd': 'company_contacts', '/api/capplicant/cadrd': 'company_addresses', '/api/capplicant/ced': 'company_employment',
    '/api/capplicant/caed': 'company_attachments', '/api/capplicant/cacd': 'company_attachments2', '/api/capplicant/disclaimer': 'disclaimer',
  };
  auth(Object.keys(formKeys), (req, res) => {
    const u = req.user, key = formKeys[req.path.replace(/\/$/, '')];
    if (req.f.tac) C.requireTac(req.f.pn || req.f.cnmn || req.f.ccnmn || u.phone, req.f.tac);
    const fields = Object.assign({}, req.f); delete fields.sk; delete fields.tac;
    for (const file of req.files || []) fields[file.fieldname] = { name: file.originalname, size: file.size };
    u.applicant[key] = Object.assign(u.applicant[key] || {}, fields, { updated_at: stamp() });
    u.applicant.type = req.path.includes('capplicant') ? 'company' : 'individual';
    if (key === 'disclaimer') { u.redirect_page_id = '3'; u.upgrade_status_id = '2'; }
    else if (u.redirect_page_id === '0') u.redirect_page_id = u.applicant.type === 'company' ? '2' : '1';
    C.save();
    ok(res, { message: 'Saved.', step: key, redirect_page_id: u.redirect_page_id });
  });
  auth(['/api/applicant', '/api/applicant/cd'], (req, res) => {
    const a = req.user.applicant, pd = a.personal_details || {};
    ok(res, C.resource(req.user.id, 'applicants', { type: a.type || '', personal_details: {
      full_name: pd.udfn || req.user.name, salutation_id: pd.udsi || '', salutation: '', identification_type_id: pd.udti || '', identification: pd.udiv || '', nationality: pd.udni || req.user.nationality_id,
      dob: pd.udd || '', gender: pd.udgi || '', passport: pd.udp || '', residence_status: pd.udrsi || '' },
      contacts: Object.assign({ contact_type: 'Mobile', phone_number: req.user.phone }, a.contacts || {}), addresses: a.addresses || {}, employment: a.employment || {}, attachments: a.attachments || {},
      company: { details: a.company_details || {}, contacts: a.company_contacts || {}, addresses: a.company_addresses || {} } }));
  });
  // upgrade to premium with an identity document: kept with the user and reflected in /api/user and /api/account/dt
  auth('/api/iapplicant/up', (req, res) => {
    const u = req.user, f = req.f;
    const doc = (req.files || [])[0];
    if (!doc && !f.file) return fail(res, { file: ['The identity document picture is required.'] });
    if (!String(f.udiv || '').trim()) return fail(res, { udiv: ['The identity number is required.'] });
    u.applicant.upgrade = { full_name: f.udfn || u.name, id_type: f.udti || '', id_number: f.udiv, passport: f.udp || '', user_type: f.user_type || '', document: doc ? doc.originalname : 'inline', at: stamp() };
    u.account_group_type = 'Premium'; u.upgrade_status_id = '4'; C.save();
    // data.type names what the user now is, an applicant (the upgrade screens show their 'in process' answer on "Applicant")
    ok(res, { type: 'Applicant', transaction_pin_confirm: 'Yes', message: 'Your account is now Premium.', upgrade_status_id: u.upgrade_status_id });
  });

  // ---------------------------------------------------------------- older SOAP payment hosts (fixed IPs in the old screens)
  app.post(/\.asmx$/i, require('express').text({ type: () => true, limit: '1mb' }), (req, res) => {
    const body = typeof req.body === 'string' ? req.body : '';
    const m = /<(?:\w+:)?Body[^>]*>\s*<(?:(\w+):)?(\w+)([^>]*?)(?:\/>|>([\s\S]*?)<\/(?:\w+:)?\2>)/i.exec(body); // a call without arguments is one empty element
    const method = m ? m[2] : 'Unknown', ns = (/xmlns(?::\w+)?="([^"]+)"/.exec(m ? m[3] : '') || [])[1] || 'http://tempuri.org/';
    const arg = (name) => ((new RegExp(`<(?:\\w+:)?${name}[^>]*>([^<]*)<`, 'i')).exec((m && m[4]) || '') || [])[1] || '';
    let result;
    if (/^ValidateAccNo$/i.test(method)) { const s = serviceByCode(arg('AgencyCode')); result = String(s ? !!checkAccount(s, arg('AccNo')) : C.digits(arg('AccNo')).length >= 6); }
    else if (/^GetOrderID/i.test(method)) result = 'OD' + C.nextId();
    else if (/^CheckAgency$/i.test(method)) result = seed.soap_bill_agencies.join(',');
    else if (/^checkMaxisBal$/i.test(method)) result = String(Number(arg('deno')) > 100); // "false": the limit isn't reached, the reload goes on
    else if (/^LockAStock$/i.test(method)) result = 'true';
    else result = 'false';
    res.type('text/xml').send(`<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body><${method}Response xmlns="${ns}"><${method}Result>${result.replace(/&/g, '&amp;').replace(/</g, '&lt;')}</${method}Result></${method}Response></soap:Body></soap:Envelope>`);
  });

  // ---------------------------------------------------------------- short links (the Dynamic Links host)
  // a long dynamic link (https://<domain>/?link=<deep link>...) gets a short one on its domain; opening it redirects to the long one
  open('/v1/shortLinks', (req, res) => {
    const long = String(req.f.longDynamicLink || ''), origin = (/^https?:\/\/[^/?#]+/.exec(long) || [])[0];
    if (!origin || !/[?&]link=/.test(long)) return fail(res, 'longDynamicLink must be a dynamic link with a link parameter.', 400);
    state.shortLinks = state.shortLinks || {};
    const suffix = 'l' + C.nextId().toString(36);
    state.shortLinks[suffix] = long;
    C.save();
    res.json({ shortLink: `${origin}/${suffix}`, previewLink: `${origin}/${suffix}?d=1`, warning: [] });
  });
  app.get('/:suffix', (req, res, next) => {
    const long = (state.shortLinks || {})[req.params.suffix];
    return long ? res.redirect(302, long) : next();
  });
};
