package com.taltator.flitrack.vts.extra;

import android.content.Context;

import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * The OSM tile sources under the names the map fragments use (see MapProviderFactory).
 */
public final class TileSources {

    private TileSources() {
    }

    public static ITileSource getDefaultTileSource() {
        return MapProviderFactory.defaultTileSource();
    }

    public static ITileSource getTileSource(Context context) {
        return MapProviderFactory.tileSource(context);
    }
}
