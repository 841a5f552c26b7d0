/*
 * Drives a driver's current-trip screen. A server poll of the vehicle status every 30 to 35 s
 * (loadDriverCurrentStatus, validateDriverStatus and vehicleStatusView, then getJob and jobDetails
 * for job states) picks the view: vacant, newly assigned with a ringing alert and countdown,
 * accepted, or an on-trip meter. Most paths end by scheduling the next poll on the shared Handler.
 * ACCEPT, START and STOP taps send the matching requests. During a trip, map location fixes feed
 * setKm, which adds distance, runs a waiting clock while the vehicle stands still and redraws the
 * fare. SharedPreferences hold state that must outlive the fragment, such as driver_status,
 * INCREASE_AMT and DURATION_START_TIME.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.Manifest;
import android.accounts.AccountsException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Activity.LoginActivity;
import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.Utils.MapRoute;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.network.FindGeocoderPlacesProcessor;
import weldafen.com.fasttrackdriverbangalore.network.NetworkHelper;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * The map's my-location layer supplies live fixes through onMyLocationChange. The GoogleApiClient
 * is used only for the location settings check and for the last known location in onResult. Its
 * connection callbacks do nothing.
 */
public class CurrentTrip extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationChangeListener, View.OnClickListener, ResultCallback<LocationSettingsResult>, OnMapReadyCallback {
    private TextView mTv_driverStatus, mTv_VehicleType_In_TripAssigned, mTv_reqType, mTv_driverName, mTv_customerName, mTv_waiting_heading, mTv_waiting_charge, mTv_pickupTime_heading,
            mTv_heading_vehicleType, mTv_distanceHeading, mTv_fareHeading;
    private LinearLayout mLay_BaseAccept, mLay_driverStatus, mLay_Droplocation, mLay_while_Accept_customerDetails, mLay_cancelTrip_and_reqType, mLay_PickupLocation;
    private Button mBt_Acc_start_stop, mBt_cancelTrip, mBt_RemoveNoPickUp;
    private ImageView mImv_call;
    private TextView mTv_pickUp_Time, mTv_pickUpAddress, mTv_DropAddress, mTv_reduceDuration, mTv_vehicleType;
    private MediaPlayer mediaPlayer;
    View view;
    MyTimer timeLeft;
    /**
     * timerRunning is true from the first countdown tick until onFinish or an ACCEPT tap cancels
     * the timer. jobDetails starts a new countdown only while it is false, so repeated Assigned
     * polls don't start a second one. colorChange flips on each shown tick to alternate red and
     * green.
     */
    boolean timerRunning = false, colorChange = false;
    int i = 0;
    /**
     * Request type of the last job read by jobDetails, shown as "Type : ..." once the trip is
     * accepted.
     */
    String REQTYPE = "";
    /**
     * timeInMilliseconds is the trip duration last computed by updateTimer.
     * timeInMilliseconds_waiting is the length of the current waiting spell, computed by
     * updateTimerWaiting.
     */
    private long timeInMilliseconds = 0L, timeInMilliseconds_waiting = 0L;
    /**
     * Uptime at which the current waiting spell began. setKm sets it when the vehicle is first
     * found standing still.
     */
    long starttime_waiting = 0L;
    int secs = 0;
    /**
     * waitingCheckRunning makes sure a waiting spell is started only once.
     * loop_for_waitingTimeAdded marks a spell whose time has not yet been added to timeSwapBuff;
     * setKm clears it when motion resumes.
     */
    boolean waitingCheckRunning = false, loop_for_waitingTimeAdded = false;
    int mins = 0;
    /**
     * mins_count_for_charge is the total of whole waiting minutes, which is what gets billed.
     * mins_count_waiting is only the minutes part of the displayed clock, so 75 minutes give 75
     * and 15.
     */
    int mins_count_waiting = 0, mins_count_for_charge = 0;
    /**
     * timeSwapBuff is the sum of finished waiting spells in ms. updatedtime is that sum plus the
     * running spell.
     */
    long timeSwapBuff = 0L, updatedtime = 0L;
    int milliseconds = 0;
    /**
     * Whole waiting minutes times WAITING_CHARGE, kept current by updateTimerWaiting and added to
     * the fare by setKm.
     */
    int mWaitingAmount = 0;
    int hour = 0;
    boolean isChennai = false;
    /**
     * Countdown over location fixes. setKm runs on every second fix while the status is On Trip,
     * and the counter then goes back to 2.
     */
    int reduce = 2;
    /**
     * Distance of the current trip in km, summed from straight-line steps between measuring
     * points.
     */
    double kms = 0;
    /**
     * Set by tripEnd from the screen text and reused by its request listener and by the SMS
     * fallback.
     */
    String fareAmount = "0", totalKms = "0";
    Handler handler = new Handler();
    /**
     * Decimal strings from getjob, parsed again on every measurement. They stay "0" until a job's
     * values are read and go back to "0" when the trip-end dialog is confirmed.
     */
    String MINIMUMFARE = "0", MINIMUMKM = "0";
    int INCREASEKM = 0;
    /**
     * Request code passed to startResolutionForResult. The result is delivered to the host
     * activity.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * The vehiclestatus request in flight. It is kept so that a new poll can cancel one that is
     * still running.
     */
    SoapServiceProcessor driverStatusLoading;
    protected LocationSettingsRequest mLocationSettingsRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static, so it is shared by every instance. It records whether the first OK tap on the amount
     * dialog has happened.
     */
    public static boolean amountShown = false;
    protected GoogleMap mGoogleMap;
    private LocationRequest locationRequest;
    protected Marker mLastLocationMarker;
    /**
     * Last reverse-geocoded address with its first word removed. The info window adapter shows it,
     * and it is null until a lookup succeeds.
     */
    private String mLastLocationAddress;
    /**
     * Position where the last geocode lookup started. Each fix is compared with it to decide
     * whether to look up again.
     */
    protected Location mLastLocation;
    /**
     * Last point setKm measured from. It is null at the start of a trip, so the first sampled fix
     * only sets the point and adds no distance.
     */
    protected Location distanceMeasureLastLocation;
    MapFragment mapFragment;
    private boolean isMapLoaded;
    /**
     * Request codes for the CALL_PHONE and SEND_SMS permission requests, matched in
     * onRequestPermissionsResult.
     */
    int CALL_CODE = 1, SMS_CODE = 2;
    /**
     * Phone number of the current job for the call button. It stays empty until jobDetails reads a
     * job.
     */
    private String customerMobileNo = "";

    /**
     * Uses this fragment's tag as the screen title. The host must be a MainActivity.
     */
    @Override
    void setTitle() {
        ((MainActivity) mActivity).setTitle(getTag());
    }

