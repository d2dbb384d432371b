package com.taltator.flitrack.vts.widgets.map

/**
 * The cluster click listener the OSM map starts with: the same zoom to the members as
 * OsmClusterClickListener.
 */
class OsmClusterRenderListener : OsmClusterClickListener()
