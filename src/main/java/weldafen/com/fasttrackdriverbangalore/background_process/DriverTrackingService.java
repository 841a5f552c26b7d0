/*
 * Listens for GPS fixes from creation until destruction. For each fix it saves the latitude and
 * longitude as PRE_LAT and PRE_LNG in the shared preferences. It then sends them with the stored
 * device id to the SOAP locationtracking method and ignores the reply.
 */
package weldafen.com.fasttrackdriverbangalore.background_process;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

/**
 * Runs beside the app and reports every new location fix of the device to the server.
 */
public class DriverTrackingService extends Service implements AppInterface, LocationListener {

    private LocationManager mLocationManager;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Zero time and zero distance ask for every fix. Without the location permission, the
            // SecurityException is only printed and no fix arrives.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // requests the updates again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Saved before sending, so the last fix is kept locally even when the request fails.
        preferences.edit().putString(PRE_LAT, "" + location.getLatitude()).putString(PRE_LNG, "" + location.getLongitude()).commit();
        SoapServiceProcessor processor = new SoapServiceProcessor(this, locationtracking, new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
            }

            @Override
            public void onRequestFailed(Exception exception) {
            }
        }, false);
        // The arguments run as name, value pairs: device id, latitude, longitude and an empty
        // address.
        processor.execute(imeino, preferences.getString(IMEINO, ""), lat, "" + location.getLatitude(), lon, "" + location.getLongitude(), "address", "");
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

    @Override
    public void onDestroy() {
        // Stops the updates so the manager no longer calls back into a destroyed service.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
