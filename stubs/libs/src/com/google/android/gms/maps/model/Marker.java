// Stand-in for Play services' map marker (play-services-maps): a marker keeps the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

    public final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public final LatLng getPosition() {
        return options.getPosition();
    }
}
