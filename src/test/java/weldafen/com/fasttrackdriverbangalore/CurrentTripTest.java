/*
 * Drives MainActivity's current-trip screen end to end under Robolectric. Bookings are queued on
 * the service, a status poll is let through by moving the system clock, and the screen's texts,
 * visibility, dialogs, media player, preferences and map are then checked. The helpers build on
 * one another in trip order: assigned opens the screen and books, accept and start press the
 * single action button through ACCEPT, START and STOP, move feeds location fixes, and stop ends
 * the trip. Booking strings are pipe-separated; the tests treat the ninth to twelfth fields as
 * minimum fare, kilometres it covers, rate per further kilometre and a waiting figure, and the
 * last as seconds to accept.
 */
package weldafen.com.fasttrackdriverbangalore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.maps.MapFragment;

import weldafen.com.fasttrackdriverbangalore.Activity.LoginActivity;
import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CurrentTripTest extends AppTest {
    /**
     * Starting fix; the tests turn kilometres into latitude at 110.6 km per degree, so 0.01 degree
     * from here is about 1.1 km.
     */
    private static final double START_LAT = 12.9716, START_LNG = 77.5946;
    private MainActivity main;
    /**
     * The player the app created last, captured by the create listener set in assigned; tests
     * check it loops while a booking waits and is released when replaced.
     */
    private MediaPlayer alert;

    /**
     * Both helpers read from the current main, so they must not run before main is set.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** Lets the next status poll run (30 s, or 35 s after an unchanged status). */
    private void nextPoll() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(35));
    }

    private void fix(double lat, double lng) {
        // Each simulated fix is delivered as a new location to the listeners registered with the
        // location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(lat, lng));
    }

    /** Opens the main screen and lets the poll pick up a booking with that many seconds to accept. */
    private void assigned(String timeout) {
        // The listener must be set before openMain so the player created when the booking shows
        // lands in alert.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alert = player);
        main = openMain();
        // Minimum fare 100 covering 4 km, 12 per further km and a waiting figure of 2, with the
        // caller's timeout last.
        book("Anita Rao|9880012345|MG Road|Airport|Sedan|10:30 AM|12 MG Road|Call|100|4|12|2|" + timeout);
    }

    /** Dispatches the booking and lets the poll show it. */
    private void book(String booking) {
        service.addBooking(booking);
        nextPoll();
        // The button alone could already read ACCEPT from an earlier state; matching the name plus
        // the following pipe ties the wait to this booking's first field.
        waitUntil(() -> "ACCEPT".equals(text(R.id.btn_Acc_Str_sto)) && booking.startsWith(text(R.id.txt_customer_name) + "|"));
    }

    private void accepted() {
        assigned("30");
        accept();
    }

    private void accept() {
        // The same button carries each next step, so this click moves it from ACCEPT to START.
        main.findViewById(R.id.btn_Acc_Str_sto).performClick();
        waitUntil(() -> "START".equals(text(R.id.btn_Acc_Str_sto)));
    }

    private void onTrip() {
        accepted();
        start();
    }

    private void start() {
        main.findViewById(R.id.btn_Acc_Str_sto).performClick();
        // Starting asks for confirmation; the title is checked before OK is pressed.
        assertEquals("Start trip", dialogText(R.id.title));
        clickInDialog(R.id.ok);
        waitUntil(() -> "STOP".equals(text(R.id.btn_Acc_Str_sto)));
    }

    /** Two fixes: setKm measures on every second one. */
    private void move(double lat, double lng) {
        fix(lat, lng);
        fix(lat, lng);
        // A condition that holds at once, used here to let the work posted by both fixes run
        // before the caller reads the meter.
        waitUntil(() -> true);
    }

    private void stop() {
        main.findViewById(R.id.btn_Acc_Str_sto).performClick();
        // Callers wait for the outcome themselves, since ending can succeed, be refused or go by
        // SMS.
        assertEquals("End trip", dialogText(R.id.title));
        clickInDialog(R.id.ok);
    }

    @Test
    public void assignedJobShowsTheBookingAndItsCountdown() {
        assigned("30");
        assertEquals("MG Road", text(R.id.txt_pickup_addrs));
        assertEquals("Airport", text(R.id.txt_drop_addrs));
        assertEquals("Sedan", text(R.id.txt_vehicle_detail));
        assertEquals("10:30 AM", text(R.id.txt_pickup_time));
        assertEquals("Assigned", text(R.id.tv_driverStatus));
        assertTrue(alert.isPlaying() && alert.isLooping());
        // 10 s into a 30 s window leaves 20 s, hence the "Time Left: 2" prefix.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        waitUntil(() -> text(R.id.txt_travelled_duration).startsWith("Time Left: 2"));

        // 21 s more makes 31 s, past the window, so the booking panel hides and the normal status
        // returns.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        waitUntil(() -> "Timeout".equals(text(R.id.txt_travelled_duration)));
        assertEquals(View.GONE, visibility(R.id.lay_baseAccept));
        assertEquals(View.VISIBLE, visibility(R.id.lay_normal_driver_status));
    }

    @Test
    public void anAssignmentShownAgainReleasesTheEarlierAlert() {
        // A 300 s window keeps the booking pending through the pause and the extra poll.
        assigned("300");
        MediaPlayer first = alert;
        // Pause and resume make the next poll show the same assignment again with a new player;
        // the earlier one must reach END rather than keep playing.
        mainController.pause().resume();
        nextPoll();
        waitUntil(() -> alert != first);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(alert.isPlaying());
    }

    @Test
    public void acceptShowsTheCustomerAndCallsThem() {
        accepted();
        assertEquals("Type : Call", text(R.id.tv_reqType));
        // Accepting silences the looping alert.
        assertFalse(alert.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.lay_While_Accept_customer_details));
        assertEquals(View.VISIBLE, visibility(R.id.lay_drop_locaton_view));
        main.findViewById(R.id.imv_call_to_customer).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9880012345", call.getDataString());

        // With CALL_PHONE denied the click requests it; the denial is fed back under the request
        // code the activity used.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.imv_call_to_customer).performClick();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Cancelled", dialogText(R.id.body));
    }

    @Test
    public void acceptedJobCanBeCancelled() {
        accepted();
        main.findViewById(R.id.bt_cancelTrip).performClick();
        waitUntil(() -> "Trip Cancelled".equals(dialogText(R.id.body)));
    }

    @Test
    public void vehicleLeftWithoutResponseIsReleased() {
        // A 1 s window; sleeping 1.1 s of real time lets it lapse before the poll reports No
        // Response.
        assigned("1");
        sleep(1100);
        nextPoll();
        waitUntil(() -> "No Response".equals(text(R.id.tv_driverStatus)));
        assertEquals(View.VISIBLE, visibility(R.id.bt_remove_no_response));
        main.findViewById(R.id.bt_remove_no_response).performClick();
        waitUntil(() -> "Vehicle Released".equals(dialogText(R.id.body)));
        assertEquals("Vacant", text(R.id.tv_driverStatus));
    }

    @Test
    public void meterChargesTheMinimumThenPerKmAndWaiting() {
        onTrip();
        // Starting records the status in preferences as well as on screen.
        assertEquals("On Trip", preferences().getString("driver_status", ""));
        assertEquals("Rs 100", text(R.id.tv_pickuptime_heading));
        assertEquals("Duration", text(R.id.txt_heading_vehicleType));
        // 65 s of trip time reads 00:01:05; the 00:01:0 prefix allows a few seconds of slack.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        waitUntil(() -> text(R.id.txt_vehicle_detail).startsWith("00:01:0"));

        // The first move sets the start; the second, about 1.1 km north, stays inside the 4 km the
        // minimum covers, so fare and distance stay at Rs 100 and 4 Kms.
        move(START_LAT, START_LNG);
        move(START_LAT + 0.01, START_LNG);
        assertEquals("Rs 100", text(R.id.tv_pickuptime_heading));
        assertEquals("4 Kms", text(R.id.txt_pickup_time));

        // Staying at the same point while 125 s pass shows waiting as 00:02:05 with a charge of 4,
        // which is added to the fare below.
        move(START_LAT + 0.01, START_LNG);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
        waitUntil(() -> text(R.id.tv_waiting_charge).equals("00:02:05 / 4"));

        Location from = location(START_LAT + 0.01, START_LNG);
        // 5.39 km more brings the trip to about 6.5 km.
        double toLat = START_LAT + 0.01 + 5.39 / 110.6;
        move(toLat, START_LNG);
        // The expected distance sums both legs with Location.distanceTo rather than the degree
        // rule, so it matches the platform's metres exactly.
        double kms = (from.distanceTo(location(toLat, START_LNG)) + location(START_LAT, START_LNG).distanceTo(from)) / 1000;
        // Worked through: about 6.495 km less the 4 covered, times 12, is about 29.94; adding the
        // 100 minimum and 4 waiting gives about 133.94, shown as Rs 134.
        assertEquals("Rs " + Math.round((kms - 4) * 12 + 100 + 4), text(R.id.tv_pickuptime_heading));
        // "%.3f" uses the default locale, giving three decimals such as 6.495 Kms.
        assertEquals(String.format("%.3f", kms) + " Kms", text(R.id.txt_pickup_time));
    }

    @Test
    public void aHighRateNeverTakesTheFareBelowTheMinimum() {
        main = openMain();
        // Minimum 90 covers 2 km at 60 per further km; after 1.6 km, charging (1.6 − 2) × 60 on
        // top of 90 would give 66, so the fare must stay Rs 90.
        book("Farah Khan|9900112255|Koramangala|HSR Layout|Sedan|12:00 PM|3 80 Feet Road|Call|90|2|60|2|30");
        accept();
        start();
        move(START_LAT, START_LNG);
        move(START_LAT + 1.6 / 110.6, START_LNG);
        assertEquals("Rs 90", text(R.id.tv_pickuptime_heading));
    }

    @Test
    public void aReopenedScreenKeepsTheRunningTripsMinimumFare() {
        onTrip();
        mainController.pause().stop().destroy();
        // The app's process ended during the trip, before MainActivity.onDestroy removed the rate.
        preferences().edit().putInt("INCREASE_AMT", 12).commit();
        // Not made visible: setup's idle would never end while the trip's timer reposts itself.
        main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        // Rs 100 is the running booking's minimum; the recreated screen must show it despite the
        // leftover saved rate.
        waitUntil(() -> "Rs 100".equals(text(R.id.tv_pickuptime_heading)));
    }

    @Test
    public void closingTheScreenStopsTheTripTimers() {
        onTrip();
        move(START_LAT, START_LNG);
        move(START_LAT, START_LNG);
        mainController.pause().stop().destroy();
        // Once destroyed, no trip timer may repost itself, so the main looper must drain to idle.
        waitUntil(() -> shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void endingTheTripRecordsTheFareFromTheScreen() {
        onTrip();
        move(START_LAT, START_LNG);
        // 6.5 km gives (6.5 − 4) × 12 + 100 = 130, with no waiting because the clock was not
        // moved.
        double toLat = START_LAT + 6.5 / 110.6;
        move(toLat, START_LNG);
        assertEquals("Rs 130", text(R.id.tv_pickuptime_heading));
        stop();
        waitUntil(() -> "Trip Completed Successfully".equals(dialogText(R.id.body)));
        // The fare dialog then shows 130 and two confirmations close it, after which no dialog
        // shows a fare.
        clickInDialog(R.id.btn_ok);
        assertEquals("130", dialogText(R.id.tv_amt));
        clickInDialog(R.id.ok);
        clickInDialog(R.id.ok);
        assertEquals(null, dialogText(R.id.tv_amt));
        assertEquals(View.VISIBLE, visibility(R.id.lay_normal_driver_status));
        assertEquals("ACCEPT", text(R.id.btn_Acc_Str_sto));
        // The service's trip list must hold the 130 the screen showed.
        String trips = service.call("MyTrips", Map.of("imeino", DEVICE));
        assertTrue(trips, trips.contains("\"AMOUNT\":\"130\""));
    }

    @Test
    public void refusedTripEndKeepsTheTripRunningAndTheNextTripMetersFromItsOwnFirstFix() {
        onTrip();
        move(START_LAT, START_LNG);
        move(START_LAT + 0.05, START_LNG);
        // Ending the trip on the service first makes the app's own end request refused, so the
        // screen must keep the trip running on STOP.
        service.call("tripend", Map.of("imeino", DEVICE, "fare", "100", "km", "4", "lat", "", "lon", "", "location", ""));
        stop();
        waitUntil(() -> "Sorry".equals(dialogText(R.id.title)));
        assertEquals("Vehicle is Vacant", dialogText(R.id.body));
        assertEquals("STOP", text(R.id.btn_Acc_Str_sto));

        // Second booking: minimum 90 covering 2 km at 20 per further km.
        book("Deepa Nair|9900112244|Indiranagar|Whitefield|Sedan|11:00 AM|5 CMH Road|Call|90|2|20|2|30");
        accept();
        // The pickup lies 3 km north of the earlier trip's last point and is reached before this
        // trip starts, so those 3 km must not be metered.
        double pickupLat = START_LAT + 0.05 + 3 / 110.6;
        move(pickupLat, START_LNG);
        start();
        // Two moves at the pickup give the trip its own first fix; measuring from the earlier
        // trip's last point would already pass the 2 km covered.
        move(pickupLat, START_LNG);
        move(pickupLat, START_LNG);
        assertEquals("Rs 90", text(R.id.tv_pickuptime_heading));
        assertEquals("2 Kms", text(R.id.txt_pickup_time));
        // One more km makes 1 km in all, under the 2 covered, so fare and distance stay at the
        // minimum.
        move(pickupLat + 1 / 110.6, START_LNG);
        assertEquals("Rs 90", text(R.id.tv_pickuptime_heading));
        assertEquals("2 Kms", text(R.id.txt_pickup_time));
    }

    @Test
    public void withoutNetworkTheFareGoesByTextMessage() {
        onTrip();
        // With no active network, ending sends the fare by SMS to the customer's number.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stop();
        assertEquals("9880012345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Thanks for using Fast Track. You last trip fare is Rs.100 for distance travelled 4 kms",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void ownTripRunsAtRateZero() {
        main = openMain();
        // An own trip started on the service reaches the screen through the next poll, with a zero
        // rate shown as Rs 00.00 and the button already on STOP.
        service.call("owntrip", Map.of("imeino", DEVICE, "custname", "Kiran", "custphno", "9845011111", "lat", "", "lon", "", "location", ""));
        nextPoll();
        waitUntil(() -> "Rs 00.00".equals(text(R.id.tv_pickuptime_heading)));
        assertEquals("STOP", text(R.id.btn_Acc_Str_sto));
        // The trip clock runs for own trips too.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        waitUntil(() -> text(R.id.txt_vehicle_detail).startsWith("00:00:0"));
        assertEquals(View.VISIBLE, visibility(R.id.txt_vehicle_detail));
        assertEquals(0, preferences().getInt("INCREASE_AMT", -1));
    }

    @Test
    public void shedClearsTheIdentityAndOpensLogin() {
        main = openMain();
        // A logout made on the service reaches the app through the status poll.
        service.call("logout", Map.of("imeino", DEVICE));
        nextPoll();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!preferences().contains("IMEINO"));
    }

    /** The device's geocoder: MG Road, then Brigade Road from 12.9761 north, with no state or country. */
    @Implements(Geocoder.class)
    public static class TwoStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude < 12.9761 ? "7 MG Road" : "9 Brigade Road");
            address.setLocality("Bangalore");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = TwoStreetGeocoder.class)
    public void eachFixMovesTheMarkerWithItsAddress() {
        main = openMain();
        fix(12.975, 77.606);
        MapFragment map = (MapFragment) main.getFragmentManager().findFragmentById(R.id.map_open_trips);
        // The info window must show the street without the geocoder's leading house number, then
        // the locality.
        waitUntil(() -> map.getMap().getMarkers().size() == 1 && map.getMap().getMarkers().get(0).getInfoWindow() != null
                && " MG Road, Bangalore".equals(((TextView) map.getMap().getMarkers().get(0).getInfoWindow().findViewById(R.id.txt_current_address)).getText().toString()));
        assertEquals(12.975, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        fix(12.976, 77.607);
        // A second fix moves the same marker instead of adding one, and saves its latitude as
        // PRE_LAT.
        waitUntil(() -> map.getMap().getMarkers().get(0).getPosition().latitude == 12.976);
        assertEquals(1, map.getMap().getMarkers().size());
        assertEquals("12.976", preferences().getString("PRE_LAT", ""));
        // Steps of 0.00008 degree, about 9 m each, cross the 12.9761 boundary after the first fix;
        // the shown address must still change to Brigade Road.
        for (double lat = 12.97608; lat < 12.9764; lat += 0.00008) {
            fix(lat, 77.607);
            sleep(100);
            waitUntil(() -> true);
        }
        waitUntil(() -> " Brigade Road, Bangalore".equals(((TextView) map.getMap().getMarkers().get(0).getInfoWindow().findViewById(R.id.txt_current_address)).getText().toString()));
    }
}
