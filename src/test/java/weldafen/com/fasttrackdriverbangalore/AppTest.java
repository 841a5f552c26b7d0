package weldafen.com.fasttrackdriverbangalore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import driverservice.DriverService;
import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;

/**
 * Runs the app against the SOAP service stand-in, started for each test from its seed data, on a
 * device with permissions, GPS, a location, a device id, a notification sound and a network.
 */
public abstract class AppTest {
    protected static final String DEVICE = "356938035643809";
    protected DriverService service;
    /** The SOAP methods the service was asked for, in order. */
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    protected Application app;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpDevice() throws Exception {
        startService();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.9716, 77.5946));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Starts the stand-in from its seed data without the seeded bookings, after replacing each
     * "from>to" given. Tests dispatch their own bookings.
     */
    protected void startService(String... replacements) throws Exception {
        String data = Files.readString(Paths.get("stubs/driverservice.txt")).replaceAll("(?m)^booking\\|.*$", "");
        for (String replacement : replacements)
            data = data.replace(replacement.split(">")[0], replacement.split(">")[1]);
        Path seed = Files.createTempFile("driverservice", ".txt");
        Files.writeString(seed, data);
        service = new DriverService(seed) {
            @Override
            public synchronized String call(String method, Map<String, String> p) {
                calls.add(method);
                return super.call(method, p);
            }
        }.start(0);
        System.setProperty("driverservice.url", service.url());
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Registers the device to driver D101 and logs it in, as the app's own calls do. */
    protected void registerAndLogin() {
        service.call("checkotp", Map.of("did", "D101", "otp", "", "Type", "1"));
        service.call("checkotp", Map.of("did", "D101", "otp", service.otp("D101"), "Type", "2"));
        service.call("registration", Map.of("imeino", DEVICE, "mobileno", "9845012345", "did", "D101"));
        service.call("login", Map.of("did", "D101", "imeino", DEVICE));
    }

    /** A device that driver D101 registered and logged in on, with what the app's login keeps. */
    protected void loggedIn() {
        registerAndLogin();
        preferences().edit().putString("IMEINO", DEVICE).putString("DRIVER_NAME", "Ravi Kumar")
                .putString("DRIVER_CODE", "D101").putString("VEHICLE_ID", "KA01AB1234").commit();
    }

    /** MainActivity as the app opens it after login, with its first status poll answered. */
    protected MainActivity openMain() {
        loggedIn();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitUntil(() -> !preferences().getString("driver_status", "").isEmpty());
        return main;
    }

    protected SharedPreferences preferences() {
        return app.getSharedPreferences("preference_bangalore", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper's due tasks one at a time (timers that repost themselves at once never
     * let idle() return) until done holds, while the app's requests run on their own threads.
     */
    protected static void waitUntil(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000; i++) {
            for (int task = 0; task < 50 && !looper.isIdle(); task++)
                looper.runOneTask();
            if (done.getAsBoolean())
                return;
            sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The text of a view in the latest dialog, or null while none shows. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        View view = dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
