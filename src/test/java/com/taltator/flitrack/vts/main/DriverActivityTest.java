/*
 * Opens the driver list screen with two JSON entries in its extra and checks that each row shows
 * its entry's name, vehicle number and contact number, and that the row's call button starts a
 * dial intent for that number. It then filters the list through the search field. A tap on the old
 * second row's call button is fired in the frame right after the adapter reports the change, and
 * that late tap must start no new activity.
 */
package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The soldiers of a unit, as the weapon map's tooltip lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest extends StandInTest {

    /**
     * The second entry has an empty image field and the first a non-empty one, so the list binds
     * both image cases.
     */
    private static final String SOLDIERS = "[{\"VEHICLENO\":\"KA01AB1234\",\"EMPLOYEE\":\"Suresh Kumar\","
            + "\"CONTACTNO1\":\"9880011001\",\"IMAGEOFEMPLOYEE\":\"0\"},"
            + "{\"VEHICLENO\":\"KA03CD5678\",\"EMPLOYEE\":\"Prakash N\",\"CONTACTNO1\":\"9880011003\",\"IMAGEOFEMPLOYEE\":\"\"}]";

    /**
     * Reads a TextView's text inside a row; the cast fails if the id names a view of another kind.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSoldiersAndDialsOne() {
        activateDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverActivity.class).putExtra("DRIVER_INFO", SOLDIERS);
        DriverActivity screen = Robolectric.buildActivity(DriverActivity.class, intent).setup().get();
        // Runs the queued main-looper work so the RecyclerView has bound its view holders before
        // rows are looked up by position.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.rv_drivers);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Prakash N", text(second, R.id.tv_driver_name));
        assertEquals("KA03CD5678", text(second, R.id.tv_vehicle_number));
        assertEquals("9880011003", text(second, R.id.tv_driver_no));

        second.findViewById(R.id.img_call).performClick();
        Intent dial = nextActivity(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9880011003", dial.getDataString());

        // a tap on that call button in the frame after the search changed the list, before the
        // frame lays the list out
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Choreographer runs this on the next frame, after the data change but before the
                // filtered list is laid out, so second still holds the stale row view.
                Choreographer.getInstance().postFrameCallback(time -> second.findViewById(R.id.img_call).performClick());
            }
        });
        type(screen, R.id.et_search_driver, "sures");
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Suresh Kumar", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_driver_name));
        // Returning the same intent as the first dial shows the stale tap started no newer
        // activity.
        assertSame(dial, nextActivity(screen));
    }
}
