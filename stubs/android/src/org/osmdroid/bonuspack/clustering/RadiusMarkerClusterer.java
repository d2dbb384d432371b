// Stand-in for osmbonuspack's RadiusMarkerClusterer (org.osmdroid.bonuspack.clustering), which no
// Maven registry serves: groups the markers that lie within a radius in screen pixels of a first
// one, and draws a cluster as a circle showing its member count. Only the members the app calls,
// with the library's names.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Radius clustering: a radius of 0, or a zoom above 17, leaves every marker on its own.
 */
public class RadiusMarkerClusterer extends MarkerClusterer {

    protected final int mMaxClusteringZoomLevel = 17;
    protected int mRadiusInPixels = 100;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RadiusMarkerClusterer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(15 * density);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCirclePaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    /** The clustering radius in screen pixels. */
    public void setRadius(int radius) {
        mRadiusInPixels = radius;
        invalidate();
    }

    /**
     * Takes the first marker left, puts every remaining marker within the radius of it (on the
     * screen) into its cluster, and repeats until no marker is left.
     */
    @Override
    public ArrayList<StaticCluster> clusterer(MapView mapView) {
        ArrayList<StaticCluster> clusters = new ArrayList<>();
        ArrayList<Marker> left = new ArrayList<>(mItems);
        Projection projection = mapView.getProjection();
        boolean blocked = mapView.getZoomLevelDouble() > mMaxClusteringZoomLevel || mRadiusInPixels <= 0;
        while (!left.isEmpty()) {
            Marker first = left.remove(0);
            StaticCluster cluster = new StaticCluster(first.getPosition());
            cluster.add(first);
            if (!blocked) {
                Point p = projection.toPixels(first.getPosition(), null);
                Iterator<Marker> it = left.iterator();
                while (it.hasNext()) {
                    Marker other = it.next();
                    Point q = projection.toPixels(other.getPosition(), null);
                    double dx = p.x - q.x, dy = p.y - q.y;
                    if (dx * dx + dy * dy <= (double) mRadiusInPixels * mRadiusInPixels) {
                        cluster.add(other);
                        it.remove();
                    }
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /** A circle with the number of members, at the cluster's position, without info window. */
    @Override
    public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
        Marker marker = new Marker(mapView);
        marker.setPosition(cluster.getPosition());
        marker.setInfoWindow((org.osmdroid.views.overlay.infowindow.MarkerInfoWindow) null);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        int size = (int) (40 * density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, mCirclePaint);
        float textY = size / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(cluster.getSize()), size / 2f, textY, mTextPaint);
        marker.setIcon(new BitmapDrawable(mapView.getContext().getResources(), icon));
        return marker;
    }

    /** A cluster of one is drawn with its own marker, a larger one with a cluster marker. */
    @Override
    public void renderer(ArrayList<StaticCluster> clusters, Canvas canvas, MapView mapView) {
        for (StaticCluster cluster : clusters) {
            cluster.setMarker(cluster.getSize() == 1 ? cluster.getItem(0) : buildClusterMarker(cluster, mapView));
        }
    }
}
