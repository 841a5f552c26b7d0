/*
 * Lists the text of this app's notifications still showing in the status bar, and resets the
 * stored unread count to zero each time its view is built.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.R;

import java.util.ArrayList;

/**
 * The pushed messages whose notifications are still shown. Opening the screen counts them as read.
 */
public class NotificationList extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ArrayList<String> messages = new ArrayList<>();
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications returns only this app's posted notifications that are still
        // showing. Those without EXTRA_TEXT are skipped.
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            CharSequence message = shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            if (message != null)
                messages.add(message.toString());
        }
        ((ListView) v.findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, messages));
        ((TextView) v.findViewById(R.id.txt_empty)).setText(messages.isEmpty() ? "No notifications" : "");
        // The count is cleared on every view creation, whether or not any notifications remain.
        editor.putInt(NOTIFICATION_COUNT, 0).commit();
        return v;
    }
}
