// Stand-in backend for the UChatPay app: the Maps host's Places Nearby Search (/maps/api/place/nearbysearch/json) over the seed's places and merchants.
'use strict';
const C = require('../lib/core');

// the seed's places and the merchants' outlets, as the host lists places
function places() {
  return (C.seed.places || []).concat(C.seed.merchants.map((m) => ({ name: m.trading_name, vicinity: m.address, lat: m.lat, lng: m.lng, types: ['establishment'] })));
}

module.exports = function (app) {
  // the places within the radius (metres) of location=lat,lng: the areas that hold it first, then the nearest first;
  // type (when given) keeps the places of that type
  app.get('/maps/api/place/nearbysearch/json', (req, res) => {
    const [lat, lng] = String(req.query.location || '').split(',').map(Number);
    if (!Number.isFinite(lat) || !Number.isFinite(lng)) return res.json({ results: [], status: 'INVALID_REQUEST' });
    const radius = Math.min(Number(req.query.radius) || 50000, 50000), type = req.query.type || '';
    const results = places().map((p) => ({ p, m: C.haversineKm({ lat, lng }, p) * 1000 }))
      .filter(({ p, m }) => m <= radius + (p.radius_m || 0) && (!type || p.types.includes(type)))
      .sort((a, b) => (b.p.radius_m ? 1 : 0) - (a.p.radius_m ? 1 : 0) || a.m - b.m)
      .map(({ p }) => ({ name: p.name, vicinity: p.vicinity, types: p.types, place_id: 'place-' + C.hashInt(`${p.name}:${p.lat},${p.lng}`),
        geometry: { location: { lat: p.lat, lng: p.lng } } }));
    res.json({ results, status: results.length ? 'OK' : 'ZERO_RESULTS' });
  });
};
