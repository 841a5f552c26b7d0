/*
 * Runs the driver app's main screen: a right-side slide menu whose list taps swap fragments in one
 * content container, plus logout and own-trip actions. On creation it sets up the drawer and menu,
 * shows CurrentTrip and starts DriverTrackingService. While another fragment is shown, a Handler
 * reposts a runnable that asks the "vehiclestatus" SOAP call for the driver's status every 15
 * seconds; an "Assigned" reply switches back to CurrentTrip and stops the loop, and onStart and
 * onStop restart and stop it. Every server call goes through SoapServiceProcessor with a
 * RequestListener and reads its values from the shared preferences.
 */
package weldafen.com.fasttrackdriverbangalore.Activity;

import android.accounts.AccountsException;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import weldafen.com.fasttrackdriverbangalore.Fragment.CurrentTrip;
import weldafen.com.fasttrackdriverbangalore.Fragment.NotificationList;
import weldafen.com.fasttrackdriverbangalore.Fragment.ReportDetails;
import weldafen.com.fasttrackdriverbangalore.Fragment.TripsReport;
import weldafen.com.fasttrackdriverbangalore.Fragment.WalletHistory;
import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.MethodUtils;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.View.MandatoryEditText;
import weldafen.com.fasttrackdriverbangalore.adapter.MenuAdapter;
import weldafen.com.fasttrackdriverbangalore.background_process.DriverTrackingService;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

/*
Main Activity with Sideslider.
SlideMenu Items, on click it will swap fragment
 */

public class MainActivity extends BaseActivity implements OnItemClickListener, OnClickListener {

    private Button mLogout_Button;
    private TextView mTv_driverName, mTv_vehicleID;
    public MenuDrawer mMenuDrawer;
    public ListView mMenuListView;
    private Intent mDriverTrackingIntent;
    /**
     * Built on first need in onBackPressed and then reused, so returning from ReportDetails shows
     * the same TripsReport instance.
     */
    TripsReport tripsReport;
    CurrentTrip currentTrip;
    /**
     * Last status request started, kept so a new poll can cancel one still running and onStop can
     * cancel the one in flight.
     */
    SoapServiceProcessor driverStatusLoading;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * the status runnable runs on the main thread.
     */
    Handler handler = new Handler();

    /**
     * Does one poll only; the next run is scheduled by the response handling, so each run queues
     * at most one follow-up.
     */
    Runnable runnableVehicleStatus = new Runnable() {
        @Override
        public void run() {
            loadDriverCurrentStatus();

        }
    };

