/*
 * Builds modal dialogs from layout resources: a one- or two-button alert, a two-button prompt with
 * separate callbacks, and a trip receipt. Each method inflates its layout, fills the text views
 * and wires the buttons. Every button handler dismisses the dialog before calling the caller's
 * listener, and the dialog is shown last. The alerts run changeTypeface over the inflated tree to
 * apply a font from assets. The receipt dialog does not. Both showAlertDialog overloads delegate
 * to showNewAlert.
 */
package weldafen.com.fasttrackdriverbangalore.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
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

import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;
import weldafen.com.fasttrackdriverbangalore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PopUp implements AppInterface {

    /**
     * The buttons varargs set the labels. With none, the OK button keeps its layout text. One
     * label renames OK. Two labels also show the cancel button, and any further labels are
     * ignored.
     */
    public static void showNewAlert(Context con, String title, String body, View.OnClickListener listener, String... buttons) {
        final Dialog dialog = new Dialog(con, R.style.AppThemeDialog);
        // The dialog is not cancelable, so back presses do not close it and only a button can.
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_standard_alert, null);
        changeTypeface((ViewGroup) layout, con);
        dialog.setContentView(layout);


        TextView titleT = (TextView) dialog.findViewById(R.id.title);
        titleT.setText(title);
        TextView msgT = (TextView) dialog.findViewById(R.id.body);
        msgT.setText(body);
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);

        // Both buttons share this handler. Only OK forwards to the caller's listener, and cancel
        // just dismisses.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    dialog.dismiss();
                    // The listener may be null, as the showAlertDialog overload without a listener
                    // passes null.
                    if (listener != null) listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        };
        ok.setOnClickListener(clickListener);
        // For example, showNewAlert(con, "T", "B", l, "Yes", "No") labels OK "Yes", makes cancel
        // visible and labels it "No".
        if (buttons.length > 0) {

            ok.setText(buttons[0]);
            if (buttons.length > 1) {
                Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(clickListener);
                cancel.setText(buttons[1]);
            }
        }

        dialog.show();
    }

    /**
     * cancellable decides whether back presses can close the dialog. Both listeners are called
     * without a null check, so callers must pass non-null ones.
     */
    public static void showNetworkAlertDialog(Context context, String title, String msg, String button_ok, String button_cancel, boolean cancellable, final View.OnClickListener clickListener_ok, final View.OnClickListener clickListener_cancel) {


        final Dialog dialog = new Dialog(context, R.style.AppThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancellable);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_alert_twobuttons, null);
        dialog.setContentView(layout);
        changeTypeface((ViewGroup) layout, context);
        TextView titleT = (TextView) dialog.findViewById(R.id.title);
        TextView msgT = (TextView) dialog.findViewById(R.id.body);
        titleT.setText(title);
        msgT.setText(msg);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        ok.setText(button_ok);
        cancel.setText(button_cancel);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clickListener_cancel.onClick(v);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clickListener_ok.onClick(view);

            }
        });

        dialog.show();
    }

    /**
     * details must hold at least four values: [0] the total fare, [1] the duration in minutes, [2]
     * the pickup time and [3] the drop time, both as epoch milliseconds.
     */
    public static void showTripReceiptDialog(Context con, View.OnClickListener listener, Long... details) {

        String mDurationFormat = "%02d:%02d";
        // Month names follow the device's default locale.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm",
                Locale.getDefault());
        final Dialog dialog = new Dialog(con, R.style.AppThemeDialogCustomWidth);

        dialog.setCancelable(false);
        View view = View.inflate(con, R.layout.dialog_trip_summary, null);
        dialog.setContentView(view);


        TextView mTotalFareView = (TextView) dialog.findViewById(R.id.txt_total_fare);
        // The fare is a Long, so it prints as a whole number after RUPEE_SYMBOL, with no decimal
        // part.
        mTotalFareView.setText(RUPEE_SYMBOL + details[0]);

        TextView mPickUpDateAndTime = (TextView) dialog.findViewById(R.id.txt_pickup_time);
        mPickUpDateAndTime.setText(mDateFormat.format(new Date(details[2])));

        TextView mDropDateAndTime = (TextView) dialog.findViewById(R.id.txt_drop_time);
        mDropDateAndTime.setText(mDateFormat.format(new Date(details[3])));

        //calculate duration between pickup and drop.
        long duration = details[1];
        // Hours come from whole minutes and the remainder gives the minutes. For 135 minutes,
        // toHours gives 2 and 135 - 120 = 15, so the text is "02:15". Hours above 99 print with
        // more digits.
        String mTripDuration = String.format(mDurationFormat,
                TimeUnit.MINUTES.toHours(duration),
                duration - TimeUnit.HOURS.toMinutes(TimeUnit.MINUTES.toHours(duration)));

        TextView mTravelledDuration = (TextView) dialog.findViewById(R.id.txt_travelled_duration);
        mTravelledDuration.setText(mTripDuration);


        // The close button is the only way out, since the dialog is not cancelable. listener must
        // be non-null.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Passes no listener and no labels, so the button keeps its layout text and only dismisses.
     */
    public static void showAlertDialog(Context con, String title, String body) {
        showNewAlert(con, title, body, null);
    }


    /**
     * Recurses through the tree. TextView subclasses get the font and the listed container types
     * are walked. Other ViewGroup types are not walked into. The font is loaded from assets again
     * on every call, including each recursive one.
     */
    public static void changeTypeface(ViewGroup vGroup, Context con) {
        Typeface typeface = Typeface.createFromAsset(con.getAssets(), "fonts/segoeui.ttf");

        for (int i = 0; i < vGroup.getChildCount(); i++) {
            View v = vGroup.getChildAt(i);

            // Image and list views are left untouched, and a ListView's rows are not walked.
            if (v instanceof ImageView || v instanceof ImageButton || v instanceof ListView) {

            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof RadioButton) {
                ((RadioButton) v).setTypeface(typeface);
            } else if (v instanceof DrawerLayout || v instanceof FrameLayout || v instanceof LinearLayout || v instanceof RelativeLayout || v instanceof RadioGroup)

            {
                changeTypeface((ViewGroup) v, con);
            }

        }


    }

    /**
     * Forwards the listener to showNewAlert without button labels, so OK keeps its layout text.
     */
    public static void showAlertDialog(Context context, String title, String msg,View.OnClickListener clickListener) {
        showNewAlert(context, title, msg, clickListener);
    }
}
