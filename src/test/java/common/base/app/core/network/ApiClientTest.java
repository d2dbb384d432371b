/*
 * Checks that ApiClient's shared instance follows the server URL stored in AppPreferences. After a
 * reset it uses the first entry of the comma-separated BuildConfig.SERVER_LOOKUP_URL, and after a
 * URL is stored it uses that URL with a trailing slash. Repeated calls return one object. tearDown
 * clears Firebase apps and resets the client so no state reaches the next test.
 */
package common.base.app.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.taltator.cartrack.vts.BuildConfig;
import com.taltator.flitrack.vts.extra.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client follows the server stored in the session: the look-up server before activation,
 * the tracking server after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
        ApiClient.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void clientFollowsTheStoredServer() {
        Context context = RuntimeEnvironment.getApplication();
        // Resets first so a client left by an earlier test cannot answer with another base URL.
        ApiClient.reset(context);
        assertEquals(BuildConfig.SERVER_LOOKUP_URL.split(",")[0], ApiClient.getInstance(context).baseUrl().toString());

        AppPreferences.getInstance(context).setServerUrl("http://127.0.0.1:9/DEMO");
        // No reset is needed: getInstance picks up the newly stored URL and adds the trailing
        // slash.
        assertEquals("http://127.0.0.1:9/DEMO/", ApiClient.getInstance(context).baseUrl().toString());
        assertSame(ApiClient.getInstance(context), ApiClient.getInstance(context));
    }
}