    /**
     * The client is built once per instance. onStart connects it and onStop disconnects it. The
     * location request is prepared here so that it exists before any settings check builds on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * High-accuracy priority. This request is only used to build the settings request, so the
     * settings check asks for what high-accuracy fixes need.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Errors from inflating or binding the views are logged. A failed map setup is ignored, so the
     * screen still appears, just without map callbacks.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_current_trip, container, false);
            init(view);
        } catch (Exception e) {
            e.printStackTrace();
            super.onCreateView(inflater, container, savedInstanceState);
        }
        try {
            initializeMap();
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Binds every view and registers the click handlers. It also sets the starting visibility: the
     * trip panel, the drop location and the cancel/type row are hidden, the cancel button is shown
     * and the no-response release button is hidden.
     */
    private void init(View view) {
        mLay_driverStatus = (LinearLayout) view.findViewById(R.id.lay_normal_driver_status);
        mLay_while_Accept_customerDetails = (LinearLayout) view.findViewById(R.id.lay_While_Accept_customer_details);
        mTv_distanceHeading = (TextView) view.findViewById(R.id.tv_kms_heading);
        mTv_fareHeading = (TextView) view.findViewById(R.id.tv_Fare_heading);
        mTv_driverStatus = (TextView) view.findViewById(R.id.tv_driverStatus);
        mTv_driverName = (TextView) view.findViewById(R.id.tv_driver_name);
        mTv_reqType = (TextView) view.findViewById(R.id.tv_reqType);
        mTv_reqType.setVisibility(View.VISIBLE);
        mTv_customerName = (TextView) view.findViewById(R.id.txt_customer_name);
        mImv_call = (ImageView) view.findViewById(R.id.imv_call_to_customer);
        mImv_call.setOnClickListener(this);
        mTv_waiting_heading = (TextView) view.findViewById(R.id.tv_waiting_heading);
        mTv_waiting_charge = (TextView) view.findViewById(R.id.tv_waiting_charge);
        mTv_pickupTime_heading = (TextView) view.findViewById(R.id.tv_pickuptime_heading);
        mTv_pickUp_Time = (TextView) view.findViewById(R.id.txt_pickup_time);
        mTv_pickUpAddress = (TextView) view.findViewById(R.id.txt_pickup_addrs);
        mTv_DropAddress = (TextView) view.findViewById(R.id.txt_drop_addrs);
        mTv_reduceDuration = (TextView) view.findViewById(R.id.txt_travelled_duration);
        mTv_vehicleType = (TextView) view.findViewById(R.id.txt_vehicle_detail);
        mTv_heading_vehicleType = (TextView) view.findViewById(R.id.txt_heading_vehicleType);
        mLay_Droplocation = (LinearLayout) view.findViewById(R.id.lay_drop_locaton_view);
        mLay_PickupLocation = (LinearLayout) view.findViewById(R.id.lay_pickup_locaton_view);
        mLay_BaseAccept = (LinearLayout) view.findViewById(R.id.lay_baseAccept);
        mLay_cancelTrip_and_reqType = (LinearLayout) view.findViewById(R.id.lay_canceltrip_and_reqtype);
        mLay_cancelTrip_and_reqType.setVisibility(View.GONE);
        mLay_BaseAccept.setVisibility(View.GONE);
        mLay_Droplocation.setVisibility(View.GONE);
        mBt_Acc_start_stop = (Button) view.findViewById(R.id.btn_Acc_Str_sto);
        // setBackground exists only from API 16 (Jelly Bean). Older devices take the deprecated
        // setBackgroundDrawable; the same split recurs wherever the button is recoloured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal));
        } else {
            mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal));
        }
        mBt_RemoveNoPickUp = (Button) view.findViewById(R.id.bt_remove_no_response);
        mBt_cancelTrip = (Button) view.findViewById(R.id.bt_cancelTrip);
        mBt_RemoveNoPickUp.setVisibility(View.GONE);
        mBt_cancelTrip.setVisibility(View.VISIBLE);
        mBt_cancelTrip.setOnClickListener(this);
        mBt_Acc_start_stop.setOnClickListener(this);
        mBt_RemoveNoPickUp.setOnClickListener(this);
    }

    /**
     * The map loads asynchronously and may not exist yet. onMapReady applies the same UI settings
     * and the info window adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTv_driverStatus.setText(preferences.getString("driver_status", ""));
        mTv_driverName.setText(preferences.getString("DRIVER_NAME", ""));
        normalStatus();
        loadDriverCurrentStatus();
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mGoogleMap.setOnMyLocationChangeListener(this);
        }
    }

    /**
     * The MapFragment is looked up in the activity's platform fragment manager, the same one
     * onDestroyView removes it from. getMapAsync later calls onMapReady on the main thread. If the
     * fragment is not found, the call throws and onCreateView swallows it.
     */
    private void initializeMap() throws Exception {
        mapFragment = ((MapFragment) getActivity().getFragmentManager().findFragmentById(
                R.id.map_open_trips));
        mapFragment.getMapAsync(this);

    }

    /**
     * Connects the client and schedules a status poll 30 s later. onActivityCreated has already
     * polled once straight away.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        runThreadDriverStatus();
    }

    /**
     * Posts the next status poll after 30 s. The poll loop lives only as long as each poll's
     * outcome calls this or posts its own 35 s delay; onStop removes whatever poll is pending.
     */
    private void runThreadDriverStatus() {
        handler.postDelayed(runnableDriverStatus, 30000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming during a trip redraws the meter screen, and the job is refetched if
        // INCREASE_AMT was lost, or if this instance has not read the minimum fare of a metered
        // trip (a new instance). In every other state the stored status is removed. The next
        // poll's status then differs from it (unless empty) and vehicleStatusView redraws the
        // screen.
        if (preferences.getString("driver_status", "").equalsIgnoreCase("On Trip")) {
            mTv_driverStatus.setText("On Trip");
            if (!preferences.contains("INCREASE_AMT") || (MINIMUMFARE.equals("0") && preferences.getInt("INCREASE_AMT", 0) != 0)) {
                getJob("On Trip");
            }
            onTrip();
        } else {
            editor.remove("driver_status").commit();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the alert sound, disconnects the client and cancels the pending poll. The trip timers
     * keep running here; onDestroyView removes them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (handler != null) {
            handler.removeCallbacks(runnableDriverStatus);
        }
    }

    /**
     * The map fragment belongs to the activity's fragment manager, so it is removed here
     * explicitly along with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapFragment f = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_open_trips);
        if (f != null) {
            getActivity().getFragmentManager().beginTransaction().remove(f).commit();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The trip timers repost themselves, so they are removed with the view they draw on.
        handler.removeCallbacks(updateTimer);
        handler.removeCallbacks(updateTimerWaiting);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    /**
     * Connection events are not acted on. The client is only used when checkLocationSettings and
     * onResult call it.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /*
        Handler thread for getting current vehicle status
     */
    Runnable runnableDriverStatus = new Runnable() {
        // While OWN_TRIP_DIALOG is set, no request is sent and the check comes back in 30 s.
        // Otherwise a poll is sent, and its response schedules what follows.
        public void run() {
            try {
                if (!preferences.getBoolean("OWN_TRIP_DIALOG", false)) {
                    loadDriverCurrentStatus();
                } else {
                    runThreadDriverStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };


    /**
     * Drops the first space-separated word and keeps the rest, each word preceded by a space. For
     * example, "12 Main Road" becomes " Main Road", and a single word gives "".
     */
    public String removeNumberFromAddress(String str) {
        String s[] = str.split(" ");
        StringBuilder mAddress = new StringBuilder();
        for (int i = 1; i <= s.length - 1; i++) {
            mAddress.append(" " + s[i]);
        }
        return mAddress.toString();

    }

    /**
     * With a network connection it builds and runs the location settings check. Without one it
     * shows a dialog: Enable checks again and opens the system Settings if still offline, while
     * Cancel does nothing. onResult calls it when reading the last location fails.
     */
    private void checkForInternet() {
        if (NetworkHelper.isNetworkAvailable(mActivity)) {
            buildLocationSettingsRequest();
            checkLocationSettings();
        } else {
            PopUp.showNetworkAlertDialog(mActivity, "Network Alert",
                    "Please enable network connection", "Enable", "Cancel", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkHelper.isNetworkAvailable(mActivity)) {
                                buildLocationSettingsRequest();
                                checkLocationSettings();

                            } else {
                                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            }

                        }
                    }, new View.OnClickListener() {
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
        // setAlwaysShow(true) asks Play services to show the settings dialog without its "never"
        // option.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest).setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        // mLocationSettingsRequest must already have been built by buildLocationSettingsRequest.
        // The outcome arrives in onResult, because this fragment is the callback.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * Called for each fix of the map's my-location layer, which onMapReady and onActivityCreated
     * register.
     */
    @Override
    public void onMyLocationChange(Location location) {
        setLocationInMap(location);
    }

    private void setLocationInMap(Location location) {
        // Reverse geocoding runs only on the first fix, after a move of more than 10 m from where
        // the last lookup started, or while no address is known. It never starts while an
        // earlier lookup is still running.
        if (mLastLocation == null || mLastLocation.distanceTo(location) > 10 || mLastLocationAddress == null) {
            // An AsyncTask can run only once, so each lookup needs a new processor. While one is
            // still running, the fix is skipped for geocoding and mLastLocation keeps the older
            // point.
            if (placesProcessor == null || placesProcessor.getStatus() != AsyncTask.Status.RUNNING) {
                placesProcessor = new FindGeocoderPlacesProcessor(mActivity,
                        new RequestListener<Address>() {

                            @Override
                            public void onRequestCompleted(Address result) {
                                // Stores the address without its first word and reopens the
                                // marker's info window so the adapter draws the new text.
                                mLastLocationAddress = removeNumberFromAddress(result.getAddressLine(0));
                                mLastLocationMarker.showInfoWindow();
                            }

                            @Override
                            public void onRequestFailed(Exception exception) {
                            }
                        });
                placesProcessor.execute(location.getLatitude(), location.getLongitude());
                // The reference point moves when a lookup starts, not when it succeeds. A failed
                // lookup therefore leaves mLastLocationAddress as it was, and the null check above
                // retries it.
                mLastLocation = location;
            }
        }

        // Saves the position and redraws the driver marker before the camera follows the fix.
        setUpMap(location);

        if (location != null) {
            // Keeps the user's current zoom and tilt and turns the map to the direction of travel.
            CameraPosition cameraPosition = CameraPosition
                    .builder()
                    .bearing(location.getBearing())
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(mGoogleMap.getCameraPosition().zoom)
                    .tilt(mGoogleMap.getCameraPosition().tilt)
                    .build();
            mGoogleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
        if (preferences.getString("driver_status", "").equalsIgnoreCase("On Trip")) {
            // Starting at 2, the first fix lowers it to 1 and is skipped; the second lowers it to
            // 0, resets it to 2 and is measured. Distance is thus sampled as a straight line
            // between every second fix.
            reduce = reduce - 1;
            if (reduce == 0) {
                reduce = 2;
                setKm(location);
            }
        }


    }

    /**
     * Adds the straight-line distance since the last measuring point to kms, then redraws fare and
     * distance. The fare formula applies once kms * INCREASE_AMT exceeds MINIMUMFARE or kms
     * exceeds MINIMUMKM: round((kms - MINIMUMKM) * INCREASE_AMT + MINIMUMFARE + mWaitingAmount),
     * with kms - MINIMUMKM taken as 0 while kms is below MINIMUMKM.
     * Below both thresholds the screen shows the minimum fare plus waiting. Example: MINIMUMFARE
     * "100", MINIMUMKM "4", INCREASE_AMT 12, kms 6.5 and waiting 10 give 2.5 * 12 + 100 + 10 = Rs
     * 140. A parse failure is caught and logged, and the previous measuring point is kept.
     */
    private void setKm(Location location) {
        if (location != null) {
            try {
                if (distanceMeasureLastLocation != null) {
                    double distanceMeters = distanceMeasureLastLocation.distanceTo(location);
                    // A step of more than 0.99 m counts as driving. Anything shorter counts as
                    // standing still and starts or continues the waiting clock.
                    if (distanceMeters > 0.99) {
                        kms = kms + distanceMeters / 1000;
                        if ((kms * preferences.getInt("INCREASE_AMT", 1)) > (Double.parseDouble(MINIMUMFARE))
                                || (kms > Double.parseDouble(MINIMUMKM))) {

                            mTv_pickupTime_heading.setText("Rs " + Math.round(Math.max(kms - Double.parseDouble(MINIMUMKM), 0) * preferences.getInt("INCREASE_AMT", 1) + Double.parseDouble(MINIMUMFARE) + mWaitingAmount));
                            mTv_pickUp_Time.setText(((String.format("%.3f", kms)) + " Kms"));

                        } else

                        {
                            mTv_pickupTime_heading.setText("Rs " + ((Math.round(Double.parseDouble(MINIMUMFARE)) + mWaitingAmount)));
                            mTv_pickUp_Time.setText(MINIMUMKM + " Kms");

                        }
                        // Motion has resumed after a waiting spell. The waiting clock stops and
                        // the spell's length is added to timeSwapBuff, so the next spell continues
                        // from the total. For example, 60000 ms already stored plus a 30000 ms
                        // spell gives 90000 ms.
                        if (loop_for_waitingTimeAdded) {
                            waitingCheckRunning = false;
                            mTv_waiting_charge.setTextColor(Color.WHITE);
                            timeSwapBuff += timeInMilliseconds_waiting;
                            handler.removeCallbacks(updateTimerWaiting);
                            loop_for_waitingTimeAdded = false;
                        }

                    } else {

                        if ((kms * preferences.getInt("INCREASE_AMT", 1)) > (Double.parseDouble(MINIMUMFARE))
                                || (kms > Double.parseDouble(MINIMUMKM))) {

                            mTv_pickupTime_heading.setText("Rs " + Math.round(Math.max(kms - Double.parseDouble(MINIMUMKM), 0) * preferences.getInt("INCREASE_AMT", 1) + Double.parseDouble(MINIMUMFARE) + mWaitingAmount));
                            mTv_pickUp_Time.setText(((String.format("%.3f", kms)) + " Kms"));

                        } else

                        {
                            mTv_pickupTime_heading.setText("Rs " + ((Math.round(Double.parseDouble(MINIMUMFARE)) + mWaitingAmount)));
                            mTv_pickUp_Time.setText(MINIMUMKM + " Kms");

                        }
                        // Starts a waiting spell only if none is running, so standing still across
                        // many fixes keeps a single spell.
                        if (!waitingCheckRunning) {
                            starttime_waiting = SystemClock.uptimeMillis();
                            handler.postDelayed(updateTimerWaiting, 0);
                            waitingCheckRunning = true;
                            loop_for_waitingTimeAdded = true;
                        }
                    }

                }
                // The measuring point moves to every sampled fix, moving or not. Steps of 0.99 m
                // or less between samples are never added to kms.
                distanceMeasureLastLocation = location;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zooms in to at least MAP_ZOOM_LEVEL and saves the position as PRE_LAT/PRE_LNG for the
     * tripstart and tripend requests. It also replaces the driver marker, so only one is ever on
     * the map.
     */
    private void setUpMap(Location location) {
        if (mGoogleMap != null && location != null) {
            if ((mGoogleMap.getCameraPosition().zoom) < MAP_ZOOM_LEVEL)
                mGoogleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(
                                location.getLatitude(), location.getLongitude()), MAP_ZOOM_LEVEL));

            // Stored as decimal strings for the tripstart and tripend requests. They are empty
            // until the first fix.
            editor.putString("PRE_LAT", location.getLatitude() + "").putString("PRE_LNG", location.getLongitude() + "").commit();
            float zoomLevel = mGoogleMap.getCameraPosition().zoom;
            // Bearing 360 and tilt 50 at the current zoom.
            CameraPosition cameraPosition = new CameraPosition(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    zoomLevel, 50, 360);
            mGoogleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            // The old marker is removed before the new one is added.
            if (mLastLocationMarker != null) {
                mLastLocationMarker.remove();
            }

            mLastLocationMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_driver_marker)));
            mLastLocationMarker.showInfoWindow();
        }
    }

    /**
     * With GPS off it shows a toast and finishes the host activity, and no poll is scheduled.
     * Otherwise it cancels a poll still in flight and sends vehiclestatus with the stored IMEINO,
     * without a progress dialog. The thread pool executor lets it run alongside other AsyncTasks.
     */
    private void loadDriverCurrentStatus() {
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Toast.makeText(mActivity, "Please enable GPS location", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        } else {
            if (driverStatusLoading != null && driverStatusLoading.getStatus() == AsyncTask.Status.RUNNING) {
                driverStatusLoading.cancel(true);
            }
            driverStatusLoading = new SoapServiceProcessor(mActivity, "vehiclestatus", new RequestListener<String>() {
                @Override
                public void onRequestCompleted(String result) {
                    try {
                        validateDriverStatus(result);
                    } catch (NullPointerException | JSONException | AccountsException e) {
                        onRequestFailed(e);
                    }
                }

                @Override
                public void onRequestFailed(Exception exception) {

                    runThreadDriverStatus();

                }
            });
            driverStatusLoading.showProgress = false;
            driverStatusLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""));
        }
    }

    /**
     * A response with "Success" false throws with the server's Status text, and the listener turns
     * that into a re-poll in 30 s. An unchanged status re-polls in 35 s. A changed one goes to
     * vehicleStatusView, whose branches schedule the next poll directly or through getJob.
     */
    private void validateDriverStatus(String result) throws JSONException, AccountsException, NullPointerException {
        JSONObject mDriverStatusObject = new JSONObject(result);
        if (!mDriverStatusObject.optBoolean("Success", false)) {
            // optJSONArray gives null when "data" is missing, so the next call throws
            // NullPointerException. The listener treats that as a failed request too.
            throw new AccountsException(mDriverStatusObject.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        String status = mDriverStatusObject.optJSONArray("data").optJSONObject(0).optString("Status", "");
        // Case-insensitive comparison with the status stored by the last vehicleStatusView,
        // tripAcceptResult or tripStartResult.
        if (preferences.getString("driver_status", "").equalsIgnoreCase(status)) {
            handler.postDelayed(runnableDriverStatus, 35000);
        } else {
            vehicleStatusView(status);
        }

    }

    public void vehicleStatusView(String status) {
        try {
            // The status is stored first, so the next poll compares against it and an unchanged
            // status does not redraw.
            editor.putString("driver_status", status).commit();
            if (status.equalsIgnoreCase("No PickUp_No Response")) {
                mTv_driverStatus.setText("No Response");
            } else {
                mTv_driverStatus.setText(status);
            }
            mBt_RemoveNoPickUp.setVisibility(View.GONE);
            // Vacant ends any trip display. It stops the ring, removes the duration timer, clears
            // the trip keys and restores the normal screen.
            if (status.equalsIgnoreCase("Vacant")) {
                ((MainActivity) getActivity()).enableListView();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                if (handler != null) {
                    handler.removeCallbacks(updateTimer);
                    editor.remove("DURATION_START_TIME").remove("DURATION_WAITING").remove("INCREASE_AMT").remove("WAITING_CHARGE").commit();
                }
                mTv_vehicleType.setVisibility(View.GONE);
                normalStatus();
                runThreadDriverStatus();

            } else if (status.equalsIgnoreCase("On Trip")) {
                getJob(status);
            } else if (status.equalsIgnoreCase("Assigned")) {
                // An Assigned status clears the keys of any earlier trip, so a later trip starts
                // its duration fresh.
                editor.remove("DURATION_START_TIME").remove("DURATION_WAITING").remove("INCREASE_AMT").remove("WAITING_CHARGE").commit();
                getJob(status);
            } else if (status.equalsIgnoreCase("Assigned_oK")) {
                editor.remove("DURATION_START_TIME").remove("DURATION_WAITING").remove("INCREASE_AMT").remove("WAITING_CHARGE").commit();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                getJob(status);
            } else if (status.equalsIgnoreCase("No PickUp_No Response")) {
                editor.remove("DURATION_START_TIME").remove("DURATION_WAITING").remove("INCREASE_AMT").remove("WAITING_CHARGE").commit();
                mBt_RemoveNoPickUp.setVisibility(View.VISIBLE);
                runThreadDriverStatus();
            } else if (status.equalsIgnoreCase("Shed")) {
                // Shed clears the trip keys and the login keys, then opens the login screen in a
                // new task that replaces the old one. No poll is scheduled from this branch.
                editor.remove("DURATION_START_TIME").remove("DURATION_WAITING").remove("INCREASE_AMT").remove("WAITING_CHARGE").commit();
                editor.remove("IMEINO").remove("PREF_DEVICETOKEN").commit();
                Toast.makeText(mActivity, "Please login again", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(mActivity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                runThreadDriverStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     ***********************************************************************************************
     *                             To get current trip details from server
     ***********************************************************************************************
     */
    private void getJob(final String status) {
        // Sends getjob for the stored IMEINO and passes the status through so jobDetails knows
        // which screen to draw. A failure re-polls in 30 s.
        SoapServiceProcessor getJobProcessor = new SoapServiceProcessor(mActivity, "getjob", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    jobDetails(result, status);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                runThreadDriverStatus();
            }
        });
        getJobProcessor.showProgress = false;
        getJobProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""));
    }

    /**
     * Every exception is caught inside, and both ends schedule the next poll. The declared throws
     * therefore never reach getJob's listener.
     */
    private void jobDetails(String result, String status) throws JSONException, AccountsException {
        try {
            JSONObject jobDetails = new JSONObject(result);
            if (!jobDetails.optBoolean("Success", false)) {
                // A failed response whose Status is "Own Trip" switches to a local meter with no
                // customer, pickup or drop details. Any other failure is thrown and lands in the
                // catch below.
                if (!jobDetails.optJSONArray("data").optJSONObject(0).optString("Status").equalsIgnoreCase("Own Trip")) {
                    throw new AccountsException(jobDetails.optJSONArray("data").optJSONObject(0).optString("Status"));
                } else {
                    mLay_BaseAccept.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).disableListView();
                    mLay_driverStatus.setVisibility(View.GONE);
                    mTv_heading_vehicleType.setText("Duration");
                    mTv_vehicleType.setVisibility(View.VISIBLE);
                    mTv_pickupTime_heading.setText("Rs 00.00");
                    mTv_pickUp_Time.setText("0 Kms");
                    handler.postDelayed(updateTimer, 0);
                    mBt_Acc_start_stop.setText("STOP");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_red));
                    } else {
                        mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_red));
                    }
                    // INCREASE_AMT 0 makes setKm's per-km term 0. The fare shown is then
                    // MINIMUMFARE plus waiting at any distance, and onResume does not refetch
                    // because the key exists and is 0.
                    editor.putInt("INCREASE_AMT", 0).commit();
                    kms = 0;
                    distanceMeasureLastLocation = null;
                    mLay_while_Accept_customerDetails.setVisibility(View.GONE);
                    mLay_Droplocation.setVisibility(View.GONE);
                    mLay_PickupLocation.setVisibility(View.GONE);
                    mTv_pickupTime_heading.setVisibility(View.VISIBLE);
                    mTv_pickUp_Time.setVisibility(View.VISIBLE);
                    mTv_distanceHeading.setVisibility(View.VISIBLE);
                    mTv_fareHeading.setVisibility(View.VISIBLE);
                    mTv_waiting_heading.setVisibility(View.VISIBLE);
                    mTv_waiting_charge.setVisibility(View.VISIBLE);
                }

            } else {
                // Each field comes from the first entry of "data". optString gives "" for a
                // missing key, and optInt gives 0.
                String JOBNO = jobDetails.optJSONArray("data").optJSONObject(0).optString("JOBNO");
                String CUSTOMERNAME = jobDetails.optJSONArray("data").optJSONObject(0).optString("CUSTOMERNAME");
                String PHONENO = jobDetails.optJSONArray("data").optJSONObject(0).optString("PHONENO");
                // Stored because sendSMS reads the customer's number from preferences rather than
                // from a field.
                editor.putString("CUSTOMER_NUMBER", PHONENO).commit();
                String PICKUPPLACE = jobDetails.optJSONArray("data").optJSONObject(0).optString("PICKUPPLACE");
                String DROPPLACE = jobDetails.optJSONArray("data").optJSONObject(0).optString("DROPPLACE");
                String VEHICLETYPE = jobDetails.optJSONArray("data").optJSONObject(0).optString("VEHTYPE");
                String PICKUPTIME = jobDetails.optJSONArray("data").optJSONObject(0).optString("PICKUPTIME");
                String CUSTADDRESS = jobDetails.optJSONArray("data").optJSONObject(0).optString("CUSTADDRESS");
                REQTYPE = jobDetails.optJSONArray("data").optJSONObject(0).optString("REQTYPE");
                MINIMUMFARE = jobDetails.optJSONArray("data").optJSONObject(0).optString("MINIMUMFARE");
                MINIMUMKM = jobDetails.optJSONArray("data").optJSONObject(0).optString("MINIMUMKM");
                // The per-km rate and the per-minute waiting charge are kept in preferences, where
                // setKm, updateTimerWaiting and onResume read them.
                editor.putInt("INCREASE_AMT", jobDetails.optJSONArray("data").optJSONObject(0).optInt("INCREASEKM")).putInt("WAITING_CHARGE", jobDetails.optJSONArray("data").optJSONObject(0).optInt("WAITINGCHARGES")).commit();


                String TIMEOUT = jobDetails.optJSONArray("data").optJSONObject(0).optString("TIMEOUT");
                mLay_BaseAccept.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).disableListView();
                customerMobileNo = PHONENO;
                mTv_customerName.setText(CUSTOMERNAME);
                // Details common to all job states are hidden first, and each branch below shows
                // what it needs.
                mTv_distanceHeading.setVisibility(View.GONE);
                mTv_fareHeading.setVisibility(View.GONE);
                mTv_pickupTime_heading.setVisibility(View.GONE);
                mTv_waiting_heading.setVisibility(View.GONE);
                mTv_waiting_charge.setVisibility(View.GONE);
                mLay_cancelTrip_and_reqType.setVisibility(View.GONE);
                mTv_pickUpAddress.setText(PICKUPPLACE);
                mTv_DropAddress.setText(DROPPLACE);
                if (status.equalsIgnoreCase("Assigned")) {
                    try {
                        // Rings on every Assigned result. playNewTripAlert releases the earlier
                        // player first.
                        playNewTripAlert();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mTv_pickupTime_heading.setVisibility(View.VISIBLE);
                    mTv_pickupTime_heading.setText("PICKUP TIME");
                    mTv_pickUp_Time.setText(PICKUPTIME);
                    mTv_vehicleType.setText(VEHICLETYPE);
                    mTv_vehicleType.setVisibility(View.VISIBLE);
                    mTv_reduceDuration.setVisibility(View.VISIBLE);
                    mBt_Acc_start_stop.setText("ACCEPT");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal));
                    } else {
                        mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal));
                    }
                    mTv_heading_vehicleType.setText("Vehicle Type");
                    mTv_reduceDuration.setText(TIMEOUT);
                    mLay_PickupLocation.setVisibility(View.VISIBLE);
                    if (!timerRunning) {
                        // One extra second is added for MyTimer to skip. TIMEOUT "30" gives
                        // MyTimer(31000, 1000). A non-numeric TIMEOUT throws
                        // NumberFormatException, which the outer catch turns into a re-poll.
                        timeLeft = new MyTimer((Integer.parseInt(TIMEOUT) * 1000) + 1000, 1000);
                        timeLeft.start();
                    }
                } else if (status.equalsIgnoreCase("Assigned_oK")) {
                    // Accepted screen: request type, pickup time, vehicle, drop location and a
                    // green START button.
                    mTv_reqType.setText("Type : " + REQTYPE);
                    mLay_driverStatus.setVisibility(View.GONE);
                    mTv_pickUp_Time.setText(PICKUPTIME);
                    mTv_vehicleType.setText(VEHICLETYPE);
                    mTv_pickupTime_heading.setText("PICKUP TIME");
                    mBt_Acc_start_stop.setText("START");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_green));
                    } else {
                        mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_green));
                    }
                    mTv_reduceDuration.setVisibility(View.GONE);
                    mLay_Droplocation.setVisibility(View.VISIBLE);
                    mTv_pickupTime_heading.setVisibility(View.VISIBLE);
                    mLay_cancelTrip_and_reqType.setVisibility(View.VISIBLE);
                    mLay_while_Accept_customerDetails.setVisibility(View.VISIBLE);
                } else if (status.equalsIgnoreCase("On Trip")) {
                    // The meter screen. The minimum fare and km read just above are shown until
                    // setKm redraws.
                    onTrip();
                }
            }
            // The next status poll follows in 30 s.
            runThreadDriverStatus();
        } catch (Exception e) {
            runThreadDriverStatus();
            e.printStackTrace();
        }
    }

    /**
     * Draws the meter screen with MINIMUMFARE and MINIMUMKM and starts the duration timer, which
     * continues from DURATION_START_TIME when one is stored. kms and the measuring point are left
     * as they are.
     */
    public void onTrip() {
        try {
            mLay_BaseAccept.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).disableListView();
            mLay_driverStatus.setVisibility(View.GONE);
            mTv_distanceHeading.setVisibility(View.VISIBLE);
            mTv_fareHeading.setVisibility(View.VISIBLE);
            mLay_driverStatus.setVisibility(View.GONE);
            mTv_heading_vehicleType.setText("Duration");
            mTv_pickupTime_heading.setText("Rs " + MINIMUMFARE);
            mTv_pickUp_Time.setText(MINIMUMKM + " Kms");
            handler.postDelayed(updateTimer, 0);
            mBt_Acc_start_stop.setText("STOP");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_red));
            } else {
                mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_red));
            }
            mLay_while_Accept_customerDetails.setVisibility(View.GONE);
            mLay_Droplocation.setVisibility(View.GONE);
            mLay_PickupLocation.setVisibility(View.GONE);
            mTv_pickupTime_heading.setVisibility(View.VISIBLE);
            mTv_pickUp_Time.setVisibility(View.VISIBLE);
            mTv_waiting_heading.setVisibility(View.VISIBLE);
            mTv_waiting_charge.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only three status codes are handled; any other result is ignored.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can
                // initialize location requests here.
                try {
                    // getLastLocation can fail while the client is not connected. The catch then
                    // runs checkForInternet, which checks again or asks for a network.
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    setLocationInMap(mLastLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                    checkForInternet();
                }

                break;
            // The result of the settings dialog goes to the host activity with
            // REQUEST_CHECK_SETTINGS.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult().
                    locationSettingsResult.getStatus().startResolutionForResult(
                            mActivity, REQUEST_CHECK_SETTINGS);
                } catch (Exception e) {
                    Toast.makeText(mActivity, "PendingIntent unable to execute request.", Toast.LENGTH_SHORT).show();
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                // The settings cannot be fixed from here, so the screen is left through a back
                // press.
                mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Stores the map, hides its controls and sets the info window adapter. The my-location layer,
     * the source of onMyLocationChange fixes, is enabled only when fine or coarse location
     * permission is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMyLocationChangeListener(this);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.setInfoWindowAdapter(mInfoWindowAdapter);
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The main button's current label picks its action. ACCEPT accepts at once, while START
        // and STOP first ask for confirmation. jobDetails, tripAcceptResult, tripStartResult,
        // onTrip and normalStatus set the label.
        switch (v.getId()) {
            case R.id.bt_remove_no_response:
                removeNoPickUpNoResponse();
                break;
            case R.id.imv_call_to_customer:
                try {
                    // ACTION_CALL needs CALL_PHONE. Without it the permission is requested, and
                    // onRequestPermissionsResult places the call when it is granted.
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_CODE);
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + customerMobileNo));
                        startActivity(callIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.bt_cancelTrip:
                cancelTrip();
                break;
            case R.id.btn_Acc_Str_sto:
                if (mBt_Acc_start_stop.getText().toString().equalsIgnoreCase("ACCEPT"))//Accept Call
                {
                    // The ring and the countdown stop before the request. A countdown reaching
                    // onFinish would otherwise redraw the normal screen while the status is still
                    // Assigned.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (timerRunning) {
                        timerRunning = false;
                        timeLeft.cancel();
                    }
                    callServiceTripAccepted();


                } else if (mBt_Acc_start_stop.getText().toString().equalsIgnoreCase("START")) //Trip Start
                {

                    PopUp.showNetworkAlertDialog(mActivity, "Start trip",
                            "Do You Want to Start This Trip?", "Ok", "Cancel", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_green));
                                    } else {
                                        mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_green));
                                    }
                                    // Sends tripstart only after the driver confirms.
                                    tripStart();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                } else if (mBt_Acc_start_stop.getText().toString().equalsIgnoreCase("STOP")) //Trip End
                {
                    PopUp.showNetworkAlertDialog(mActivity, "End trip",
                            "Want to end the trip?", "Ok", "Cancel", false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Ends the trip only after the driver confirms.
                                    tripEnd();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });


                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends pickupcancel with a progress dialog and shows the server's reply. The screen is not
     * changed here, and failures show nothing.
     */
    private void cancelTrip() {
        SoapServiceProcessor cancelTripProcessor = new SoapServiceProcessor(mActivity, "pickupcancel", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    cancelTripResult(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {

            }
        });
        cancelTripProcessor.showProgress = true;
        cancelTripProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""));
    }

    private void cancelTripResult(String result) throws JSONException, AccountsException {
        JSONObject jobDetails = new JSONObject(result);
        if (!jobDetails.optBoolean("Success", false)) {
            throw new AccountsException(jobDetails.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        // On success the server's Status text is shown as the message.
        PopUp.showAlertDialog(mActivity, "Message", jobDetails.optJSONArray("data").optJSONObject(0).optString("Status"));


    }

    /**
     * Sends vehiclerelease with a progress dialog. Failures show nothing.
     */
    private void removeNoPickUpNoResponse() {
        SoapServiceProcessor vehicleReleaseProcessor = new SoapServiceProcessor(mActivity, "vehiclerelease", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    vehicleReleaseResult(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {

            }
        });
        vehicleReleaseProcessor.showProgress = true;
        vehicleReleaseProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""));
    }

    private void vehicleReleaseResult(String result) throws JSONException, AccountsException {
        JSONObject jobDetails = new JSONObject(result);
        if (!jobDetails.optBoolean("Success", false)) {
            throw new AccountsException(jobDetails.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        // Only the displayed text becomes Vacant. driver_status is not written here, so the next
        // poll still compares against the stored status.
        mBt_RemoveNoPickUp.setVisibility(View.GONE);
        mTv_driverStatus.setText("Vacant");
        PopUp.showAlertDialog(mActivity, "Message", jobDetails.optJSONArray("data").optJSONObject(0).optString("Status"));
    }

    /*
     ***********************************************************************************************
     *                             To display normal screen
     ***********************************************************************************************
     */
    public void normalStatus() {
        // Clears the map overlays, resets the screen to the vacant layout with an ACCEPT label and
        // zeroes the waiting state, then schedules a poll. kms and the stored trip keys are not
        // reset here; vehicleStatusView and tripEndResult remove those.
        try {
            mGoogleMap.clear();
            mTv_driverStatus.setText("Vacant");
            ((MainActivity) getActivity()).enableListView();
            mBt_Acc_start_stop.setText("ACCEPT");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal));
            } else {
                mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal));
            }
            mTv_vehicleType.setText("");
            mLay_Droplocation.setVisibility(View.GONE);
            mLay_BaseAccept.setVisibility(View.GONE);
            mLay_while_Accept_customerDetails.setVisibility(View.GONE);
            mLay_driverStatus.setVisibility(View.VISIBLE);
            mTv_distanceHeading.setVisibility(View.GONE);
            mTv_fareHeading.setVisibility(View.GONE);
            waitingCheckRunning = false;
            starttime_waiting = 0L;
            updatedtime = 0L;
            mWaitingAmount = 0;
            timeSwapBuff = 0L;
            loop_for_waitingTimeAdded = false;
            runThreadDriverStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     ***********************************************************************************************
     *                             To Call service for accepting the trip
     ***********************************************************************************************
     */
    private void callServiceTripAccepted() {
        // Sends addressok with a progress dialog. On failure nothing is shown and the button keeps
        // its ACCEPT label.
        SoapServiceProcessor tripAcceptProcessor = new SoapServiceProcessor(mActivity, "addressok", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    tripAcceptResult(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {

            }
        });
        tripAcceptProcessor.showProgress = true;
        tripAcceptProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""));
    }

    private void tripAcceptResult(String result) throws JSONException, AccountsException {
        JSONObject jobDetails = new JSONObject(result);
        if (!jobDetails.optBoolean("Success", false)) {
            throw new AccountsException(jobDetails.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        // Stored so that when the next poll returns Assigned_oK it matches and the screen drawn
        // here is not redrawn.
        editor.putString("driver_status", "Assigned_oK").commit();
        mTv_reqType.setText("Type : " + REQTYPE);
        mTv_heading_vehicleType.setText("Vehicle Type");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_green));
        } else {
            mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_green));
        }
        mBt_Acc_start_stop.setText("START");
        mLay_driverStatus.setVisibility(View.GONE);
        mLay_while_Accept_customerDetails.setVisibility(View.VISIBLE);
        mLay_Droplocation.setVisibility(View.VISIBLE);
        mLay_cancelTrip_and_reqType.setVisibility(View.VISIBLE);
        mTv_reduceDuration.setVisibility(View.GONE);
    }

    /**
     * CALL_CODE places the call on grant. SMS_CODE runs tripEnd again, which re-reads the fare and
     * km from the screen and sends both the SMS and the tripend request. A denial shows
     * "Permission Cancelled".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALL_CODE) {
            // Exactly one result is expected because each request asks for a single permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + customerMobileNo));
                startActivity(callIntent);
            } else {
                PopUp.showAlertDialog(mActivity, "Sorry", "Permission Cancelled");
            }
        } else if (requestCode == SMS_CODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tripEnd();
            } else {
                PopUp.showAlertDialog(mActivity, "Sorry", "Permission Cancelled");
            }
        }

    }

    /*
    ***********************************************************************************************
    *                             To start the trip
    ***********************************************************************************************
    */
    private void tripStart() {
        // Sends the IMEI with the last PRE_LAT and PRE_LNG saved by setUpMap, or empty strings
        // before any fix. Plain execute uses AsyncTask's serial executor, unlike the polls.
        SoapServiceProcessor tripStartProcessor = new SoapServiceProcessor(mActivity, "tripstart", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    tripStartResult(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {

            }
        });
        tripStartProcessor.showProgress = true;
        tripStartProcessor.execute("imeino", preferences.getString("IMEINO", ""), "lat", preferences.getString("PRE_LAT", ""), "lon", preferences.getString("PRE_LNG", ""), "location", "");
    }

    private void tripStartResult(String result) throws JSONException, AccountsException {
        JSONObject tripStartresultJson = new JSONObject(result);
        if (!tripStartresultJson.optBoolean("Success", false)) {
            throw new AccountsException(tripStartresultJson.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        // Stored locally for the same reason. The duration timer starts, and setKm measures on
        // later fixes, from zero and from this trip's own first fix.
        editor.putString("driver_status", "On Trip").commit();
        kms = 0;
        distanceMeasureLastLocation = null;
        mLay_cancelTrip_and_reqType.setVisibility(View.GONE);
        mLay_while_Accept_customerDetails.setVisibility(View.GONE);
        mLay_Droplocation.setVisibility(View.GONE);
        mLay_PickupLocation.setVisibility(View.GONE);
        mLay_driverStatus.setVisibility(View.GONE);
        mTv_distanceHeading.setVisibility(View.VISIBLE);
        mTv_fareHeading.setVisibility(View.VISIBLE);
        // The meter starts at the minimum fare and km, and setKm replaces them once it measures.
        mTv_pickupTime_heading.setText("Rs " + MINIMUMFARE);
        mTv_pickUp_Time.setText(MINIMUMKM + " Kms");
        mTv_heading_vehicleType.setText("Duration");
        mTv_vehicleType.setVisibility(View.VISIBLE);
        mTv_waiting_heading.setVisibility(View.VISIBLE);
        mTv_waiting_charge.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_red));
        } else {
            mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_red));
        }
        mBt_Acc_start_stop.setText("STOP");
        // If no DURATION_START_TIME is stored, the first run of updateTimer stores one, so the
        // duration counts from now.
        handler.postDelayed(updateTimer, 0);

    }


    ///////////////////////////////////////////////
    /// InfoWindowAdapter

    GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

        // Inflates a new view on every call. The address line is filled only once a lookup has
        // produced one.
        @Override
        public View getInfoWindow(Marker marker) {

            View v = inflater.inflate(R.layout.dialog_map_info_window, null);
            if (mLastLocationAddress != null) {
                TextView Tv_title = (TextView) v.findViewById(R.id.txt_current_address);
                Tv_title.setText(mLastLocationAddress);
            }
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // getInfoWindow never returns null, so the map does not ask for content.
            return null;
        }
    };

    /**
     * The reverse-geocode task in flight. setLocationInMap checks its status before starting
     * another.
     */
    FindGeocoderPlacesProcessor placesProcessor;

    /**
     * Recomputes the waiting clock and charge from the stored total and the running spell. For
     * example, 90000 ms stored plus 45000 ms running gives 135000 ms: 15 s, 2 min, 0 h. With
     * WAITING_CHARGE 5 the charge is 10 and the text reads "00:02:15 / 10". Without a stored
     * charge it uses 2 per minute.
     */
    public Runnable updateTimerWaiting = new Runnable() {
        public void run() {
            timeInMilliseconds_waiting = SystemClock.uptimeMillis() - starttime_waiting;
            updatedtime = timeSwapBuff + timeInMilliseconds_waiting;
            secs = (int) (updatedtime / 1000);
            secs = secs % 60;
            mins_count_for_charge = (int) (updatedtime / (1000 * 60));
            mins_count_waiting = mins_count_for_charge % 60;
            hour = (int) (updatedtime / (60 * 60 * 1000));
            mWaitingAmount = mins_count_for_charge * preferences.getInt("WAITING_CHARGE", 2);
            mTv_waiting_charge.setText(String.format("%02d", hour) + ":"
                    + String.format("%02d", mins_count_waiting) + ":"
                    + String.format("%02d", secs) + " / " + mWaitingAmount);
            mTv_waiting_charge.setTextColor(Color.RED);
            // Reposts itself with no delay, so it keeps running until setKm, tripEndResult or
            // onDestroyView removes it.
            handler.postDelayed(this, 0);
        }

    };

    /**
     * Shows the trip duration since DURATION_START_TIME. For example, 3725000 ms gives 3725 s: 5
     * s, 62 min shown as 02, 1 h, so "01:02:05".
     */
    public Runnable updateTimer = new Runnable() {
        public void run() {
            // The start is an uptimeMillis value kept in preferences, so a new fragment instance
            // continues the same count. Uptime restarts at boot and does not advance in deep
            // sleep.
            if (preferences.contains("DURATION_START_TIME")) {
                timeInMilliseconds = SystemClock.uptimeMillis() - preferences.getLong("DURATION_START_TIME", 0);
            } else {
                timeInMilliseconds = SystemClock.uptimeMillis() - (SystemClock.uptimeMillis() + 1000);
                editor.putLong("DURATION_START_TIME", SystemClock.uptimeMillis() + 1000).commit();
            }
            secs = (int) (timeInMilliseconds / 1000);
            secs = secs % 60;
            mins = (int) ((timeInMilliseconds / (1000 * 60)) % 60);
            hour = (int) (timeInMilliseconds / (60 * 60 * 1000));
            mTv_vehicleType.setText(String.format("%02d", hour) + ":"
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));

            // Reposts itself with no delay until onDestroyView, the Vacant branch or tripEndResult
            // removes it.
            handler.postDelayed(this, 0);
        }

    };


    private void tripEnd() {
        // The fare and km are taken from the screen text. "Rs 140" becomes "140" and "6.500 Kms"
        // becomes "6.500". Below the thresholds these are the minimum values setKm put there.
        fareAmount = mTv_pickupTime_heading.getText().toString().replace("Rs ", "");
        totalKms = mTv_pickUp_Time.getText().toString().replace(" Kms", "");
        // Without a network, the fare goes to the customer by SMS before the request is attempted.
        final boolean fareSentBySms = !NetworkHelper.isNetworkAvailable(mActivity);
        try {
            if (fareSentBySms) {
                // Above LOLLIPOP the SEND_SMS permission is checked at run time. If it is missing,
                // the method requests it and returns without sending anything, and
                // onRequestPermissionsResult reruns tripEnd on grant.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.SEND_SMS}, SMS_CODE);
                        return;
                    }
                    sendSMS(fareAmount, totalKms);
                } else {
                    sendSMS(fareAmount, totalKms);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tripend request is sent whether or not an SMS went out.
        SoapServiceProcessor tripEndProcessor = new SoapServiceProcessor(mActivity, "tripend", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    tripEndResult(result, totalKms, fareAmount);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                // The SMS fallback here runs only when the network went after tripEnd had checked
                // it, since tripEnd has already sent the SMS otherwise. With the network up, the
                // driver only sees the retry message.
                PopUp.showAlertDialog(mActivity, "Request failed", "Sorry, Please try again");
                try {
                    if (!fareSentBySms && !NetworkHelper.isNetworkAvailable(mActivity)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, SMS_CODE);
                            } else {
                                sendSMS(fareAmount, totalKms);
                            }
                        } else {
                            sendSMS(fareAmount, totalKms);
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        tripEndProcessor.showProgress = true;
        // Sends the IMEI, the fare and km strings, and the last saved position, with an empty
        // location text.
        tripEndProcessor.execute( "imeino", preferences.getString("IMEINO", ""), "fare", fareAmount, "km", totalKms,
                "lat", preferences.getString("PRE_LAT", ""), "lon", preferences.getString("PRE_LNG", ""), "location", "");
    }


    /**
     * Sends the fare summary to the customer's number stored as CUSTOMER_NUMBER. Any exception is
     * shown as a long toast and not thrown.
     */
    public void sendSMS(String fareAmount, String totalKms) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // The number is "" when no job stored one. Passing null intents means no send or
            // delivery reports come back.
            smsManager.sendTextMessage(preferences.getString("CUSTOMER_NUMBER", ""), null,
                    "Thanks for using Fast Track. You last trip fare is Rs." + fareAmount + " for " +
                            "distance travelled " + totalKms + " kms", null,
                    null);

        } catch (Exception ex) {
            Toast.makeText(mActivity, ex.getMessage().toString(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    /**
     * On a failure the server's Status is shown and the meter keeps running, so STOP can be
     * pressed again. On success, the trip state is reset only when the driver taps the dialog's
     * button.
     */
    private void tripEndResult(String result, String totalkm, String fareAmount) throws JSONException, AccountsException {
        JSONObject tripEndresultJson = new JSONObject(result);
        if (!tripEndresultJson.optBoolean("Success", false)) {
            PopUp.showAlertDialog(
                    mActivity,
                    "Sorry",
                    tripEndresultJson.optJSONArray("data").optJSONObject(0)
                            .optString("Status"));

        } else {

            PopUp.showAlertDialog(
                    mActivity,
                    "Success",
                    "Trip Completed Successfully",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Zeroes the fare inputs and both clocks, so the next trip's meter
                            // starts from nothing.
                            MINIMUMFARE = "0";
                            MINIMUMKM = "0";
                            kms = 0.0;
                            mWaitingAmount = 0;
                            timeInMilliseconds = 0L;
                            timeInMilliseconds_waiting = 0L;
                            starttime_waiting = 0L;
                            mins = 0;
                            hour = 0;
                            secs = 0;
                            mins_count_waiting = 0;
                            mins_count_for_charge = 0;
                            updatedtime = 0L;
                            timeSwapBuff = 0L;
                            // Shows the fare and km that were sent, not values recomputed after
                            // the reset.
                            showTravelledAmountDialog(mActivity, fareAmount, totalkm);
                            mTv_waiting_charge.setText("00:00:00 / 0");

                            // Removing the trip keys makes the next trip store a fresh start time.
                            // Removing INCREASE_AMT also makes onResume refetch during a trip.
                            editor.remove("DURATION_START_TIME").remove("DURATION_WAITING").remove("INCREASE_AMT").remove("WAITING_CHARGE").remove("CUSTOMER_NUMBER").commit();
                            handler.removeCallbacks(updateTimerWaiting);
                            handler.removeCallbacks(updateTimer);
                            mTv_vehicleType.setVisibility(View.GONE);
                            normalStatus();
                        }
                    });
        }
    }


    /**
     * Shows a non-cancelable amount dialog in the app's font. A fare of "0" shows the word "Meter"
     * centred in place of a rupee amount.
     */
    public void showTravelledAmountDialog(final Context context, String amt, String km) {
        final Dialog dialog = new Dialog(context, R.style.AppThemeDialog_amount);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_show_amount, null);
        dialog.setContentView(view);
        changeTypeface((ViewGroup) view, context);
        TextView titleAmount = (TextView) view.findViewById(R.id.title_amount);
        TextView mTv_rupeeSymbol = (TextView) view.findViewById(R.id.tv_rupeesymbol);
        // Found through the dialog once setContentView has attached the view. The local kms here
        // shadows the distance field.
        final TextView amount = (TextView) dialog.findViewById(R.id.tv_amt);
        final TextView kms = (TextView) dialog.findViewById(R.id.tv_kms);
        if (amt.equalsIgnoreCase("0")) {
            mTv_rupeeSymbol.setVisibility(View.GONE);
            amount.setGravity(Gravity.CENTER);
            amount.setText("Meter");
        } else {
            amount.setGravity(Gravity.LEFT);
            mTv_rupeeSymbol.setVisibility(View.VISIBLE);
            amount.setText(amt);
        }

        // The km string is shown as received from tripEnd.
        kms.setText(km + " Kms");

        final Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs two taps. The first sets the static flag and shows a toast, and the second
                // dismisses the dialog and clears the flag. Because the flag is static, its state
                // carries over to the next dialog.
                if (amountShown) {
                    amountShown = false;
                    dialog.dismiss();
                } else {
                    amountShown = true;
                    Toast.makeText(context, "Please click ok once again to close amount dialog", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();

    }

    /**
     * Walks the view tree and sets the asset font on text views. It descends only into the listed
     * container types, and the typeface is loaded again at each level of recursion.
     */
    public static void changeTypeface(ViewGroup vGroup, Context context) {
        Typeface typeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/segoeui.ttf");

        for (int i = 0; i < vGroup.getChildCount(); i++) {
            View v = vGroup.getChildAt(i);
            if (v instanceof ImageView || v instanceof ImageButton || v instanceof ListView) {

            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof RadioButton) {
                ((RadioButton) v).setTypeface(typeface);
            } else if (v instanceof DrawerLayout || v instanceof FrameLayout
                    || v instanceof LinearLayout || v instanceof RelativeLayout
                    || v instanceof RadioGroup) {
                changeTypeface((ViewGroup) v, context);
            }
        }
    }

    /**
     * Plays the default notification sound on a loop and keeps the screen on while it rings. It
     * stops on ACCEPT, onStop, a Vacant or Assigned_oK status, or a countdown timeout.
     */
    private void playNewTripAlert() {
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The player of an earlier assignment is released, so it can't keep ringing.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(mActivity, notification);
            mediaPlayer.setLooping(true);
            mediaPlayer.setScreenOnWhilePlaying(true);
            if (mediaPlayer != null) mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a driving route on the map. The four strings are the vehicle's latitude and longitude,
     * then the drop point's. The route document is fetched through mapRoute in the background and
     * kept in the shared document field.
     */
    private class GetRouteTask extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog;
        String response = "";
        LatLng latLngVehicle, latLngDrop;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {
            // A string that is not a decimal number throws NumberFormatException here, on the
            // background thread.
            latLngVehicle = new LatLng(Double.parseDouble(urls[0]), Double.parseDouble(urls[1]));
            latLngDrop = new LatLng(Double.parseDouble(urls[2]), Double.parseDouble(urls[3]));
            document = mapRoute.getDocument(latLngVehicle, latLngDrop, "driving");
            response = "Success";
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (response.equalsIgnoreCase("Success")) {
                ArrayList<LatLng> directionPoint = mapRoute.getDirection(document);
                // Red polyline, 3 px wide, through every point of the route in order.
                PolylineOptions rectLine = new PolylineOptions().width(3).color(Color.RED);

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
                mGoogleMap.addPolyline(rectLine);
            }
        }
    }

    Document document;
    MapRoute mapRoute;

    /**
     * Builds a Directions API JSON URL. For example, origin (1.5, 2.5) and destination (3.5, 4.5)
     * give ".../directions/json?origin=1.5,2.5&destination=3.5,4.5&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        // Sensor parameter
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Countdown for accepting an assigned trip. Each second it updates the remaining time and
     * alternates the colours of the label and button.
     */
    public class MyTimer extends CountDownTimer {
        private long millisActual;
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The threshold below which ticks are shown. MyTimer(31000, 1000) gives 30000, so the
            // first tick, with more than 30 s left, changes nothing.
            this.millisActual = millisInFuture - 1000; //actual time limit
        }

        public void onTick(long millisUntilFinished) {
            timerRunning = true;
            // Shows the whole seconds left, using integer division of the remaining milliseconds.
            if (millisUntilFinished <= millisActual) {
                mTv_reduceDuration.setText("Time Left: " + (millisUntilFinished / 1000));
                // Each shown tick swaps red and green on both the label and the button.
                if (colorChange) {
                    colorChange = false;
                    mTv_reduceDuration.setTextColor(getResources().getColor(R.color.red));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_red));
                    } else {
                        mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_red));
                    }
                } else {
                    colorChange = true;
                    mTv_reduceDuration.setTextColor(getResources().getColor(R.color.green_confirmed));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mBt_Acc_start_stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_button_normal_green));
                    } else {
                        mBt_Acc_start_stop.setBackground(getResources().getDrawable(R.drawable.ic_button_normal_green));
                    }
                }

            }
        }

        /**
         * Shows "Timeout". The normal screen comes back, and the ring stops, only if the stored
         * status is still Assigned; an accepted trip keeps its screen.
         */
        public void onFinish() {
            mTv_reduceDuration.setTextColor(getResources().getColor(R.color.red));
            mTv_reduceDuration.setText("Timeout");
            timerRunning = false;
            if (preferences.getString("driver_status", "").equalsIgnoreCase("Assigned")) {
                normalStatus();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        }
    }
}
