package weldafen.com.fasttrackdriverbangalore.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.View.MandatoryEditText;

/**
 * Base of every screen: the shared preferences, the inflater, the screen size and the drawer width.
 */
public class BaseActivity extends FragmentActivity implements AppInterface {

    protected Activity mActivity;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;
    protected LayoutInflater inflater;
    protected boolean isScreenXLarge;
    protected int menuWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        editor = preferences.edit();
        inflater = getLayoutInflater();
        isScreenXLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // The drawer takes three quarters of the screen width.
        menuWidth = getResources().getDisplayMetrics().widthPixels * 3 / 4;
    }

    /**
     * True when any field is empty. Every field is checked, so each empty one gets its marker.
     */
    public boolean isEmpty(MandatoryEditText... fields) {
        boolean empty = false;
        for (MandatoryEditText field : fields) {
            empty |= field.isEmpty();
        }
        return empty;
    }

    public void setText(String text, int viewId) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public void showFailedDialog(String message) {
        PopUp.showAlertDialog(mActivity, "Sorry", message);
    }
}