    /**
     * Clears focus in the content container on every drawer state change, so no view behind the
     * menu keeps focus while it opens or closes.
     */
    MenuDrawer.OnDrawerStateChangeListener listener = new MenuDrawer.OnDrawerStateChangeListener() {
        @Override
        public void onDrawerStateChange(int oldState, int newState) {

            findViewById(R.id.fragment_content_main).clearFocus();
        }

        @Override
        public void onDrawerSlide(float openRatio, int offsetPixels) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (isScreenXLarge) {
            mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);
        } else {
            mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, 1);
        }
        mMenuDrawer.setDropShadow(R.drawable.sliding_panel_shadow);
        mMenuDrawer.setDropShadowSize(20);
        mMenuDrawer.setMenuView(R.layout.fragment_slider_menu);
        mMenuDrawer.setMenuSize(menuWidth);
        mMenuDrawer.setOnDrawerStateChangeListener(listener);

        init();
        // The order of the items from MethodUtils.setMenuItems must match the CURRENT_TRIP,
        // WALLET, NOTIFICATION, REPORT and OWN_TRIP constants, because onItemClick switches on the
        // tapped position.
        mMenuListView.setAdapter(new MenuAdapter(mActivity, R.layout.customized_menuitem_list, MethodUtils.setMenuItems()));
        mMenuListView.setOnItemClickListener(this);
        mLogout_Button.setOnClickListener(this);

        // Show Current trip fragment at the startup
        onItemClick(null, null, CURRENT_TRIP, 0);

        // The intent is kept in a field; the service is started on every onCreate.
        mDriverTrackingIntent = new Intent(mActivity, DriverTrackingService.class);
        startService(mDriverTrackingIntent);
    }



    /**
     * Cancels a still-running status request before starting another, so at most one is in flight.
     * Parse errors, a missing data array and a failure status all end in onRequestFailed, which
     * schedules the next poll before showing the alert, so polling goes on after errors with one
     * alert per failed poll.
     */
    private void loadDriverCurrentStatus() {
        if (driverStatusLoading != null && driverStatusLoading.getStatus() == AsyncTask.Status.RUNNING)   // thread already running
            driverStatusLoading.cancel(true);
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
                PopUp.showAlertDialog(mActivity, "Request failed", exception.getMessage());
            }
        });
        driverStatusLoading.showProgress = false;
        // Uses the thread-pool executor so the poll does not wait behind other AsyncTasks on the
        // default serial executor; arguments are name/value pairs, here the stored IMEI or an
        // empty string.
        driverStatusLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""));
    }

    /**
     * Example: {"Success":true,"data":[{"Status":"assigned"}]} matches case-insensitively and
     * shows CurrentTrip; "Vacant" schedules another poll in 15 s. A false or missing Success
     * throws AccountsException carrying the server's Status text, and a missing data array throws
     * NullPointerException; the caller catches both.
     */
    private void validateDriverStatus(String result) throws JSONException, AccountsException, NullPointerException {
        JSONObject mDriverStatusObject = new JSONObject(result);
        if (mDriverStatusObject.optBoolean("Success", false)) {
            if (mDriverStatusObject.optJSONArray("data").optJSONObject(0).optString("Status", "").equalsIgnoreCase("Assigned"))
                setCurrentTripFragment();
            else
                runThreadDriverStatus();
        } else
            throw new AccountsException(mDriverStatusObject.optJSONArray("data").optJSONObject(0).optString("Status"));

    }

    /**
     * Queues one poll 15 000 ms out without cancelling one already queued, so callers that may
     * have one pending remove it first, as onItemClick does.
     */
    private void runThreadDriverStatus() {
        handler.postDelayed(runnableVehicleStatus, 15000);
    }

    /**
     * Stops the poll, since CurrentTrip is what it waits for, and replaces the content only when
     * CurrentTrip is not already shown, so a visible one is not recreated.
     */
    private void setCurrentTripFragment() {
        if (handler != null)
            handler.removeCallbacks(runnableVehicleStatus);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content_main);
        if (!(fragment instanceof CurrentTrip)) {
            setNewFragment(new CurrentTrip(), getString(R.string.title_current_trip), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the status poll that onStop removed, unless CurrentTrip is shown and polls for
        // itself.
        if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_content_main) instanceof CurrentTrip))
            runThreadDriverStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops the status poll while the activity is not visible, a request in flight included.
        super.onStop();
        if (handler != null)
            handler.removeCallbacks(runnableVehicleStatus);
        if (driverStatusLoading != null)
            driverStatusLoading.cancel(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes the removal synchronously before the activity is gone.
        editor.remove("INCREASE_AMT").commit();

    }

    /**
     * Sends the stored location of the device to the server.
     */
    private void sendCurrentLocation() {
        // Sends the stored PRE_LAT and PRE_LNG with an empty address; unlike the status poll, a
        // failure only shows an alert and nothing is retried.
        SoapServiceProcessor soapProcessor = new SoapServiceProcessor(mActivity, "locationtracking", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    locationUpdate(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity, "Request failed", exception.getMessage());
            }
        });
        soapProcessor.showProgress = false;
        soapProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "imeino", preferences.getString("IMEINO", ""), "lat", preferences.getString("PRE_LAT", ""), "lon", preferences.getString("PRE_LNG", ""), "address", "");

    }

    /**
     * A successful reply needs no further handling; only a failure status is turned into an
     * exception for the listener.
     */
    private void locationUpdate(String result) throws JSONException, AccountsException {
        JSONObject resultLocationTracking = new JSONObject(result);
        if (resultLocationTracking.optBoolean("Success", false)) {

        } else
            throw new AccountsException(resultLocationTracking.optJSONArray("data").optJSONObject(0).optString("Status"));

    }

    /**
     * With the listener removed, menu taps do nothing until enableListView attaches this activity
     * again.
     */
    public void disableListView() {
        mMenuListView.setOnItemClickListener(null);
    }

    public void enableListView() {
        mMenuListView.setOnItemClickListener(this);
    }

    private void init() {
        mMenuListView = (ListView) findViewById(R.id.menuList);
        mLogout_Button = (Button) findViewById(R.id.button_logout);
        mTv_driverName = (TextView) findViewById(R.id.txt_driver_name);
        mTv_vehicleID = (TextView) findViewById(R.id.txt_vehicle_id);

        // Shows e.g. "ABC (D12)" for name ABC and code D12; with nothing stored it shows " ()".
        mTv_driverName.setText(preferences.getString("DRIVER_NAME", "") + " (" + preferences.getString("DRIVER_CODE", "") + ")");
        mTv_vehicleID.setText(preferences.getString("VEHICLE_ID", ""));
    }

    /**
     * Checked in order: an open drawer on a non-xlarge screen is closed; ReportDetails goes back
     * to the cached reports list; on CurrentTrip the press is swallowed while driver_status
     * contains "Assigned" or "On Trip", else the default back runs; any other fragment returns to
     * CurrentTrip.
     */
    @Override
    public void onBackPressed() {
        if (mMenuDrawer.isMenuVisible() && !isScreenXLarge)
            mMenuDrawer.closeMenu();
        else if (getSupportFragmentManager().findFragmentById(R.id.fragment_content_main).getClass() == ReportDetails.class) {
            if (tripsReport == null)
                tripsReport = new TripsReport();
            setNewFragment(tripsReport, getString(R.string.title_reports), false);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_content_main).getClass() == CurrentTrip.class) {
            if (preferences.getString("driver_status", "").contains("Assigned") || preferences.getString("driver_status", "").contains("Assigned_oK") || preferences.getString("driver_status", "").contains("On Trip")){
            } else {
                super.onBackPressed();
            }
        } else {
            if(currentTrip==null)
                currentTrip = new CurrentTrip();
            setNewFragment(currentTrip, "CURRENT TRIP", false);
        }
    }

    /**
     * Takes a View so it can be bound as a click handler; the view itself is not used.
     */
    public void openSlider(View v) {
        mMenuDrawer.toggleMenu();
    }

    /**
     * Also called from onCreate with null parent and view to show the first screen. The back stack
     * is cleared first so the new fragment is not stacked on old entries.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mMenuDrawer.closeMenu();
        clearBackStack();
        // For any screen but CURRENT_TRIP the poll is removed and posted again, leaving exactly
        // one pending run 15 s out; CURRENT_TRIP instead stops it below.
        if(position != CURRENT_TRIP && handler!=null) {
            handler.removeCallbacks(runnableVehicleStatus);
            handler.postDelayed(runnableVehicleStatus, 15000);
        }
        switch (position) {
            case CURRENT_TRIP:
                if (handler != null)
                    handler.removeCallbacks(runnableVehicleStatus);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content_main);
                if (!(fragment instanceof CurrentTrip)) {
                    setNewFragment(new CurrentTrip(), getString(R.string.title_current_trip), false);
                }
                break;
            case WALLET:
                setNewFragment(new WalletHistory(), getString(R.string.title_wallet), false);
                break;
            case NOTIFICATION:
                setNewFragment(new NotificationList(), getString(R.string.title_notification), false);
                break;
            case REPORT:
                setNewFragment(new TripsReport(), getString(R.string.title_reports), false);
                break;
            case OWN_TRIP:
                // An own trip may only start from a vacant vehicle; otherwise a toast asks the
                // driver to wait for the status change.
                if (preferences.getString("driver_status", "").contains("Vacant"))
                    showOwnDialog();
                else
                    Toast.makeText(mActivity, "Wait a sec, vehicle status not yet changed", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * OWN_TRIP_DIALOG is set true while the dialog is open; Cancel sets it false, and after OK it
     * is reset when the own-trip request completes or fails. Invalid input leaves the dialog open
     * with no message.
     */
    private void showOwnDialog() {
        editor.putBoolean("OWN_TRIP_DIALOG", true).commit();
        final Dialog dialog = new Dialog(mActivity, R.style.AppThemeDialog);
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_own_trip_confirmationt, null);
        PopUp.changeTypeface(contentView, mActivity);
        dialog.setContentView(contentView);
        final MandatoryEditText mCustomerNameET = (MandatoryEditText) dialog.findViewById(R.id.edt_customer_name);
        final MandatoryEditText mCustomerMobileET = (MandatoryEditText) dialog.findViewById(R.id.edt_mobile_no);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_cancel) {
                    editor.putBoolean("OWN_TRIP_DIALOG", false).commit();
                    dialog.dismiss();
                } else if (!isEmpty(mCustomerNameET, mCustomerMobileET) && mCustomerMobileET.getText().toString().length() != 0) {
                    // The two bounds together accept exactly 10 characters: a 9- or 11-digit
                    // number keeps the dialog open.
                    if (mCustomerMobileET.length() <= 10 && mCustomerMobileET.length() >= 10) {
                        processOwnTripMethod(mCustomerNameET.getString(), mCustomerMobileET.getString());
                        dialog.dismiss();
                    }
                }

            }
        };

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(onClickListener);
        dialog.show();

    }

    /**
     * Uses plain execute, so unlike the status poll it runs on the default serial executor.
     * Customer name and phone go with the stored IMEI and last coordinates and an empty location.
     */
    private void processOwnTripMethod(String mCustomerName, String mCustomerMobile) {
        SoapServiceProcessor processor = new SoapServiceProcessor(mActivity, "owntrip", new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    editor.putBoolean("OWN_TRIP_DIALOG", false).commit();
                    displayOwnTripDetail(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                editor.putBoolean("OWN_TRIP_DIALOG", false).commit();
                // Exceptions with no message, such as the NullPointerException from a missing data
                // array, get the fixed fallback text.
                String alertMsg = exception.getMessage() != null ? exception.getMessage() : "Request Failed, contact the administrator";
                showFailedDialog(alertMsg);
            }
        });
        processor.execute("imeino", preferences.getString("IMEINO", ""), "lat", preferences.getString("PRE_LAT", ""), "lon", preferences.getString("PRE_LNG", ""), "location", "", "custname", mCustomerName, "custphno", mCustomerMobile);

    }

    /**
     * Success only informs the driver with an alert; a failure status becomes an AccountsException
     * for the listener.
     */
    private void displayOwnTripDetail(String result) throws JSONException, AccountsException {
        JSONObject ownTripJson = new JSONObject(result);
        if (ownTripJson.optBoolean("Success", false)) {
            PopUp.showAlertDialog(mActivity, "Success", "Own trip started successfully");
        } else
            throw new AccountsException(ownTripJson.optJSONArray("data").optJSONObject(0).optString("Status"));

    }

    /**
     * Does nothing when the back stack is empty; otherwise it pops every entry, including the
     * first, and removes whatever fragment the container then reports.
     */
    private void clearBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment cFragment=getSupportFragmentManager().findFragmentById(R.id.fragment_content_main);
            if(cFragment!=null)
                getSupportFragmentManager().beginTransaction().remove(cFragment).commit();
        }
    }

    /**
     * The tag also names the back-stack entry when mIsAddBackStack is true; every call in this
     * class passes false.
     */
    public void setNewFragment(Fragment mFragment, String mFragmentTag, boolean mIsAddBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_content_main, mFragment, mFragmentTag);
        if (mIsAddBackStack)
            transaction.addToBackStack(mFragmentTag);
        transaction.commit();
    }


    /**
     * A null view switches the prompt to the minimize wording. The confirm action only finishes
     * the activity: no logout request is sent and no preferences are cleared.
     */
    public void onLogoutClick(View view) {
        String content = view != null ? "Wish to logout the application?" : "Wish to minimize the application?";
        PopUp.showNewAlert(mActivity, "Exit", content, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        }, "OK", "Cancel");
    }


    /**
     * setText comes from BaseActivity and writes the title into the pageTitle view.
     */
    public void setTitle(String title) {
        setText(title, R.id.pageTitle);
    }

    /**
     * Only the logout button is handled; confirming calls logout and the cancel listener does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_logout:
                PopUp.showNetworkAlertDialog(mActivity, "Logout", "Are you sure?", "Ok", "Cancel", false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();

                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;

        }

    }


    /**
     * Sends vehicle ID, driver code and IMEI. The alert shows the server's Status text for a
     * failure reply and a generic retry message for any other error.
     */
    private void logout() {
        new SoapServiceProcessor(mActivity, "logout", new RequestListener<String>() {

            @Override
            public void onRequestCompleted(String result) {
                try {
                    logoutResponse(result);
                } catch (NullPointerException | AccountsException | JSONException e) {
                    onRequestFailed(e);
                }
            }


            @Override
            public void onRequestFailed(Exception e) {

                PopUp.showAlertDialog(mActivity, "Try again!", e instanceof AccountsException ? e.getMessage() : "Error logout again");

            }
        }).execute("vid", preferences.getString("VEHICLE_ID", ""), "did", preferences.getString("DRIVER_CODE", ""), "imeino", preferences.getString("IMEINO", ""));
    }

    /**
     * On success the stored IMEI and device token are removed before the activity finishes; a
     * failure throws the server's Status text as AccountsException.
     */
    private void logoutResponse(String result) throws JSONException, AccountsException, NullPointerException {
        JSONObject mLogoutResponse = new JSONObject(result);
        if (mLogoutResponse.optBoolean("Success", false)) {
            editor.remove("IMEINO").remove("PREF_DEVICETOKEN").commit();
            finish();
        } else
            throw new AccountsException(mLogoutResponse.optJSONArray("data").optJSONObject(0).optString("Status"));
    }

}
