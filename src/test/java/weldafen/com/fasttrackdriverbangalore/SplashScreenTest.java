/*
 * Tests the splash screen's start-up chain: version label, permission requests, network and
 * location checks, the version check, and routing to LoginActivity or MainActivity by the device's
 * registration. launch runs the chain through its wait and nextScreen waits for, then takes, the
 * activity it started. Registered cases call registerAndLogin first, and tests that change
 * permissions, network or location do so before launch.
 */
package weldafen.com.fasttrackdriverbangalore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import weldafen.com.fasttrackdriverbangalore.Activity.LoginActivity;
import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.Activity.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTest {

    /** Launches the splash and lets its startup chain run, the 2 s wait included. */
    private SplashScreen launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    private static Intent nextScreen(SplashScreen splash) {
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startsAndShowsItsVersion() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Setup alone fills the version label; no idling is needed.
        assertEquals("Version : 1.0 Bangalore", ((TextView) splash.findViewById(R.id.tv_versionName)).getText().toString());
    }

    @Test
    public void registeredDeviceReachesMainWithItsStatus() {
        registerAndLogin();
        SplashScreen splash = launch();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Routing to MainActivity also stores the device id, cached latitude, vehicle and status
        // Vacant.
        assertEquals(DEVICE, preferences().getString("IMEINO", ""));
        assertEquals("12.9716", preferences().getString("PRE_LAT", ""));
        assertEquals("KA01AB1234", preferences().getString("VEHICLE_ID", ""));
        assertEquals("Vacant", preferences().getString("driver_status", ""));
    }

    @Test
    public void unknownDeviceGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
        // An unregistered device is routed to login with its status saved as Vehicle Not
        // Registered.
        assertEquals("Vehicle Not Registered", preferences().getString("driver_status", ""));
    }

    @Test
    public void secondLaunchRunsTheCheckAgain() {
        registerAndLogin();
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
        // Each launch checks the device again, so a second splash also reaches MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
    }

    @Test
    public void outdatedVersionOffersTheUpdate() throws Exception {
        service.stop();
        // The service is restarted with different contents before launch; the splash must then
        // offer an update, and OK opens a VIEW intent.
        startService("version|1>version|2");

        SplashScreen splash = launch();
        waitUntil(() -> "Update".equals(dialogText(R.id.title)));
        clickInDialog(R.id.ok);
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedPermissionClosesTheSplash() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = launch();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // READ_PHONE_STATE is the sixth permission asked; the result grants the first five and
        // denies it under request code 2.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[5]);
        splash.onRequestPermissionsResult(2, asked, new int[]{0, 0, 0, 0, 0, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", dialogText(R.id.title));
        // Dismissing the Permission Denied dialog finishes the splash.
        clickInDialog(R.id.btn_ok);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutACachedLocationTheSplashWaitsForAFix() {
        registerAndLogin();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No last GPS location and no network during launch; the network returns before OK is
        // pressed on the dialog that launch left showing.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = launch();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        clickInDialog(R.id.ok);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks run, so a chain that keeps reposting cannot loop forever; by then
        // exactly one toast has shown.
        for (int task = 0; task < 100 && !looper.isIdle(); task++)
            looper.runOneTask();
        assertEquals(1, ShadowToast.shownToastCount());

        // The first fix lets the chain continue to MainActivity within 3 s.
        shadowOf(locationManager).simulateLocation(location(12.9716, 77.5946));
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsTheNetworkAlert() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // No network at launch shows the Network Alert dialog.
        assertEquals("Network Alert", dialogText(R.id.title));
    }
}
