// Stands in for the Baidu location SDK's client (com.baidu.location.LocationClient): the position
// comes from Android's LocationManager (the last known one, then updates), the address from
// Geocoder; listeners are told on a worker thread, as the SDK does. Without a position (no provider,
// no permission) nothing is told, and a start that registered no provider can be made again.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (started) return;
        Location newest = null;
        try {
            for (String provider : providers()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
                // A scan span under 1000 ms becomes a continuous request with no minimum interval
                // here. The Baidu SDK treats such a span as a request for a single fix.
                locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0,
                        systemListener, Looper.getMainLooper());
                started = true; // with no provider registered, the next start() tries again
            }
        } catch (SecurityException e) {
            // no location permission: no position to tell
        }
        // When no fix is found, no listener hears anything here. The Baidu SDK instead calls
        // onReceiveLocation with a BDLocation whose location type is an error code.
        if (newest != null) report(newest);
    }

    public synchronized void stop() {
        if (!started) return;
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        if (option.isOpenGps() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            list.add(LocationManager.GPS_PROVIDER);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            list.add(LocationManager.NETWORK_PROVIDER);
        return list;
    }

    private void report(final Location location) {
        if (!started) return;
        new Thread() {
            @Override
            public void run() {
                int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                // Longitude and latitude pass on as Android gives them. The Baidu SDK hands back
                // coordinates converted to its configured coordinate type.
                BDLocation bdLocation = new BDLocation(type, location.getLongitude(), location.getLatitude(),
                        option.isNeedAddress() ? address(location) : null);
                for (BDLocationListener listener : listeners) listener.onReceiveLocation(bdLocation);
            }
        }.start();
    }

    @SuppressWarnings("deprecation")
    private String address(Location location) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) return null;
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) sb.append(a.getAddressLine(i));
            return sb.length() > 0 ? sb.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
