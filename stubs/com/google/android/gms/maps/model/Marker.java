// Stand-in for the Google Maps SDK class of the same name: a marker drawn on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Called when the marker leaves its map, so the map can drop it and redraw.
     */
    public interface Owner {
        void onRemoved(Marker marker);
    }

    private final MarkerOptions options;
    private final Owner owner;
    private boolean removed;

    public Marker(MarkerOptions options, Owner owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.onRemoved(this);
        }
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
