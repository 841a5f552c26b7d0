/*
 * Covers the screens around the trip: registration with an OTP, login, MainActivity's header,
 * drawer, menu fragments and back handling, the periodic status poll, own trips, logout, the
 * wallet and trip reports, pushed messages and the tracking service. Each test sets state on the
 * service or in shared preferences, drives the UI, then checks dialogs, started activities, shown
 * fragments or stored values. frames and pollsIn move the main looper's clock forward, so posted
 * work and timers fall due without real waiting.
 */
package weldafen.com.fasttrackdriverbangalore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import weldafen.com.fasttrackdriverbangalore.Activity.LoginActivity;
import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.Activity.RegistrationClass;
import weldafen.com.fasttrackdriverbangalore.Fragment.CurrentTrip;
import weldafen.com.fasttrackdriverbangalore.Fragment.ReportDetails;
import weldafen.com.fasttrackdriverbangalore.Fragment.TripsReport;
import weldafen.com.fasttrackdriverbangalore.background_process.DriverTrackingService;
import weldafen.com.fasttrackdriverbangalore.receiver.GcmIntentService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
    /**
     * Minimum fare 100 for 4 km, 12 per further km, waiting figure 2 and 30 s to accept; the
     * report test expects this 100 as the estimated amount.
     */
    private static final String BOOKING = "Anita Rao|9880012345|MG Road|Airport|Sedan|10:30 AM|12 MG Road|Call|100|4|12|2|30";

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void frames() {
        // Runs whatever falls due on the main looper within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void openMenuItem(MainActivity main, int position) {
        // Positions used here among the five rows: 1 wallet, 2 notifications, 3 trip reports, 4
        // own trip.
        main.mMenuListView.performItemClick(null, position, position);
        frames();
    }

    private static android.support.v4.app.Fragment shown(MainActivity main) {
        // The fragment now in the content container, or null if none.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content_main);
    }

    @Test
    public void registrationWithOtpThenLogin() {
        RegistrationClass registration = Robolectric.buildActivity(RegistrationClass.class).setup().get();
        ((EditText) registration.findViewById(R.id.et_driverId)).setText("D101");
        registration.findViewById(R.id.bt_register).performClick();
        // A known driver id alone triggers the OTP step; the mobile field then shows while the
        // button keeps its Register label.
        waitUntil(() -> "OTP Sent to mobile no : 9845012345".equals(dialogText(R.id.body)));
        assertEquals(View.VISIBLE, registration.findViewById(R.id.et_mobile).getVisibility());
        assertEquals("Register", text(registration, R.id.bt_register));

        ((EditText) registration.findViewById(R.id.et_otp)).setText(service.otp("D101"));
        registration.findViewById(R.id.bt_register).performClick();
        waitUntil(() -> "Registered Successfully !!!".equals(dialogText(R.id.body)));
        clickInDialog(R.id.btn_ok);
        assertTrue(registration.isFinishing());

        // Logging in copies driver, vehicle and device identity into preferences and replaces the
        // login screen with MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_driver_code)).setText("D101");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("Ravi Kumar", preferences().getString("DRIVER_NAME", ""));
        assertEquals("D101", preferences().getString("DRIVER_CODE", ""));
        assertEquals("KA01AB1234", preferences().getString("VEHICLE_ID", ""));
        assertEquals(DEVICE, preferences().getString("IMEINO", ""));
    }

    @Test
    public void registrationRefusesEmptyAndWrongInput() {
        RegistrationClass registration = Robolectric.buildActivity(RegistrationClass.class).setup().get();
        // An empty id is refused without any dialog.
        registration.findViewById(R.id.bt_register).performClick();
        frames();
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) registration.findViewById(R.id.et_driverId)).setText("D101");
        registration.findViewById(R.id.bt_register).performClick();
        waitUntil(() -> dialogText(R.id.body) != null && dialogText(R.id.body).startsWith("OTP Sent"));
        clickInDialog(R.id.btn_ok);
        // Resend issues a fresh OTP, so the code is read only after it.
        registration.findViewById(R.id.bt_resend_otp).performClick();
        waitUntil(() -> dialogText(R.id.body) != null && dialogText(R.id.body).startsWith("OTP Sent"));
        String otp = service.otp("D101");
        ((EditText) registration.findViewById(R.id.et_otp)).setText((otp.charAt(0) == '9' ? "0" : "9") + otp.substring(1));
        registration.findViewById(R.id.bt_register).performClick();
        waitUntil(() -> "Invalid OTP".equals(dialogText(R.id.body)));
    }

    @Test
    public void loginMarksAnEmptyCodeAndShowsARefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText code = (EditText) login.findViewById(R.id.edt_driver_code);
        login.findViewById(R.id.btn_login).performClick();
        frames();
        // Index 2 of getCompoundDrawables is the right-hand drawable, set to mark the empty field;
        // no dialog appears.
        assertNotNull(code.getCompoundDrawables()[2]);
        assertNull(ShadowDialog.getLatestDialog());

        code.setText("D101");
        login.findViewById(R.id.btn_login).performClick();
        // A code not registered on this device gets a refusal, and the register button leads to
        // RegistrationClass.
        waitUntil(() -> "This device is not registered for the driver".equals(dialogText(R.id.body)));

        login.findViewById(R.id.btn_register).performClick();
        assertEquals(RegistrationClass.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenHeaderTitlesDrawerAndBack() {
        MainActivity main = openMain();
        // Name, code and vehicle come from the preferences written at login.
        assertEquals("Ravi Kumar (D101)", text(main, R.id.txt_driver_name));
        assertEquals("KA01AB1234", text(main, R.id.txt_vehicle_id));
        assertEquals("CURRENT TRIP", text(main, R.id.pageTitle));
        assertEquals(5, main.mMenuListView.getAdapter().getCount());

        main.openSlider(null);
        frames();
        assertTrue(main.mMenuDrawer.isMenuVisible());
        // Back first closes an open drawer rather than leaving the screen.
        main.onBackPressed();
        frames();
        assertFalse(main.mMenuDrawer.isMenuVisible());

        openMenuItem(main, 2);
        assertEquals("NOTIFICATION", text(main, R.id.pageTitle));
        // From another menu page, back returns to the current trip and its title.
        main.onBackPressed();
        frames();
        assertTrue(shown(main) instanceof CurrentTrip);
        assertEquals("CURRENT TRIP", text(main, R.id.pageTitle));

        // Logout asks first; confirming finishes the activity.
        main.onLogoutClick(main.findViewById(R.id.pageTitle));
        assertEquals("Wish to logout the application?", dialogText(R.id.body));
        clickInDialog(R.id.btn_ok);
        assertTrue(main.isFinishing());
    }

    /** Moves the clock on and lets a status poll that falls due in that time be answered. */
    private void pollsIn(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        sleep(300);
        frames();
    }

    @Test
    public void statusPollSwitchesToTheCurrentTripWhenAssigned() {
        MainActivity main = openMain();
        openMenuItem(main, 1);
        assertEquals("WALLET", text(main, R.id.pageTitle));
        // The poll keeps running away from the current-trip page: after 5 s on the wallet, a 15 s
        // window on notifications must see exactly one status call.
        pollsIn(Duration.ofSeconds(5));
        openMenuItem(main, 2);
        calls.clear();
        pollsIn(Duration.ofSeconds(10));
        pollsIn(Duration.ofSeconds(5));
        assertEquals(1, Collections.frequency(calls, "vehiclestatus"));

        // After stop and restart the poll must resume, and a booking switches the screen back to
        // CurrentTrip within 16 s.
        mainController.pause().stop().restart().resume();
        service.addBooking(BOOKING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitUntil(() -> shown(main) instanceof CurrentTrip);
    }

    @Test
    public void statusPollsReuseTheirThreads() {
        MainActivity main = openMain();
        openMenuItem(main, 1);
        // Thread count taken before eight polls; growth below 4 shows polls do not each leave a
        // thread behind.
        int threads = Thread.getAllStackTraces().size();
        for (int poll = 0; poll < 8; poll++) {
            calls.clear();
            pollsIn(Duration.ofSeconds(15));
            assertTrue(calls.contains("vehiclestatus"));
        }
        assertTrue(Thread.getAllStackTraces().size() < threads + 4);
    }

    @Test
    public void ownTripNeedsVacantAndBothFields() {
        MainActivity main = openMain();
        openMenuItem(main, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edt_customer_name);
        EditText mobile = (EditText) dialog.findViewById(R.id.edt_mobile_no);
        // With both fields empty, each is marked and the dialog stays open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNotNull(name.getCompoundDrawables()[2]);
        assertNotNull(mobile.getCompoundDrawables()[2]);
        name.setText("Kiran");
        // A five-digit number keeps the dialog open; ten digits start the own trip.
        mobile.setText("98450");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        mobile.setText("9845011111");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "Own trip started successfully".equals(dialogText(R.id.body)));

        // With status On Trip the menu item only shows a toast.
        preferences().edit().putString("driver_status", "On Trip").commit();
        openMenuItem(main, 4);
        assertEquals("Wait a sec, vehicle status not yet changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheIdentityOrShowsTheRefusal() {
        MainActivity main = openMain();
        // An own trip running on the service makes the logout refused with a Try again dialog.
        service.call("owntrip", Map.of("imeino", DEVICE, "custname", "Kiran", "custphno", "9845011111", "lat", "", "lon", "", "location", ""));
        main.findViewById(R.id.button_logout).performClick();
        clickInDialog(R.id.ok);
        waitUntil(() -> "Finish the trip first".equals(dialogText(R.id.body)));
        assertEquals("Try again!", dialogText(R.id.title));

        // Once the service ends that trip, the same logout finishes the activity and removes the
        // device id.
        service.call("tripend", Map.of("imeino", DEVICE, "fare", "0", "km", "0", "lat", "", "lon", "", "location", ""));
        clickInDialog(R.id.btn_ok);
        main.findViewById(R.id.button_logout).performClick();
        clickInDialog(R.id.ok);
        waitUntil(main::isFinishing);
        assertFalse(preferences().contains("IMEINO"));
    }

    @Test
    public void walletAndTripReportsShowACompletedTrip() {
        MainActivity main = openMain();
        service.addBooking(BOOKING);
        // These calls take the booking through assignment, address and start without the app, then
        // tripend records 130 for 6.5 km.
        for (String method : new String[]{"vehiclestatus", "addressok", "tripstart"})
            service.call(method, Map.of("imeino", DEVICE));
        service.call("tripend", Map.of("imeino", DEVICE, "fare", "130", "km", "6.500", "lat", "", "lon", "", "location", ""));

        openMenuItem(main, 1);
        ListView wallet = (ListView) main.findViewById(R.id.list);
        waitUntil(() -> wallet.getAdapter() != null && wallet.getAdapter().getCount() == 1);
        String entry = wallet.getAdapter().getItem(0).toString();
        // 13 is a tenth of the 130 fare, and 487 + 13 = 500.
        assertTrue(entry, entry.contains("Fare: \u20b9 130") && entry.contains("Debited: \u20b9 13") && entry.contains("Remaining: \u20b9 487"));

        openMenuItem(main, 3);
        RecyclerView trips = (RecyclerView) main.findViewById(R.id.recycler_trips);
        waitUntil(() -> trips.getAdapter().getItemCount() == 1);
        frames();
        // The row opens ReportDetails with the actual 130 and the booking's 100 estimate; back
        // returns to TripsReport.
        trips.getChildAt(0).performClick();
        frames();
        assertTrue(shown(main) instanceof ReportDetails);
        assertEquals("Anita Rao", text(main, R.id.tv_name_details));
        assertEquals("MG Road", text(main, R.id.tv_pickup_details));
        assertEquals("\u20b9 130.00", text(main, R.id.tv_actualAmt_details));
        assertEquals("\u20b9 100.00", text(main, R.id.tv_estimatedAmt_details));
        main.onBackPressed();
        frames();
        assertTrue(shown(main) instanceof TripsReport);
    }

    @Test
    public void pushedMessageIsNotifiedAndListed() {
        preferences().edit().putString("DRIVER_NAME", "").commit();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Report to the airport stand");
        // The push is handled by the intent service alone, with no activity open.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Fasttrack Driver", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Each push adds to NOTIFICATION_COUNT; opening the notification page lists the message
        // and resets the count to 0.
        assertEquals(1, preferences().getInt("NOTIFICATION_COUNT", 0));

        MainActivity main = openMain();
        openMenuItem(main, 2);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals("Report to the airport stand", list.getAdapter().getItem(0));
        assertEquals(0, preferences().getInt("NOTIFICATION_COUNT", -1));
    }

    @Test
    public void trackingServiceReportsEachFix() {
        openMain();
        // The tracking service sends each fix to the service under the driver code and saves its
        // latitude as PRE_LAT.
        Robolectric.buildService(DriverTrackingService.class).create();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(12.98, 77.6));
        waitUntil(() -> "12.98,77.6".equals(service.position("D101")));
        assertEquals("12.98", preferences().getString("PRE_LAT", ""));
    }
}
