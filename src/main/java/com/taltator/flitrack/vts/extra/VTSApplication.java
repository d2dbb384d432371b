/*
 * Sets up process-wide services when the app process starts: MultiDex before any other code, then
 * a static instance reference, a throwaway WebView, a ViewPump with a Calligraphy default font,
 * and a FirebaseApp with options built in code. It also holds the chosen map provider in memory
 * for the rest of the process.
 */
package com.taltator.flitrack.vts.extra;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import com.taltator.cartrack.vts.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import androidx.multidex.MultiDex;

public final class VTSApplication extends Application {

    public static final class Companion {
        public final VTSApplication getInstance() {
            synchronized (this){
                return instance;
            }
        }

        private Companion() {}


    }
    public static final Companion companion = new Companion();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }
    public static VTSApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so getInstance returns null only before onCreate has run.
        instance = this;
        try {
            // Any exception from creating the WebView is printed, and startup carries on.
            new WebView(this).destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewPump.Companion viewPump = ViewPump.Companion;
        ViewPump.Builder builder = viewPump.builder();
        // Views inflated through ViewPump get Roboto_Regular by default, and a view can choose
        // another font through the fontPath attribute.
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("Roboto_Regular.ttf").setFontAttrId(R.attr.fontPath).build()));
        viewPump.init(builder.build());
        FirebaseOptions.Builder optionsBuilder = new FirebaseOptions.Builder();
        optionsBuilder.setApplicationId("0");
        FirebaseOptions options = optionsBuilder.build();
        FirebaseApp.initializeApp(this, options);

    }

    /**
     * Kept only in memory, so each new process starts with the OSM provider.
     */
    private MapProvider mapProvider = MapProvider.MAP_PROVIDER_OSM;

    public final MapProvider getMapProvider() {
        return this.mapProvider;
    }

    public final void setMapProvider(MapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }


    public static final VTSApplication getInstance() {
        return VTSApplication.instance;
    }

}
