package app.network.api.core;

import com.taltator.cartrack.vts.BuildConfig;

/**
 * The look-up servers that know which tracking server a server name belongs to, tried in order.
 * They come from the build setting SERVER_LOOKUP_URL.
 */
public class ServerUrls {

    /**
     * One URL per comma, with any spaces around a comma kept. A trailing comma adds no entry,
     * since split drops trailing empty strings.
     */
    public static String[] urls = BuildConfig.SERVER_LOOKUP_URL.split(",");
}
