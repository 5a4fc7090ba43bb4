/*
 * Reads the device's last known location once, when the object is built, and keeps its latitude,
 * longitude and accuracy for the getters. The system LocationManager is asked for the GPS fix
 * first, and for the network fix only when GPS gave none. No location updates are requested, so
 * the values never change after the constructor. When neither provider is enabled, no fix exists
 * or any step throws, the fields keep their default of 0.
 */
package com.zero.mediation.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreUtil;
import com.zero.common.utils.AdLogUtil;

public class GPSTracker {

    /**
     * Last fix read by requestLastKnownLocation; stays null when no provider gave one.
     */
    private Location location;
    private double latitude;
    private double longitude;
    /**
     * Accuracy in metres, truncated from the float by updateGPSCoordinates, so 7.9 becomes 7.
     */
    private int accu = 0;

    protected LocationManager locationManager;

    public GPSTracker() {
        this.requestLastKnownLocation();
    }

    public double getLongitude(){
        return longitude;
    }

    public double getLatitude(){
        return latitude;
    }

    public int getAccu(){
        return accu;
    }

    @SuppressWarnings({"MissingPermission"})
    private void requestLastKnownLocation(){

        try {
            if (CoreUtil.getContext() != null) {
                locationManager = (LocationManager) CoreUtil.getContext().getSystemService(Context.LOCATION_SERVICE);

                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // With both providers off nothing is read and location stays null, so the
                // coordinates remain 0.
                if (!isGPSEnabled && !isNetworkEnabled) {

                } else {
                    /**
                     * Trying to locate by the GPS
                     */
                    if (isGPSEnabled) {
                        if (locationManager != null) {
                            AdLogUtil.Log().d("GPSTracker", "Positioning through the GPS");
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                    /**
                     * If we can't find coordinates via the GPS, we use the network
                     */
                    if (isNetworkEnabled) {
                        // The network fix is read only as a fallback: an enabled GPS provider with
                        // a cached fix wins even when the network fix is newer.
                        if(location == null) {
                            AdLogUtil.Log().d("GPSTracker", "Positioning through the network");
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any Throwable from the provider checks or reads is logged and swallowed, such as a
            // SecurityException when location permission is missing; location keeps whatever was
            // read before it.
            AdLogUtil.Log().e("GPSTracker", "Error : Location Impossible to connect to LocationManager");
        }

        // Copied only when a fix was found; otherwise all three getters return 0.
        if(location != null){
            updateGPSCoordinates(location);
        }
    }
    private void updateGPSCoordinates(Location location) {
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accu = (int)location.getAccuracy();
        }
    }
}
