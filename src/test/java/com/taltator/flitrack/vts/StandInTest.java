package com.taltator.flitrack.vts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.taltator.cartrack.vts.BuildConfig;
import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.function.BooleanSupplier;

import common.base.app.core.network.ApiClient;
import vts.stub.StubServer;

/**
 * Base of the tests that run screens against the stand-in server: the server runs in the test
 * JVM on the port the app's look-up setting names (its command port: the system property
 * vts.stub.commandPort, default 2131), with fresh data for every test.
 */
public abstract class StandInTest {

    /**
     * One server for the whole test JVM; it is static so later tests reuse it and only reset its
     * data.
     */
    private static StubServer server;

    protected StubServer server() {
        return server;
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            int port = URI.create(BuildConfig.SERVER_LOOKUP_URL.split(",")[0]).getPort();
            server = StubServer.start(port, Integer.getInteger("vts.stub.commandPort", StubServer.DEFAULT_COMMAND_PORT));
        } else {
            // The server is reset rather than restarted, so its port stays bound between tests.
            server.reset();
        }
        ApiClient.reset(RuntimeEnvironment.getApplication());
        // the app's database is opened again for this test, empty (it keeps one open instance)
        AppDatabase database = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (database != null) database.close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        // Static lists filled by a login; they are cleared so rights and menu rows from an earlier
        // test never carry over.
        AppConstants.screenRights.clear();
        AppConstants.menuEntries.clear();
    }

    @After
    public void clearFirebase() {
        // lets ButterKnife's debounced buttons re-enable (a static flag, shared by later tests)
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing FirebaseApp lets the next test's application initialise it again.
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives the condition 15 s; after that the assertion fails the test instead of letting it
        // hang.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause gives the server's threads time to answer without busy spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs any work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, or null. */
    public static Intent nextActivity(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Logs the user in on the stand-in's DEMO server through the login screen, with the
     * permissions granted; returns the intent the login opens the main screen with.
     */
    public Intent logIn(String userName, String password) {
        activateDemo();
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edUsername, userName);
        type(login, R.id.edPassword, password);
        click(login, R.id.btn_login);
        // The login answers asynchronously, so this waits until it has started the next activity.
        idleUntil(() -> nextActivity(login) != null);
        return nextActivity(login);
    }

    /** Taps the main screen's drawer row that shows this label. */
    public static void tapDrawerRow(MainActivity main, String label) {
        DrawerAdapter rows = (DrawerAdapter) main.<RecyclerView>findViewById(R.id.rv_drawer).getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (label.equals(rows.getItemLabel(i))) {
                main.onItemClick(i);
                return;
            }
        }
        // An absent label fails at once instead of leaving the test on the wrong screen.
        throw new AssertionError("no drawer row " + label);
    }

    /** Stores an activation for the stand-in's DEMO server, as Activation would. */
    public void activateDemo() {
        AppPreferences session = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        session.setServerUrl(server.url() + "DEMO/");
        session.saveActivation("demo", "DEMO", "127.0.0.1", "604218735512");
    }

    /** The phone-state and location permissions the login asks for, as granted by the user. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view, after the main looper has run (debounced buttons take one click a frame). */
    public static void click(Activity activity, int id) {
        // Runs the looper first, so a debounced button clicked earlier takes this click. The
        // assertion fails if the view has no click listener, because performClick then returns
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
