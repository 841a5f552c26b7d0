/*
 * Runs the startup screen, which lets the driver into the app only after six runtime permissions,
 * a network connection, suitable location settings, a stored location fix and a server version
 * check, then opens the login or main screen. The Google API client connects in onStart and
 * disconnects in onStop. onConnected checks or requests the permissions, and checkForInternet then
 * builds a location settings request whose answer arrives in onResult. On SUCCESS the last
 * location is saved as PRE_LAT and PRE_LNG, and enterIntoApp, guarded by the ENTERED_INTO_APP
 * preference, waits two seconds and calls GetVersionNew. A "Yes" status leads to vehiclestatus,
 * whose Status picks LoginActivity or MainActivity; any other status offers an upgrade. Once
 * permissionGranted is true, onResume repeats the network check, so coming back from a settings
 * screen continues the chain.
 */
package weldafen.com.fasttrackdriverbangalore.Activity;

import android.Manifest;
import android.accounts.AccountsException;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.network.NetworkHelper;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends BaseActivity implements ResultCallback<LocationSettingsResult>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The order and count matter. onConnected checks indices 0 to 5, and
     * onRequestPermissionsResult requires exactly six results.
     */
    private static final String[] M_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE
    };
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * A new Handler is created on each onResume that has permissionGranted set.
     */
    Handler handler;
    int CALL_CODE = 1;
    /**
     * Set by onConnected, onRequestPermissionsResult and onResult's SUCCESS case; while false,
     * onResume schedules nothing, so the first pass always starts from onConnected.
     */
    boolean permissionGranted = false;
    /**
     * Held as a double, so the server receives it as a double string, e.g. versionCode 12 is sent
     * as "12.0".
     */
    double versionCode = 0;
    String versionName = "";
    String mDeviceIMEINO;
    private TextView mTv_version;
    private static final int REQUEST_RUNTIME_PERMISSION = 2;
    Location mLastLocation;
    private GoogleApiClient googleApiClient;
    // Stores parameters for requests to the FusedLocationProviderApi.
    private LocationRequest locationRequest;
    // Stores the types of location services the client is interested in using. Used for checking
    // settings to determine if the device has optimal location settings.
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Never reset within this activity instance, so after the location dialog has been shown once,
     * later RESOLUTION_REQUIRED results do nothing.
     */
    boolean locationAlert = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        editor.remove("ENTERED_INTO_APP").commit();
        mTv_version=(TextView)findViewById(R.id.tv_versionName);
        try {
            versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
            versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup failed, the version name is still "" and the text reads
        // "Version : Bangalore".
        mTv_version.setText("Version : "+versionName+" Bangalore");
        // locationRequest must exist before buildLocationSettingsRequest adds it and before the
        // fallback in onResult asks for updates with it.
        createLocationRequest();

        // Build Google API Client for getting location updates
        googleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // The settings check tests the device against this high-accuracy priority, so a device in
        // a lower-accuracy location mode answers RESOLUTION_REQUIRED.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Asks the server whether this app version is still current.
     */
    private void updateVersion() {

        SoapServiceProcessor soapServiceProcessor = new SoapServiceProcessor(mActivity, "GetVersionNew", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    resultVersionUpdate(result);
                } catch (NullPointerException |
                        JSONException |
                        AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity, "Request failed", "Sorry, Please try again");
            }
        });
        // Set only for the version request in this class.
        soapServiceProcessor.showProgress=true;
        // The arguments are the name "No" and the version value.
        soapServiceProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "No", "" + versionCode);
    }

    /**
     * Result for version update
     * @param result server response
     */
    private void resultVersionUpdate(String result) throws JSONException, AccountsException {
        JSONObject resultUpdateJson = new JSONObject(result);
        // A rejection only shows the Status text and leaves the splash open with no retry; a
        // missing data array raises NullPointerException, which the listener turns into the
        // generic "Request failed" dialog.
        if (!resultUpdateJson.optBoolean("Success", false)) {
            PopUp.showAlertDialog(mActivity,
                    "Sorry",
                    resultUpdateJson.optJSONArray("data").optJSONObject(0).optString("Status"));
        } else {
            // Only "Yes", in any case, counts as current; any other value, including "" when
            // Status is absent, opens the upgrade dialog.
            if (resultUpdateJson.optJSONArray("data").optJSONObject(0).optString("Status").equalsIgnoreCase("Yes")) {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                mDeviceIMEINO = telephonyManager.getDeviceId();
                // Stored before loadDriverCurrentStatus, which reads the ID back from preferences
                // rather than from this field.
                editor.putString("IMEINO", mDeviceIMEINO).commit();
                loadDriverCurrentStatus();

            } else {
                showUpdateDialog();
            }
        }
    }

    /**
     * Loads the current vehicle status for this device.
     */
    private void loadDriverCurrentStatus(){
        SoapServiceProcessor soapServiceProcessor = new SoapServiceProcessor(mActivity, "vehiclestatus", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    validateDriverStatus(result,preferences.getString("IMEINO",""));
                } catch (NullPointerException |
                        JSONException |
                        AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity, "Request failed", "Sorry, Please try again");
            }
        });
        // Sends a single pair, imeino, with the stored ID, or "" if nothing has been stored.
        soapServiceProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO",""));
    }


    protected void showFailedDialog(Exception exception) {
        // Falls back to the administrator text when the exception or its message is null; the OK
        // action finishes the splash.
        PopUp.showAlertDialog(mActivity,
                "Invalid Driver",
                exception != null && exception.getMessage() != null ? exception.getMessage() : "Please contact the administrator",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Opens the main screen for an active vehicle, otherwise the login screen.
     */
    private void validateDriverStatus(String result,final String imeiNo) throws JSONException, AccountsException, NullPointerException {
        JSONObject mDriverStatusObject = new JSONObject(result);
        if (!mDriverStatusObject.optBoolean("Success", false)) {
            PopUp.showAlertDialog(mActivity,
                    "Sorry",
                    mDriverStatusObject.optJSONArray("data").optJSONObject(0).optString("Status"));
        } else {
            final String status = mDriverStatusObject.optJSONArray("data")
                    .optJSONObject(0).optString("Status", "");
            // Stored whichever screen follows, so "Shed", for example, is saved as driver_status
            // before the login screen opens.
            editor.putString("driver_status", status).commit();

            // Only these three values, in any case, send the driver to login; any other value,
            // including an empty Status, opens the main screen.
            if (status.equalsIgnoreCase("0")
                    || status.equalsIgnoreCase("Shed")
                    || status.equalsIgnoreCase("Vehicle Not Registered")){
                startActivity(new Intent(mActivity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            } else {

                    // VEHICLEID defaults to "" when absent and is stored anyway before the main
                    // screen opens.
                    final String vehicleid=mDriverStatusObject.optJSONArray("data").optJSONObject(0).optString("VEHICLEID","");
                    editor.putString("VEHICLE_ID", vehicleid).commit();
                    startActivity(new Intent(mActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
            }
        }
    }

    private void switchToMainActivity() {
        startActivity(new Intent(mActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    private void showUpdateDialog() {
        // Upgrade opens the store page and leaves the splash open, while CLOSE finishes it.
        PopUp.showNetworkAlertDialog(
                mActivity,
                "Update",
                "Fasttrack Driver Bangalore new version available",
                "UPGRADE NOW",
                "CLOSE",
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A market URI needs a store app; ActivityNotFoundException means none
                            // is installed, so the https page is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=weldafen.com.fasttrackdriverbangalore")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=weldafen.com.fasttrackdriverbangalore")));
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void enterIntoApp() {
        // The flag is committed before the delayed work runs. Repeated onResult successes, e.g.
        // from each onResume, start the version check at most once while it stays set, and
        // onCreate clears it, so each launch runs the check once.
        if (!preferences.getBoolean("ENTERED_INTO_APP", false)) {

            editor.putBoolean("ENTERED_INTO_APP", true).commit();
            // The runnable runs two seconds later on the main thread's looper, reads the device
            // ID, stores it under IMEINO and then starts the version check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                    mDeviceIMEINO = telephonyManager.getDeviceId();
                    editor.putString("IMEINO", mDeviceIMEINO).commit();
                    updateVersion();


                }
            }, 2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Logged at error level for every request code, including ones this method ignores.
        Log.e("Req Code",""+requestCode);
        if (requestCode == REQUEST_RUNTIME_PERMISSION) {
            // All six permissions must be granted. Any denial shows a dialog whose message is
            // "OK", and closing it finishes the activity.
            if (grantResults.length == 6
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED
                    && grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                // Setting the flag lets later onResume calls repeat the network check without
                // asking for permissions again.
                permissionGranted = true;
                checkForInternet();
            } else {
                PopUp.showAlertDialog(mActivity, "Permission Denied", "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * With a network, a fresh settings request is built and checked on every call. Without one,
     * Enable tests again and either continues or opens system settings, and Cancel does nothing,
     * so the chain waits until onResume calls this again.
     */
    private void checkForInternet() {
        if (NetworkHelper.isNetworkAvailable(mActivity)) {
            buildLocationSettingsRequest();
            checkLocationSettings();
        } else {
            PopUp.showNetworkAlertDialog(mActivity, "Network Alert", "Please enable network connection", "Enable", "Cancel", false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkHelper.isNetworkAvailable(mActivity)) {
                                buildLocationSettingsRequest();
                                checkLocationSettings();
                            } else {
                                // Coming back from Settings resumes the activity, and onResume
                                // calls checkForInternet again because every caller sets
                                // permissionGranted first.
                                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // setAlwaysShow(true) makes the resolution dialog appear without its "never" option.
        builder.addLocationRequest(locationRequest).setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)}.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, mLocationSettingsRequest);
        // The result is delivered to this activity's onResult.
        result.setResultCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting triggers onConnected, which starts the chain again each time the activity
        // becomes visible.
        if(!googleApiClient.isConnected()){
            googleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionGranted) {
            handler = new Handler();
            // The one-second delay lets the screen settle before checkForInternet runs; each
            // resume posts its own runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForInternet();
                }
            }, 1000);

        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if(googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                try {
                    // NOTE: Do the work here since Settings was satisfactory
                    permissionGranted = true;
                    // Only ACCESS_FINE_LOCATION is among the six requested permissions; either
                    // fine or coarse is enough to read the last location here.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Get last known recent location
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);


                        // getLastLocation may return null. The NullPointerException is caught
                        // below, which shows a toast and asks for a fix. The network and settings
                        // check runs again once the fix arrives.
                        editor.putString("PRE_LAT", "" + mLastLocation.getLatitude())
                                .putString("PRE_LNG", "" + mLastLocation.getLongitude()).commit();

                        // Reached only after both coordinates are stored, so the version check
                        // never starts without a saved location.
                        enterIntoApp();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(mActivity,"Getting Location ...",Toast.LENGTH_SHORT).show();
                    // A one-shot listener: it removes itself on the first fix and calls
                    // checkForInternet, which rechecks the settings so the SUCCESS case can read
                    // the new last location.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                            checkForInternet();
                        }
                    });
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the location settings dialog only once
                    if(!locationAlert) {
                        locationAlert = true;
                        // After the system dialog closes the activity resumes, and onResume reruns
                        // the check; if the driver declined, the next RESOLUTION_REQUIRED is
                        // ignored because the flag is already set.
                        locationSettingsResult.getStatus().startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                    }
                } catch (Exception e) {
                    // Catches any failure to launch the resolution, such as a SendIntentException,
                    // and only shows a toast.
                    Toast.makeText(mActivity,"PendingIntent unable to execute request.",Toast.LENGTH_SHORT).show();
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // The location settings cannot be fixed by a dialog, so the screen is left through
                // onBackPressed.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // LOLLIPOP is API 21, so devices on API 22 and up go through the permission check, and
        // older ones go straight to the network check.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
        try {
            // Checks the six entries in array order; failing any one of them sends the whole array
            // to requestPermissions.
            if(ActivityCompat.checkSelfPermission(this,M_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED

                    && ActivityCompat.checkSelfPermission(this,M_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED

                    && ActivityCompat.checkSelfPermission(this,M_PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED

                    && ActivityCompat.checkSelfPermission(this,M_PERMISSIONS[3]) == PackageManager.PERMISSION_GRANTED

                    && ActivityCompat.checkSelfPermission(this,M_PERMISSIONS[4]) == PackageManager.PERMISSION_GRANTED

                    && ActivityCompat.checkSelfPermission(this,M_PERMISSIONS[5]) == PackageManager.PERMISSION_GRANTED){

                try {
                    permissionGranted = true;
                    checkForInternet();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Requests all six permissions even if some are already granted. The answer
                // arrives in onRequestPermissionsResult under REQUEST_RUNTIME_PERMISSION.
                ActivityCompat.requestPermissions(this, M_PERMISSIONS,REQUEST_RUNTIME_PERMISSION);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        }else {
            try {
                permissionGranted = true;
                checkForInternet();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast is shown; nothing retries until a later onStart connects again.
        Toast.makeText(mActivity,"Google Connection Failed",Toast.LENGTH_SHORT).show();
    }
}
