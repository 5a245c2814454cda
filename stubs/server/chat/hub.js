// Stand-in backend for the UChatPay app: the chat websocket hub (login, message relay, status, presence, contacts, friends, nearby, groups, profile, calls).
'use strict';
const crypto = require('crypto');
const C = require('../lib/core');
const { state } = C;

/*
 * Frames are JSON text {"code", "type", "data"}; a reply carries the type of its request, with
 * "result" "success"/"failed" (+ "message") where a request can fail. The frame types and fields
 * are the ones the app's chat.activity.WebSocket sends and reads (see the comment at its top).
 * Message bodies are encrypted by the clients and relayed as they come.
 */
const SHAKE_WINDOW_MS = 30e3, SHAKE_KM = 50, NEARBY_KM = 10, NEARBY_WINDOW_MS = 3600e3;

module.exports = function (wss) {
  const sockets = new Map();   // userId -> Set of sockets
  const lastOnline = {};       // userId -> time of going offline
  const watchers = new Map();  // userId -> Set of userIds watching its presence
  const calls = {};            // userId -> the other party of a running call
  const messages = new Map();  // msgID -> { from, to, private } for status frames
  const channels = new Map();  // push token -> the device's push connection (the Firebase stand-in's fcm frame)
  const pending = new Map();   // userId -> pushes kept until the device's push connection is there

  // a push (FCM data) for the device whose token the user's login or u2 gave
  function pushTo(u, data) {
    const ch = u && u.register_id && channels.get(u.register_id);
    if (ch && ch.readyState === 1) { ch.send(frame('0', 'fcm', data)); return true; }
    if (u) pending.set(u.id, (pending.get(u.id) || []).concat([data]).slice(-100));
    return false;
  }

  const frame = (code, type, data) => JSON.stringify({ code, type, data });
  function sendTo(userId, code, type, data, queue = true) {
    const set = sockets.get(String(userId));
    if (set && set.size) { for (const ws of set) ws.send(frame(code, type, data)); return true; }
    if (queue) {
      const q = (state.offline[userId] = state.offline[userId] || []);
      q.push(frame(code, type, data));
      if (q.length > 500) q.splice(0, q.length - 500);
      C.save();
      // a message (private or group) to a user with no open websocket also goes to the phone's push connection, as the backend's push does
      if (type === 'm1') pushTo(C.userById(String(userId)), { type, from: data.from, msgID: data.msgID });
    }
    return false;
  }
  const online = (id) => !!(sockets.get(String(id)) || { size: 0 }).size;
  const pairKey = (a, b) => crypto.createHash('sha256').update('pair:' + [a, b].sort().join('|')).digest('hex').slice(0, 32);
  const rel = (a, b) => state.friends[a + '|' + b] || {};
  const setRel = (a, b, patch) => { state.friends[a + '|' + b] = Object.assign(rel(a, b), patch); C.save(); };
  const blocked = (by, whom) => !!rel(by, whom).blocked;

  // a user as another user sees it (the key is shared by the pair, so both ends encrypt alike)
  function userView(u, viewer) {
    const r = viewer ? rel(viewer.id, u.id) : {};
    const showProfile = u.privacy.profile !== 'none' && (u.privacy.profile !== 'contact' || rel(u.id, viewer && viewer.id).friend);
    const showStatus = u.privacy.status !== 'none' && (u.privacy.status !== 'contact' || rel(u.id, viewer && viewer.id).friend);
    const pic = showProfile ? profileBase64(u) : '';
    return {
      username: u.username, DisplayName: u.name, uchat_name: u.name, PhoneNum: u.phone, number: u.phone,
      Status: showStatus ? u.status : '', status: showStatus ? u.status : '', ProfileImg: pic, pic_profile: pic,
      alias: r.alias || '', key: viewer ? pairKey(viewer.id, u.id) : C.publicKeyFor(u.username),
      blocked: r.blocked ? '1' : '0', friend: r.friend ? '1' : '0',
    };
  }
  function profileBase64(u) {
    const f = u.profile_img && state.files[u.profile_img];
    if (!f) return '';
    try {
      const buf = require('fs').readFileSync(require('path').join(C.FILES_DIR, u.profile_img));
      return buf.length < 256 * 1024 ? buf.toString('base64') : '';
    } catch (e) { return ''; }
  }
  const byChatId = (id) => C.userByName(id) || C.userById(id) || C.userByPhone(id);

  function groupView(g) { return { groupId: g.groupId, name: g.name, description: g.description, members: g.members, key: g.key, image: g.image, by: g.by, time: g.time }; }
  function toGroup(g, type, data, except) {
    for (const m of Object.keys(g.members)) { const u = C.userByName(m); if (u && u.id !== except) sendTo(u.id, '3', type, data); }
  }

  function presence(u, isOnline) {
    if (!isOnline) lastOnline[u.id] = C.utcStamp();
    for (const w of watchers.get(u.id) || []) {
      sendTo(w, '1', 'm7', { target: u.username, status: isOnline ? '1' : '0', last_online: u.privacy.last_seen === 'none' ? '' : (lastOnline[u.id] || '') }, false);
    }
  }

  // the people near a position: nearby (f6b) among users who share their position, shake (f6) among recent shakers
  function people(me, kind) {
    const now = Date.now();
    return C.users().filter((u) => u !== me && u.position && (kind === 'f6'
      ? u.position.shake && now - u.position.shake < SHAKE_WINDOW_MS
      : u.nearby !== 'off' && now - u.position.at < NEARBY_WINDOW_MS))
      .map((u) => ({ u, km: C.haversineKm(me.position, u.position) }))
      .filter((p) => p.km <= (kind === 'f6' ? SHAKE_KM : NEARBY_KM))
      .sort((a, b) => a.km - b.km)
      .map(({ u, km }) => ({ discovery_id: u.username, username: u.username, uchat_name: u.name, distance: km < 1 ? `${Math.round(km * 1000)} m` : `${km.toFixed(1)} km`, sort_metre: String(Math.round(km * 1000)), pic_profile: profileBase64(u) }));
  }

  const handlers = {
    // ------------------------------------------------------------ session
    l1(ws, d) {
      const u = C.userByName(d.id) || C.userByPhone(d.id);
      if (!u || !C.passwordMatches(u, d.pw)) return reply(ws, '0', 'l1', { result: 'failed', message: 'Invalid user ID or password.' });
      ws.userId = u.id;
      if (!sockets.has(u.id)) sockets.set(u.id, new Set());
      sockets.get(u.id).add(ws);
      if (d.DeviceID) u.device_id = d.DeviceID;
      reply(ws, '0', 'l1', { result: 'success', username: u.username, uchat_name: u.name, time: C.utcStamp() });
      const waiting = state.offline[u.id] || [];
      delete state.offline[u.id];
      C.save();
      for (const f of waiting) ws.send(f);
      presence(u, true);
      C.log(`websocket login ${u.username}${waiting.length ? `, ${waiting.length} waiting frames delivered` : ''}`);
    },
    r21(ws, d) {
      const phone = String(d.CountryCode === 'MY' && !/^60/.test(C.digits(d.PhoneNum)) ? '60' + C.digits(d.PhoneNum).replace(/^0/, '') : d.PhoneNum);
      const t = state.tacs[C.digits(phone)] || state.tacs[C.digits(d.PhoneNum)];
      const good = t && t.exp > Date.now() && t.code === String(d.code);
      reply(ws, '0', 'r21', good ? { result: 'success' } : { result: 'failed', message: 'The verification code is wrong or has expired.' });
    },
    t1(ws) { reply(ws, '0', 't1', { time: C.utcStamp() }); },
    // the resource catalogue (sticker, theme and wallpaper packs) as resourceTable rows
    res(ws) { reply(ws, '4', 'res', { resources: require('./resources').rows() }); },
    // the device's push connection: the token it was given; pushes kept for its users follow
    fcm(ws, d) {
      ws.pushToken = String(d.token || '');
      channels.set(ws.pushToken, ws);
      for (const u of C.users().filter((x) => x.register_id === ws.pushToken)) {
        const q = pending.get(u.id) || [];
        pending.delete(u.id);
        q.forEach((data) => pushTo(u, data));
      }
    },

    // ------------------------------------------------------------ messages
    m1(ws, d, me) {
      const group = d.private === 'group';
      const out = { from: me.username, to: d.to, msgID: d.msgID, body: d.body, type: d.type, private: group ? 'group' : 'private', time: d.time || C.utcStamp(), link: d.link || '' };
      if (group) {
        const g = state.groups[d.to];
        if (!g || !g.members[me.username]) return reply(ws, '1', 'm0', { msgID: d.msgID, result: 'failed', message: 'You are not a member of this group.' });
        messages.set(d.msgID, { from: me.id, to: d.to, group: true });
        toGroup(g, 'm1', out, me.id);
      } else {
        const to = byChatId(d.to);
        if (!to) return reply(ws, '1', 'm0', { msgID: d.msgID, result: 'failed', message: 'Unknown receiver.' });
        messages.set(d.msgID, { from: me.id, to: to.id, group: false });
        if (!blocked(to.id, me.id)) sendTo(to.id, '1', 'm1', Object.assign(out, { to: to.username }));
      }
      reply(ws, '1', 'm0', { msgID: d.msgID, result: 'success' });
    },
    m2(ws, d, me) {
      const m = messages.get(d.msgID);
      if (d.status === '3') {   // deleted for everyone: to the other side(s)
        if (m && m.group) toGroup(state.groups[m.to] || { members: {} }, 'm2', { from: me.username, msgID: d.msgID, status: '3', target: m.to }, me.id);
        else { const to = m ? C.userById(m.from === me.id ? m.to : m.from) : byChatId(d.target); if (to) sendTo(to.id, '1', 'm2', { from: me.username, msgID: d.msgID, status: '3', target: me.username }); }
        return;
      }
      const author = m ? C.userById(m.from) : byChatId(d.target);
      if (author && author.id !== me.id && (d.status !== '2' || me.privacy.read_receipt !== 'none')) {
        sendTo(author.id, '1', 'm2', { from: me.username, msgID: d.msgID, status: d.status, target: d.target });
      }
    },
    m6(ws, d, me) {
      if (d.ConvoID == null) { presence(me, String(d.status) === '1'); return; }
      const isPrivate = String(d.isPrivate) === 'true';
      const out = { Sender: me.username, isPrivate: String(isPrivate), ConvoID: isPrivate ? me.username : d.ConvoID, status: String(d.status) };
      if (isPrivate) { const to = byChatId(d.ConvoID); if (to) sendTo(to.id, '1', 'm6', out, false); }
      else if (state.groups[d.ConvoID]) for (const m of Object.keys(state.groups[d.ConvoID].members)) { const u = C.userByName(m); if (u && u !== me) sendTo(u.id, '1', 'm6', out, false); }
    },
    m7(ws, d, me) {
      const u = byChatId(d.target);
      if (!u) return;
      if (!watchers.has(u.id)) watchers.set(u.id, new Set());
      watchers.get(u.id).add(me.id);
      reply(ws, '1', 'm7', { target: u.username, status: online(u.id) ? '1' : '0', last_online: u.privacy.last_seen === 'none' ? '' : (lastOnline[u.id] || '') });
    },
    m8(ws, d, me) { const u = byChatId(d.target); if (u && watchers.has(u.id)) watchers.get(u.id).delete(me.id); },
    m11(ws, d, me) {
      const to = byChatId(d.to || d.target);
      if (!to) return;
      const out = { request: d.request, caller: me.username, video: d.video === true || d.video === 'true', time: d.time || C.utcStamp(), payload: d.payload || '' };
      if (d.request === 'offer' && !calls[me.id]) {
        if (!online(to.id) || (calls[to.id] && calls[to.id] !== me.id)) {
          reply(ws, '1', 'm11', Object.assign({}, out, { request: 'busy', caller: to.username }));
          if (!online(to.id)) sendTo(to.id, '1', 'm11', Object.assign({}, out, { request: 'missed' }));
          return;
        }
        calls[me.id] = to.id; calls[to.id] = me.id;
      }
      if (['cancel', 'busy', 'missed', 'end', 'hangup'].includes(d.request)) { delete calls[me.id]; delete calls[to.id]; }
      sendTo(to.id, '1', 'm11', out, d.request === 'missed');
    },
    m12(ws, d, me) { const to = byChatId(d.to); if (to && !blocked(to.id, me.id)) sendTo(to.id, '1', 'm12', { from: me.username, uchat_name: me.name, msg: d.msg, method: d.method }); },

    // ------------------------------------------------------------ contacts and friends
    f0a(ws, d, me) {
      const list = Array.isArray(d.contacts) ? d.contacts : Object.keys(d.contacts || {});
      const found = new Map();
      for (const phone of list) { const u = C.userByPhone(phone); if (u && u !== me) { found.set(u.id, u); setRel(me.id, u.id, { contact: true, friend: true }); } } // a number in my phone book is my contact, as one added by id (f1)
      reply(ws, '2', 'f0a', { result: 'success', matched: String(found.size) });
      reply(ws, '2', 'f0c', { contacts: [...found.values()].map((u) => userView(u, me)) });
    },
    f1(ws, d, me) {
      const u = byChatId(d.contact);
      if (!u || u === me) return reply(ws, '2', 'f1', { result: 'failed', message: 'User not found' });
      setRel(me.id, u.id, { contact: true, friend: true });
      reply(ws, '2', 'f1', Object.assign({ result: 'success' }, userView(u, me)));
    },
    f5(ws, d, me) {
      const q = String(d.name || '').trim().toLowerCase();
      const hits = q ? C.users().filter((u) => u !== me && (u.username.toLowerCase().includes(q) || u.name.toLowerCase().includes(q) || (C.digits(q).length >= 6 && u.phone.endsWith(C.digits(q))))) : [];
      reply(ws, '2', 'f5', { contacts: hits.slice(0, 50).map((u) => userView(u, me)) });
    },
    f6(ws, d, me) { this.f6b(ws, d, me, 'f6'); },
    f6b(ws, d, me, kind = 'f6b') {
      const lat = Number(d.lat), lng = Number(d.long != null ? d.long : d.lng);
      if (!Number.isFinite(lat) || !Number.isFinite(lng)) return reply(ws, '2', kind, { id: d.id, result: 'failed', message: 'No position.', people: '[]' });
      me.position = { lat, lng, at: Date.now(), shake: kind === 'f6' ? Date.now() : (me.position && me.position.shake) || 0 };
      C.save();
      const found = people(me, kind);
      reply(ws, '2', kind, { id: d.id, people: JSON.stringify(found) });
      if (kind === 'f6') for (const p of found) { const u = C.userByName(p.username); sendTo(u.id, '2', 'f6', { id: d.id, people: JSON.stringify(people(u, 'f6')) }, false); }
    },
    inviteUser(ws, d, me) {
      C.log(`${me.username} invites ${d.mobile} to UChat`);
      C.sendSms(d.mobile, `${me.name} (${me.username}) invites you to chat on UChat.`);
      reply(ws, '2', 'inviteUser', { result: 'success', mobile: d.mobile });
    },
    friendRequest(ws, d, me) {
      const u = byChatId(d.target);
      if (!u) return reply(ws, '2', 'friendRequest', { result: 'failed', message: 'User not found' });
      if (rel(u.id, me.id).blockFuture || blocked(u.id, me.id)) return;
      setRel(me.id, u.id, { requested: true });
      sendTo(u.id, '2', 'friendRequest', Object.assign({ value: d.value || '' }, userView(me, u)));
    },
    friendResponse(ws, d, me) { this.friendEntry(ws, d, me, 'friendResponse'); },
    friendEntry(ws, d, me, type = 'friendEntry') {
      const u = byChatId(d.target);
      if (!u) return;
      setRel(me.id, u.id, { friend: true, contact: true, requested: false });
      setRel(u.id, me.id, { friend: true, contact: true, requested: false });
      reply(ws, '2', type, userView(u, me));
      sendTo(u.id, '2', type, userView(me, u));
    },
    friendReject(ws, d, me) { const u = byChatId(d.target); if (u) { setRel(u.id, me.id, { requested: false }); sendTo(u.id, '2', 'friendReject', { username: me.username }); } },
    friendBlock(ws, d, me) { const u = byChatId(d.target); if (u) { setRel(me.id, u.id, { blocked: true }); reply(ws, '2', 'friendBlock', { username: u.username, blocked: '1' }); } },
    friendBlockFutureRequest(ws, d, me) { const u = byChatId(d.target); if (u) { setRel(me.id, u.id, { blockFuture: true }); reply(ws, '2', 'friendBlockFutureRequest', { username: u.username }); } },
    friendUnBlock(ws, d, me) { const u = byChatId(d.target); if (u) { setRel(me.id, u.id, { blocked: false, blockFuture: false }); reply(ws, '2', 'friendUnBlock', { username: u.username, blocked: '0' }); } },
    friendEncryption(ws, d, me) { const u = byChatId(d.target); if (u) reply(ws, '2', 'friendEncryption', Object.assign({ target: u.username }, userView(u, me))); },
    friendAll(ws, d, me) { reply(ws, '2', 'friendAll', { contacts: C.users().filter((u) => rel(me.id, u.id).friend).map((u) => userView(u, me)) }); },
    friendFindFromUchatID(ws, d, me) {
      const ids = String(d.target || '').split(',').map((s) => s.trim()).filter(Boolean);
      reply(ws, '2', 'friendFindFromUchatID', { contacts: ids.map(byChatId).filter(Boolean).map((u) => userView(u, me)) });
    },
    friendSetAlias(ws, d, me) { const u = byChatId(d.target); if (u) { setRel(me.id, u.id, { alias: d.value || '' }); reply(ws, '2', 'friendSetAlias', { username: u.username, alias: d.value || '' }); } },

    // ------------------------------------------------------------ groups
    g0(ws, d, me) {
      const ids = (Array.isArray(d.members) ? d.members : String(d.members || '').split(',')).map((x) => byChatId(String(x).trim())).filter(Boolean);
      const groupId = 'group_' + crypto.randomBytes(16).toString('hex'); // the app tells a group id by "group_" and length > 30
      const members = { [me.username]: 'creator' };
      for (const u of ids) if (u !== me) members[u.username] = 'member';
      const g = state.groups[groupId] = { groupId, name: String(d.name || 'Group'), description: String(d.description || ''), members, key: crypto.randomBytes(16).toString('hex'), image: '', by: me.username, time: C.utcStamp() };
      C.save();
      // each member learns the others' details (names, keys) before the group itself
      const all = Object.keys(members).map((m) => C.userByName(m));
      for (const u of all) for (const o of all) if (o !== u) sendTo(u.id, '2', 'f0b', userView(o, u));
      toGroup(g, 'g0', groupView(g));
    },
    g1(ws, d) { const g = state.groups[d.groupId]; reply(ws, '3', 'g1', g ? groupView(g) : { groupId: d.groupId, members: {}, result: 'failed', message: 'No such group.' }); },
    g3(ws, d, me) { reply(ws, '3', 'g3', { groups: Object.values(state.groups).filter((g) => g.members[me.username]).map(groupView) }); },
    g2(ws, d, me) {
      const g = state.groups[d.groupId];
      if (!g || !g.members[me.username]) return reply(ws, '3', 'g2', { groupId: d.groupId, result: 'failed', message: 'You are not a member of this group.' });
      const admin = ['creator', 'admin'].includes(g.members[me.username]);
      const list = (Array.isArray(d.members) && d.members.length ? d.members : [d.value]).map((x) => byChatId(String(x || ''))).filter(Boolean).map((u) => u.username);
      const before = Object.keys(g.members);
      let whom = list;
      if (d.kind === 'group_name') g.name = String(d.value || g.name);
      else if (d.kind === 'group_image') g.image = String(d.value || '');
      else if (d.action === 'group_leave') { whom = [me.username]; delete g.members[me.username]; }
      else if (!admin && d.action !== 'group_refresh') return reply(ws, '3', 'g2', { groupId: g.groupId, result: 'failed', message: 'Only admins can do that.' });
      else if (d.action === 'group_add') for (const m of list) g.members[m] = g.members[m] || 'member';
      else if (d.action === 'group_remove') for (const m of list) { if (g.members[m] !== 'creator') delete g.members[m]; }
      else if (d.action === 'group_promote') for (const m of list) { if (g.members[m] === 'member') g.members[m] = 'admin'; }
      if (!Object.values(g.members).some((r) => r !== 'member') && Object.keys(g.members).length) g.members[Object.keys(g.members)[0]] = 'admin';
      C.save();
      const change = { groupId: g.groupId, kind: d.kind, action: d.action, by: me.username, whom, value: d.value || '' };
      for (const m of new Set([...before, ...Object.keys(g.members)])) {
        const u = C.userByName(m);
        if (u) { sendTo(u.id, '3', 'g2', change); sendTo(u.id, '3', 'g1', groupView(g)); }
      }
    },

    // ------------------------------------------------------------ user and settings
    u2(ws, d, me) {
      if (d.displayName != null) me.name = String(d.displayName);
      if (d.status != null) me.status = String(d.status);
      if (d.fcmId != null) C.setPushToken(me, String(d.fcmId));
      C.save();
      reply(ws, '4', 'u2', { result: 'success', username: me.username, displayName: me.name, status: me.status });
      if (d.displayName != null || d.status != null) {
        for (const u of C.users()) if (u !== me && (rel(u.id, me.id).contact || rel(u.id, me.id).friend)) sendTo(u.id, '4', 'u2', { username: me.username, displayName: me.name, status: me.status }, false);
      }
    },
    u3(ws, d, me) {
      // read receipts come as a switch: "on" sends them to everyone, "off" to no one
      if (d.read_receipt === 'on' || d.read_receipt === 'off') d.read_receipt = d.read_receipt === 'on' ? 'everyone' : 'none';
      for (const k of ['last_seen', 'profile', 'status', 'read_receipt']) if (['everyone', 'contact', 'none'].includes(d[k])) me.privacy[k] = d[k];
      C.save();
      reply(ws, '4', 'u3', Object.assign({ result: 'success' }, me.privacy));
    },
    u4(ws, d, me) { me.nearby = d.nearby === 'off' ? 'off' : 'on'; C.save(); reply(ws, '4', 'u4', { result: 'success', nearby: me.nearby }); },
    u1(ws, d, me) { reply(ws, '4', 'u1', { result: 'success', number: me.phone }); },
    u5(ws, d, me) { me.notification = d; C.save(); reply(ws, '4', 'u5', { result: 'success' }); },
  };
  function reply(ws, code, type, data) { if (ws.readyState === 1) ws.send(frame(code, type, data)); }

  wss.on('connection', (ws, req) => {
    ws.on('message', (raw) => {
      let f;
      try { f = JSON.parse(String(raw)); } catch (e) { return reply(ws, '0', 'error', { result: 'failed', message: 'Frames are JSON text.' }); }
      const type = f && f.type, d = (f && f.data) || {};
      const h = handlers[type];
      if (!h) return reply(ws, f.code || '0', type || 'error', { result: 'failed', message: `Unknown frame type ${type}` });
      const me = ws.userId ? C.userById(ws.userId) : null;
      if (!me && !['l1', 'r21', 't1', 'fcm'].includes(type)) return reply(ws, f.code || '0', type, { result: 'failed', message: 'Log in first (l1).' });
      try { h.call(handlers, ws, d, me); } catch (e) { console.error(e); reply(ws, f.code || '0', type, { result: 'failed', message: String(e.message || e) }); }
    });
    ws.on('close', () => {
      if (ws.pushToken && channels.get(ws.pushToken) === ws) channels.delete(ws.pushToken);
      if (!ws.userId) return;
      const set = sockets.get(ws.userId);
      if (set) { set.delete(ws); if (!set.size) { sockets.delete(ws.userId); presence(C.userById(ws.userId), false); } }
    });
    ws.on('error', () => {});
  });

  return {
    // a push for a user's device (its data map), over the device's push connection
    push(userId, f) { return pushTo(C.userById(String(userId)), Object.assign({ type: f.type }, f.data)); },
    send: sendTo,
    online,
    groups: () => state.groups,
    announceMedia(from, target, isGroup, msg) {
      const out = Object.assign({ from: from.username, to: target, private: isGroup ? 'group' : 'private', time: C.utcStamp() }, msg);
      if (isGroup) { const g = state.groups[target]; if (g) { messages.set(msg.msgID, { from: from.id, to: target, group: true }); toGroup(g, 'm1', out, from.id); } return !!g; }
      const u = byChatId(target);
      if (!u) return false;
      messages.set(msg.msgID, { from: from.id, to: u.id, group: false });
      if (!blocked(u.id, from.id)) sendTo(u.id, '1', 'm1', Object.assign(out, { to: u.username }));
      return true;
    },
    userView,
  };
};
