// Stand-in backend for the UChatPay app: the chat's resource catalogue (sticker, theme and wallpaper packs of seed.json)
// as resourceTable rows, the packs as zips and their pictures one by one, all plain generated PNGs.
'use strict';
const zlib = require('zlib');
const C = require('../lib/core');
const png = require('../lib/png');

const packs = () => C.seed.resources || [];
const pack = (id) => packs().find((p) => p.pack_id === id);

// one resourceTable row a picture: the pack's thumbnail (is_thumbnail "1") and its items
function rows() {
  const out = [];
  for (const p of packs()) {
    const row = (name, tags, thumb) => ({ name, pack_id: p.pack_id, pack_name: p.pack_name, version: String(p.version || 1), tags: tags || '',
      is_thumbnail: thumb ? '1' : '0', res_type: p.res_type, is_gif: '0', category: p.category || '', is_standard: p.is_standard ? '1' : '0',
      is_active: '1', creation_time: p.creation_time });
    if (p.thumbnail) out.push(row(p.thumbnail, '', true));
    for (const it of p.items) out.push(row(it.name, it.tags, false));
  }
  return out;
}

// a zip of stored (uncompressed) entries
function zip(entries) {
  const locals = [], centrals = [];
  let offset = 0;
  for (const [name, data] of entries) {
    const n = Buffer.from(name), crc = zlib.crc32(data);
    const local = Buffer.alloc(30);
    local.writeUInt32LE(0x04034b50, 0); local.writeUInt16LE(10, 4); local.writeUInt32LE(crc, 14);
    local.writeUInt32LE(data.length, 18); local.writeUInt32LE(data.length, 22); local.writeUInt16LE(n.length, 26);
    const central = Buffer.alloc(46);
    central.writeUInt32LE(0x02014b50, 0); central.writeUInt16LE(10, 4); central.writeUInt16LE(10, 6); central.writeUInt32LE(crc, 16);
    central.writeUInt32LE(data.length, 20); central.writeUInt32LE(data.length, 24); central.writeUInt16LE(n.length, 28); central.writeUInt32LE(offset, 42);
    locals.push(local, n, data); centrals.push(central, n);
    offset += 30 + n.length + data.length;
  }
  const cd = Buffer.concat(centrals), end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0); end.writeUInt16LE(entries.length, 8); end.writeUInt16LE(entries.length, 10);
  end.writeUInt32LE(cd.length, 12); end.writeUInt32LE(offset, 16);
  return Buffer.concat([...locals, cd, end]);
}

module.exports = function (app) {
  // a pack: <user>/<type>/<pack>.zip (the chat file API), unpacked by the app into <type>/<pack>/<name>
  app.get('/:user/:type/:file', (req, res, next) => {
    const p = pack(req.params.file.replace(/\.zip$/, ''));
    if (!p || !req.params.file.endsWith('.zip') || p.res_type !== req.params.type) return next();
    const names = (p.thumbnail ? [p.thumbnail] : []).concat(p.items.map((it) => it.name));
    res.type('application/zip').send(zip(names.map((n) => [`${p.pack_id}/${n}`, png.tile(p.pack_id + '/' + n)])));
  });
  // one picture: <pack>/<name> (the file API) or sticker/<pack>/<name> (the sticker host)
  app.get(['/:pack/:name', '/sticker/:pack/:name'], (req, res, next) => {
    const p = pack(req.params.pack);
    if (!p || !(p.thumbnail === req.params.name || p.items.some((it) => it.name === req.params.name))) return next();
    res.type('png').send(png.tile(p.pack_id + '/' + req.params.name));
  });
};
module.exports.rows = rows;
