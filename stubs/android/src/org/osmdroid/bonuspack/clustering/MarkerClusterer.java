// Stand-in for osmbonuspack's MarkerClusterer (org.osmdroid.bonuspack.clustering), which no Maven
// registry serves: an overlay that groups its markers into clusters and draws one marker per
// cluster. Only the members the app calls, with the library's names.
package org.osmdroid.bonuspack.clustering;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Clusters its markers again whenever the zoom changes (or after invalidate), then draws each
 * cluster's marker; taps go to the cluster markers, the top one first.
 */
public abstract class MarkerClusterer extends Overlay {

    protected static final int FORCE_CLUSTERING = -1;

    protected final ArrayList<Marker> mItems = new ArrayList<>();
    protected ArrayList<StaticCluster> mClusters = new ArrayList<>();
    protected double mLastZoomLevel = FORCE_CLUSTERING;

    /** Groups the markers for the map's current view. */
    public abstract ArrayList<StaticCluster> clusterer(MapView mapView);

    /** The marker that stands for a cluster of several markers. */
    public abstract Marker buildClusterMarker(StaticCluster cluster, MapView mapView);

    /** Gives every cluster the marker to draw for it. */
    public abstract void renderer(ArrayList<StaticCluster> clusters, Canvas canvas, MapView mapView);

    public void add(Marker marker) {
        mItems.add(marker);
        invalidate();
    }

    /** Makes the next draw cluster the markers again. */
    public void invalidate() {
        mLastZoomLevel = FORCE_CLUSTERING;
    }

    public Marker getItem(int index) {
        return mItems.get(index);
    }

    public ArrayList<Marker> getItems() {
        return mItems;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        double zoom = mapView.getZoomLevelDouble();
        if (zoom != mLastZoomLevel && !mapView.isAnimating()) {
            mClusters = clusterer(mapView);
            renderer(mClusters, canvas, mapView);
            mLastZoomLevel = zoom;
        }
        for (StaticCluster cluster : mClusters) {
            cluster.getMarker().draw(canvas, mapView.getProjection());
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        ArrayList<StaticCluster> reversed = new ArrayList<>(mClusters);
        Collections.reverse(reversed);
        for (StaticCluster cluster : reversed) {
            if (cluster.getMarker().onSingleTapConfirmed(event, mapView)) return true;
        }
        return false;
    }
}
