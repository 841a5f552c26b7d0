package weldafen.com.fasttrackdriverbangalore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import driverservice.DriverService;
import weldafen.com.fasttrackdriverbangalore.Activity.SplashScreen;

/**
 * Starts the app under Robolectric, its host: mvn -Pstart test [-Dstart.driver=D101].
 * The example does only the device's part (permissions granted, GPS on with a location, a device
 * id, network up) beside the SOAP service stand-in. With start.driver, the device is one that
 * driver registered and logged in on earlier. It prints the screen the app reaches and saves it
 * as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DriverService service = new DriverService(Paths.get("stubs/driverservice.txt")).start(0);
        System.setProperty("driverservice.url", service.url());
        String device = "356938035643809", driver = System.getProperty("start.driver", "");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        if (!driver.isEmpty()) {
            service.call("checkotp", Map.of("did", driver, "otp", "", "Type", "1"));
            service.call("checkotp", Map.of("did", driver, "otp", service.otp(driver), "Type", "2"));
            service.call("registration", Map.of("imeino", device, "mobileno", "", "did", driver));
            service.call("login", Map.of("did", driver, "imeino", device));
        }

        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 500 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        visibleTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
        service.stop();
    }

    private static void visibleTexts(View view, StringBuilder texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
