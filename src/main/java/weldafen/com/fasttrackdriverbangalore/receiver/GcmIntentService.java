/*
 * Handles incoming GCM intents on the IntentService worker thread. When an intent carries a
 * "message" extra and is a regular message, it posts a notification showing that text. Each
 * notification also bumps a counter kept in SharedPreferences. A tap opens MainActivity with the
 * new count as the "COUNT" extra.
 */
package weldafen.com.fasttrackdriverbangalore.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;
import weldafen.com.fasttrackdriverbangalore.R;

import java.util.Random;

import org.json.JSONObject;

public class GcmIntentService extends IntentService implements AppInterface {
    String NOTIFICATION = "notification", NOTIFICATION_OBJECT = "notification", TypeID ="TypeID";
    private JSONObject object;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int count = 1;
    /**
     * The system needs a public no-arg constructor to create the service. It passes an empty
     * worker-thread name.
     */
    public GcmIntentService() {
        super("");
    }

    public GcmIntentService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String data = intent.getStringExtra("data");
        String alert = intent.getStringExtra("message");

        // Intents without a "message" extra are dropped without any notification.
        if (alert != null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            // Send-error and deleted message types fall through without any action, so only
            // regular messages produce a notification.
            if (!extras.isEmpty()) {
                /**
                 * filter messages based on message type; send errors and
                 * deleted messages are skipped
                 */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                        .equals(messageType)) {
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {
                    // normally process the message here
                    sentNotification(alert);
                }
            }
        }
    }


    /**
     * sentNotification - receiving notifications in background
     *
     * @param message
     */
    private void sentNotification(String message) {

       NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = getSharedPreferences("preference_bangalore", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The stored count is incremented by one, written back synchronously, and passed on. For
        // example, a stored 4 becomes 5 and is sent as COUNT 5.
        count = 1 + sharedPreferences.getInt("NOTIFICATION_COUNT", 0);
        editor.putInt("NOTIFICATION_COUNT", count).commit();

        // With SINGLE_TOP, an existing MainActivity at the top of the stack receives the intent in
        // onNewIntent, and no new instance is created.
        Intent launchintent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("COUNT", count);
        // Masking keeps the low 28 bits of the time, giving a non-negative request code. Distinct
        // codes keep each PendingIntent separate, so FLAG_UPDATE_CURRENT does not replace the
        // COUNT extra of earlier notifications.
        int uniquePendingIntentRequestCode = (int)(System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(this,uniquePendingIntentRequestCode,
                launchintent,PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = this.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder.build();
        notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.booking_logini);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.fasttrack)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.fasttrack))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Fasttrack Driver")
                .setContentText(message)
                .setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.otp));
        Notification n = builder.build();
        // Assigning the flags field replaces all existing flags with auto-cancel, so tapping the
        // notification removes it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        // A random id makes each notification likely to appear separately; a repeated id would
        // replace the notification already shown.
        mNotificationManager.notify(new Random().nextInt(), n);

    }
}
