// Stand-in backend for the UChatPay app: the chat file API (media, profile and group pictures, reports) and users nearby over HTTP.
'use strict';
const fs = require('fs');
const path = require('path');
const C = require('../lib/core');
const { state } = C;

module.exports = function (app, { open, auth, hub }) {
  // the file API signs in with the chat credentials (id + plain password) in the form, or a Bearer token
  function who(req) {
    const u = C.userByName(req.f.id) || C.userByPhone(req.f.id);
    if (u && C.passwordMatches(u, req.f.pw)) return u;
    return req.user;
  }
  const denied = (res) => res.status(401).json({ error: { message: 'Invalid user ID or password.', http_code: '401' } });
  // keeps an uploaded part under a new id and returns that id
  function keep(file, owner, kind) {
    if (!file) return null;
    const id = 'f' + C.nextId();
    fs.renameSync(file.path, path.join(C.FILES_DIR, id));
    state.files[id] = { name: file.originalname, mime: file.mimetype, size: file.size, owner: owner.id, kind, at: C.stamp() };
    C.save();
    return id;
  }
  const part = (req, ...names) => (req.files || []).find((f) => names.includes(f.fieldname)) || (req.files || [])[0];
  const parseMap = (v) => { if (!v) return {}; if (typeof v === 'object') return v; try { return JSON.parse(v); } catch (e) { return {}; } };
  function sendFile(res, id) {
    const f = state.files[id];
    const p = f && path.join(C.FILES_DIR, id);
    if (!f || !fs.existsSync(p)) return res.status(404).json({ error: { message: 'File not found.', http_code: '404' } });
    const ext = path.extname(f.name || '');
    res.type(f.mime && f.mime !== 'application/octet-stream' ? f.mime : ext || 'application/octet-stream').sendFile(p);
  }

  // a chat media message: stored, then announced to each receiver as an m1 frame with its link
  open('/upload/file', (req, res) => {
    const u = who(req);
    if (!u) return denied(res);
    const file = part(req, 'file', 'uploaded_file');
    if (!file) return C.fail(res, { file: ['No file was sent.'] });
    const link = keep(file, u, 'media');
    const f = req.f, msgID = String(f.msgID || link);
    // a voice note's "name" carries its duration (the comment), as the app's own voice body does
    const body = JSON.stringify({ body: f.comment || '', type: String(f.type || '7'), status: '1', id: u.username, name: String(f.type) === '1' ? (f.comment || '') : u.name,
      others: file.originalname, messageID: msgID, replymessageID: f.reply || '', comment: f.comment || '', link });
    const msg = { msgID, body, type: String(f.type || '7'), link };
    const friends = parseMap(f.friends), groups = parseMap(f.groups);
    const sent = [...Object.keys(friends).map((t) => hub.announceMedia(u, t, false, msg)), ...Object.keys(groups).map((t) => hub.announceMedia(u, t, true, msg))];
    state.files[link].msgID = msgID;
    C.save();
    res.json({ error: '', success: 'File uploaded', data: { msgID, link, url: `/download/file/${link}`, receivers: sent.filter(Boolean).length } });
  });
  open('/download/file/:link/:chatId?', (req, res) => sendFile(res, req.params.link));

  open('/upload/profile_img', (req, res) => {
    const u = who(req);
    if (!u) return denied(res);
    const id = keep(part(req, 'image', 'file'), u, 'profile');
    if (!id) return C.fail(res, { image: ['No image was sent.'] });
    u.profile_img = id; C.save();
    res.json({ error: '', success: 'Profile picture updated', data: { image: id } });
  });
  open('/upload/delete_profile_img', (req, res) => {
    const u = who(req);
    if (!u) return denied(res);
    u.profile_img = ''; C.save();
    res.json({ error: '', success: 'Profile picture removed' });
  });
  open('/upload/group_profile_img', (req, res) => {
    const u = who(req);
    if (!u) return denied(res);
    const g = state.groups[req.f.group_id || req.f.groupId];
    if (!g || !g.members[u.username]) return C.fail(res, 'You are not a member of this group.');
    const id = keep(part(req, 'image', 'file'), u, 'group');
    if (!id) return C.fail(res, { image: ['No image was sent.'] });
    g.image = id; C.save();
    for (const m of Object.keys(g.members)) { const x = C.userByName(m); if (x) hub.send(x.id, '3', 'g1', { groupId: g.groupId, name: g.name, members: g.members, key: g.key, image: g.image, by: g.by, time: g.time }); }
    res.json({ error: '', success: 'Group picture updated', data: { image: id } });
  });
  // profile pictures come back as bytes (a JSON error when there is none)
  open(['/download/profile_img', '/download/profile_thumb'], (req, res) => {
    if (!who(req)) return denied(res);
    const t = C.userByName(req.f.target_id) || C.userByPhone(req.f.target_id);
    if (!t || !t.profile_img || t.privacy.profile === 'none') return res.status(404).json({ error: { message: 'No picture.', http_code: '404' } });
    sendFile(res, t.profile_img);
  });
  open('/download/group_profile_img', (req, res) => {
    if (!who(req)) return denied(res);
    const g = state.groups[req.f.group_id || req.f.groupId || req.f.target_id];
    if (!g || !g.image) return res.status(404).json({ error: { message: 'No picture.', http_code: '404' } });
    sendFile(res, g.image);
  });
  open('/upload/report', (req, res) => {
    const u = who(req);
    if (!u) return denied(res);
    const r = { id: String(C.nextId()), by: u.username, about: req.f.friendId || req.f.groupId || '', reason: req.f.reason || req.f.msg || '', file: keep(part(req, 'file', 'image'), u, 'report'), at: C.stamp() };
    (state.reports = state.reports || []).push(r); C.save();
    C.log(`report ${r.id} by ${r.by} about ${r.about}: ${r.reason}`);
    res.json({ error: '', message: 'Thank you, your report has been received.', data: { id: r.id } });
  });

  // users near the sent position who share theirs
  auth('/api/users/nearby', (req, res) => {
    const me = req.user, lat = Number(req.f.lat), lng = Number(req.f.lng);
    if (!Number.isFinite(lat) || !Number.isFinite(lng)) return C.fail(res, { lat: ['The position is required.'] });
    me.position = Object.assign(me.position || {}, { lat, lng, at: Date.now() });
    C.save();
    const list = C.users().filter((u) => u !== me && u.nearby !== 'off' && u.position && Date.now() - u.position.at < 3600e3)
      .map((u) => ({ u, km: C.haversineKm(me.position, u.position) })).filter((p) => p.km <= 10).sort((a, b) => a.km - b.km);
    C.ok(res, list.map(({ u, km }) => ({ username: u.username, uchat_name: u.name, distance: km.toFixed(2), sort_metre: String(Math.round(km * 1000)) })));
  });
};
