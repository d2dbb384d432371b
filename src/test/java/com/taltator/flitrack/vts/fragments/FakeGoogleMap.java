package com.taltator.flitrack.vts.fragments;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * A Google map for tests. Robolectric has no Google Play services, so a SupportMapFragment never
 * hands its map over; this one answers the map's calls in memory through the delegate interfaces
 * of play-services-maps 19.0.0: markers keep their position and tag and can be removed, the
 * camera stays put, everything else is accepted and ignored.
 */
final class FakeGoogleMap {

    private FakeGoogleMap() {
    }

    /** A new map; also readies the bitmap and camera factories the map's users call. */
    static GoogleMap create() {
        // The factories are static, so every create sets them again. Calls returning a wrapper get
        // one around a fresh object, so callers never receive null.
        BitmapDescriptorFactory.zza(proxy(zzi.class, (p, method, args) ->
                method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(new Object()) : none(method.getReturnType())));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, method, args) ->
                method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(new Object()) : none(method.getReturnType())));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, (p, method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    return marker((MarkerOptions) args[0]);
                case "getCameraPosition":
                    // A fixed camera at 0,0 with zoom 15, so reads of the camera position never
                    // return null.
                    return new CameraPosition(new LatLng(0, 0), 15f, 0f, 0f);
                default:
                    // A result that is an interface gets a proxy that answers with defaults, so
                    // calls chained on it work.
                    if (method.getReturnType().isInterface()) {
                        return proxy(method.getReturnType(), (q, m, a) -> none(m.getReturnType()));
                    }
                    return none(method.getReturnType());
            }
        }));
    }

    /** A marker's delegate (zzah): setTag zzz, getTag zzi, getPosition zzj, setPosition zzw, equals zzE, hashCode zzg. */
    private static Object marker(MarkerOptions options) {
        // Index 0 holds the position and index 1 the tag; an array lets the handler change them.
        Object[] state = {options.getPosition(), null};
        return proxy(zzah.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, java.lang.reflect.Method method, Object[] args) {
                switch (method.getName()) {
                    case "zzz":
                        state[1] = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                        return null;
                    case "zzi":
                        return ObjectWrapper.wrap(state[1]);
                    case "zzj":
                        return state[0];
                    case "zzw":
                        state[0] = args[0];
                        return null;
                    case "zzE":
                        // Identity equality and hash, so two markers are never equal to each
                        // other.
                        return self == args[0];
                    case "zzg":
                        return System.identityHashCode(self);
                    default:
                        return none(method.getReturnType());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Built with the test's class loader; only the one interface is implemented.
        return (T) Proxy.newProxyInstance(FakeGoogleMap.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * Primitive return types need a boxed value, because a proxy that returns null for a primitive
     * throws. Objects and void get null.
     */
    private static Object none(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}
