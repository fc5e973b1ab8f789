// Stand-in for the Baidu location SDK's LocationClient: hands on the fixes of Android's LocationManager as BDLocation.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Listens to the GPS and network providers that are on and that the app may use. The newest
     * fix they already hold comes first; with neither usable, one fix at (0, 0) says so.
     */
    public void start() {
        if (started)
            return;
        started = true;
        Location newest = null;
        boolean listening = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!mayUse(provider) || !locationManager.isProviderEnabled(provider))
                continue;
            try {
                // Android's LocationManager gives WGS-84 coordinates, and they are passed on
                // unconverted; the Baidu SDK converts its fixes to the coordinate type set in the
                // option.
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                        fixListener, Looper.getMainLooper());
                listening = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime()))
                    newest = last;
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            }
        }
        final Location first = newest;
        if (first != null || !listening) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (first != null)
                        deliver(first);
                    else
                        send(new BDLocation(0, 0, null));
                }
            });
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(fixListener);
        mainHandler.removeCallbacksAndMessages(null);
    }

    private boolean mayUse(String provider) {
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return LocationManager.GPS_PROVIDER.equals(provider) ? fine : fine || coarse;
    }

    private void deliver(Location location) {
        if (!started)
            return;
        if (option.scanSpan < 1000)
            locationManager.removeUpdates(fixListener);
        double latitude = location.getLatitude(), longitude = location.getLongitude();
        String address = null;
        if (option.needAddress) {
            address = GeoCoder.address(latitude, longitude);
        }
        send(new BDLocation(latitude, longitude, address));
    }

    private void send(BDLocation location) {
        if (!started)
            return;
        for (BDLocationListener listener : new ArrayList<>(listeners))
            listener.onReceiveLocation(location);
    }
}
