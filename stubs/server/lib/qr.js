// Stand-in backend for the UChatPay app: QR code pictures as PNG (the code from the qrcode package), for the account QR the apps show.
'use strict';
const zlib = require('zlib');
const QRCode = require('qrcode');
const { chunk } = require('./png');

/** A black-on-white PNG of the QR code of text, with the 4-module quiet zone. */
function png(text, scale = 8) {
  const m = QRCode.create(text, { errorCorrectionLevel: 'L' }).modules, side = (m.size + 8) * scale;
  const rows = [];
  for (let y = 0; y < side; y++) {
    const row = Buffer.alloc(1 + side, 255);
    row[0] = 0;
    const my = Math.floor(y / scale) - 4;
    for (let x = 0; x < side; x++) {
      const mx = Math.floor(x / scale) - 4;
      if (my >= 0 && mx >= 0 && my < m.size && mx < m.size && m.get(my, mx)) row[1 + x] = 0;
    }
    rows.push(row);
  }
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(side, 0); ihdr.writeUInt32BE(side, 4);
  ihdr[8] = 8; ihdr[9] = 0; // 8-bit greyscale
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(rows))), chunk('IEND', Buffer.alloc(0))]);
}

module.exports = { png };
