// Stand-in for Play services' map settings (play-services-maps): the map's controls as plain flags.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public final boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public final void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public final boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public final void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
