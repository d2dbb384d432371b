package com.taltator.flitrack.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.StandInTest;
import com.taltator.flitrack.vts.extra.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The immobilizer and security screen of one vehicle, against the stand-in's DEMO server and its
 * device-command port.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmobilizeActivityTest extends StandInTest {

    /** Vehicle 101 of the stand-in: both relays off; its last immobilizer command was OFF, its last security command failed. */
    private static final String IMEI = "358480081234561";

    /**
     * Controller of the last screen open() built; closeScreen destroys it, so a test that opens a
     * second screen destroys the first itself.
     */
    private ActivityController<ImmobilizeActivity> controller;

    @Before
    public void logIn() {
        activateDemo();
        // The user id 1001 saved here is the last field of each command the screen sends.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser("1001", 3, "demo", "2",
                "1", "demo123", "Asia/Kolkata", "", "HH:mm:ss", "dd-MM-yyyy", "ADMIN", true, false,
                false, "", "", "", "", false);
    }

    @After
    public void closeScreen() {
        // Lets the debounced click listeners enable clicks again before the looper is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when a test failed before opening a screen.
        if (controller != null) controller.destroy();
        // Clears the computation scheduler handler the polling test installs, since RxJava
        // handlers are global.
        RxJavaPlugins.reset();
    }

    /**
     * Builds and resumes the screen with the extras it reads; the flags are the strings TRUE or
     * FALSE, and the vehicle number is made from the id.
     */
    private ImmobilizeActivity open(String imei, String vehicleId, String isImmobilize, String isSecurity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImmobilizeActivity.class)
                .putExtra("imeiNo", imei)
                .putExtra("vehicleId", vehicleId)
                .putExtra("vehicleNumber", "Vehicle " + vehicleId)
                .putExtra("isImmobilize", isImmobilize)
                .putExtra("isSecurity", isSecurity);
        controller = Robolectric.buildActivity(ImmobilizeActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(ImmobilizeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void immobilizeCommandSwitchesTheRelayAndIsListedInTheHistory() {
        ImmobilizeActivity activity = open(IMEI, "101", "TRUE", "TRUE");
        // The first status arrives asynchronously, so the test waits for the text rather than
        // reading it after setup.
        idleUntil(() -> text(activity, R.id.tv_immobilize).equals("Immobilize Off"));
        assertEquals("Turn On Immobilize", text(activity, R.id.btn_imb));

        // With the relay off, the button sends ON.
        click(activity, R.id.btn_imb);
        idleUntil(() -> text(activity, R.id.tv_immobilize).equals("Immobilize On"));

        // Exactly one command: immobilizer relay I, state ON, source M (sendFromWeb uses W), user
        // 1001.
        assertEquals(List.of(IMEI + ",I,ON,M,1001"), server().commands());
        assertEquals("Turn Off Immobilize", text(activity, R.id.btn_imb));
        assertTrue(activity.findViewById(R.id.btn_imb).isEnabled());
        // After a success the button offers the opposite action and is enabled again.
        assertTrue(text(activity, R.id.tv_imb_msg).startsWith("Status - ON carried out at "));
        assertEquals("Command sent - Immobilize On", text(activity, R.id.tv_imb_last_send_command));
        // The security panel is left as loaded by the immobilizer command.
        assertEquals("Security Off", text(activity, R.id.tv_security));

        click(activity, R.id.img_imb_history);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.panel_history));
        idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        RecyclerView history = activity.findViewById(R.id.rv_history);
        // Three entries, newest first, with the new ON command at position 0.
        assertEquals(3, history.getAdapter().getItemCount());
        View newest = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("On", ((TextView) newest.findViewById(R.id.tv_command)).getText().toString());
        assertEquals("Result : Success", ((TextView) newest.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("By : demo", ((TextView) newest.findViewById(R.id.tv_action_by)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.img_from).getVisibility());
        // The empty-list message is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());

        // Back with the sheet open collapses the sheet instead of finishing the screen.
        activity.onBackPressed();
        idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedAndUnfittedRelaysShowTheServersMessage() {
        ImmobilizeActivity activity = open(IMEI, "101", "TRUE", "TRUE");
        idleUntil(() -> text(activity, R.id.tv_security).equals("Security Off"));
        assertTrue(text(activity, R.id.tv_sec_msg).startsWith("Status - ON failed at "));
        assertEquals("Turn On Security", text(activity, R.id.btn_sec));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_sec_last_activity).getVisibility());
        // Destroyed here because open() replaces controller and closeScreen only destroys the last
        // one.
        controller.destroy();

        // Vehicle 102 has an immobilizer that was never commanded and no security relay.
        ImmobilizeActivity other = open("358480081234579", "102", "TRUE", "TRUE");
        // The inactive message appears once the status of vehicle 102 has loaded.
        idleUntil(() -> activityShows(other, R.id.tv_sec_inactive));
        assertEquals("Security relay is not fitted in this vehicle", text(other, R.id.tv_sec_inactive));
        // Without a security relay its button is disabled, while the never-commanded immobilizer
        // stays usable.
        assertFalse(other.findViewById(R.id.btn_sec).isEnabled());
        assertEquals(View.GONE, other.findViewById(R.id.tv_sec_msg).getVisibility());
        // A relay never commanded has neither a last-activity panel nor a status line.
        assertEquals(View.GONE, other.findViewById(R.id.panel_imb_last_activity).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_imb_msg).getVisibility());
        assertTrue(other.findViewById(R.id.btn_imb).isEnabled());
    }

    @Test
    public void commandAwaitingTheDeviceBlocksTheButtonAndARefusedCommandAsksToTryAgain() {
        // Vehicle 105's immobilizer command has not been answered by the device yet.
        ImmobilizeActivity activity = open("000000000000000", "105", "TRUE", "TRUE");
        idleUntil(() -> text(activity, R.id.tv_imb_msg).endsWith("waiting for the device"));
        // While a command waits for the device, the button stays disabled so no second command is
        // sent.
        assertFalse(activity.findViewById(R.id.btn_imb).isEnabled());

        // The command port does not know the IMEI the screen was opened with.
        click(activity, R.id.btn_sec);
        idleUntil(() -> ShadowToast.shownToastCount() > 0);

        // Only the refusal toast appears, with no other message before or after it.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("Security Off", text(activity, R.id.tv_security));
        // The command port still records the command it refused.
        assertEquals(List.of("000000000000000,S,ON,M,1001"), server().commands());
    }

    @Test
    public void statusFollowsCommandsFromElsewhereEveryTenSecondsAndOnPullToRefresh() throws Exception {
        // A clock local to this test; closeScreen resets the handler afterwards.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ImmobilizeActivity activity = open(IMEI, "101", "TRUE", "TRUE");
        // Each check of the condition also runs work due on the clock, which lets the screen's
        // first fetch happen.
        idleUntil(() -> {
            clock.triggerActions();
            return text(activity, R.id.tv_immobilize).equals("Immobilize Off");
        });

        sendFromWeb(IMEI + ",I,ON,W,1002");
        // Advancing ten virtual seconds runs one poll, which reads the state posted from the web.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        idleUntil(() -> text(activity, R.id.tv_immobilize).equals("Immobilize On"));

        sendFromWeb(IMEI + ",I,OFF,W,1002");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a swipe would; the clock is not moved, so the update comes from this refresh
        // alone.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idleUntil(() -> text(activity, R.id.tv_immobilize).equals("Immobilize Off"));
        // The refresh indicator is turned off once the result is shown.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void securityPanelIsHiddenWhenTheVehicleHasNoSecurity() {
        ImmobilizeActivity activity = open(IMEI, "101", "TRUE", "FALSE");

        // With the security flag FALSE the whole panel is gone straight after setup, without
        // waiting for the server.
        assertEquals(View.GONE, activity.findViewById(R.id.panel_SEC).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_IMB).getVisibility());
    }

    @Test
    public void offlineTheButtonsAskForAConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ImmobilizeActivity activity = open(IMEI, "101", "TRUE", "TRUE");
        idleUntil(() -> true);
        // No dialog is left showing after opening offline.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        click(activity, R.id.btn_imb);
        // Each button checks the connection before any request and shows a toast instead.
        assertEquals(activity.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.img_sec_history);
        // One toast per click, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        // Nothing reached the command port while offline.
        assertTrue(server().commands().isEmpty());
    }

    private static boolean activityShows(ImmobilizeActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Posts a command to the stand-in's command port as the web application would. */
    private void sendFromWeb(String command) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server().commandPort()
                + "/command").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form-encoded body; only commas are percent-escaped, which covers the digits, letters
            // and commas these commands hold.
            out.write(("command=" + command.replace(",", "%2C")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; the port answers ok when it accepts the
        // command.
        assertEquals("ok", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
