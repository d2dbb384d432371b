package common.base.app.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.taltator.flitrack.vts.extra.AppPreferences;

import java.util.concurrent.TimeUnit;

import app.network.api.core.ServerUrls;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the tracking server stored in the session (before activation:
 * the first look-up server). The client is kept and built again when the stored server changes.
 */
public class ApiClient {

    /**
     * This is the client built for clientUrl. getInstance replaces it whenever the stored server
     * differs from clientUrl.
     */
    public static Retrofit client;
    /**
     * The normalized URL, with its trailing slash, that client was built for. It is null after
     * reset or before the first build.
     */
    private static String clientUrl;

    public static synchronized Retrofit getInstance(Context context) {
        String url = serverUrl(context);
        // Compares normalized URLs, so a stored "host/x" and "host/x/" share one client. Calls
        // already made on a replaced client keep their old server.
        if (client == null || !url.equals(clientUrl)) {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            client = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    // enqueued calls answer on the main thread, as Retrofit's Android platform
                    // does on a device (it detects that platform by the VM's name, not here)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            clientUrl = url;
        }
        return client;
    }

    /** Drops the client, so the next call is built on the server stored then. */
    public static synchronized void reset(Context context) {
        client = null;
        clientUrl = null;
    }

    private static String serverUrl(Context context) {
        String url = AppPreferences.getInstance(context).getServerUrl();
        // Falls back to the first look-up server when the session holds no server, for example
        // before activation.
        if (TextUtils.isEmpty(url)) url = ServerUrls.urls[0];
        return url.endsWith("/") ? url : url + "/";
    }
}
