package weldafen.com.fasttrackdriverbangalore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import driverservice.DriverService;
import weldafen.com.fasttrackdriverbangalore.Activity.SplashScreen;

/**
 * Starts the app under Robolectric, its host: mvn -Pstart test [-Dstart.registered=true].
 * The example does only the device's part, as AppTest sets it up (permissions granted, GPS on with
 * a location, a device id, a notification sound, network up), beside the SOAP service stand-in with its seed data. With
 * start.registered, the device is one that driver D101 registered and logged in on earlier. It
 * prints the screen the app reaches and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        service.stop();
        service = new DriverService(Paths.get("stubs/driverservice.txt")).start(0);
        System.setProperty("driverservice.url", service.url());
        if (Boolean.getBoolean("start.registered"))
            loggedIn();

        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity splash = screen;
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < 50; i++)
            waitUntil(() -> true);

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
