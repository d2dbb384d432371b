package com.taltator.flitrack.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The travel summary of the demo user's vehicles over a range holding all their points: each
 * vehicle's distance is the length of its track (data.json), and the days of one vehicle add up
 * to it.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelSummaryReportTest extends VehicleReportScreens {

    @Test
    public void eachVehiclesDistanceIsItsTracksAndItsDaysAddUpToIt() {
        openWithItsFirstRows(() -> AppConstants.travelSummaryTitle);
        showTheLastFourDays();

        // In the vehicle order; the sixth vehicle shows 0.0 km.
        assertEquals(Arrays.asList("199.3 km", "153.3 km", "129.5 km", "29.6 km", "129.3 km", "0.0 km"),
                column(main, 2));
        assertEquals("80", rows(main).get(0).get(4));

        tapRow(main, 0);
        Intent days = nextActivity(main);
        assertEquals(TravelDetail.class.getName(), days.getComponent().getClassName());
        // The unit is passed on, so the detail shows days in the same "km".
        assertEquals("km", days.getStringExtra(AppConstants.distanceUnitKey));
        assertEquals("KA01AB1234", days.getStringExtra("vehicleNumber"));
        TravelDetail detail = Robolectric.buildActivity(TravelDetail.class, days).setup().get();
        ListView list = detail.findViewById(R.id.lv_TravelDetailList);
        idleUntil(() -> list.getAdapter().getCount() > 0);

        // Summed from the shown text, so each day carries up to 0.05 km of rounding; four days add
        // at most 0.20, within the 0.21 allowed.
        double km = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String distance = ((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tv_travel_distance)).getText().toString();
            // Every day must carry the unit, or the parse below would fail.
            assertTrue(distance, distance.endsWith(" km"));
            km += Double.parseDouble(distance.replace(" km", ""));
        }
        // each day is rounded to a tenth
        assertEquals(199.3, km, 0.21);
    }
}
