/*
 * Declares no members, so implementing it adds nothing but the type itself.
 */
package com.taltator.flitrack.vts.masteradapter;

public interface ReportAdapterMarker {

}
