package com.as.app.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locating for the two main screens: wraps the location SDK's client, with its default options
 * (GPS, address, a fix every 3 s until stopped). Start and stop may come from any thread.
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    public boolean registerListener(BDLocationListener listener) {
        if (listener == null)
            return false;
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null)
            client.unRegisterLocationListener(listener);
    }

    /** New options take effect at the next start, so a running client is stopped. */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null)
            return false;
        stop();
        client.setLocOption(option);
        return true;
    }

    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setScanSpan(3000);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
