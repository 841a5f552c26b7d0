/*
 * Shows the driver's name and current status on a card, reading both from the app's private
 * preferences file. onCreate opens that file and creates one editor that every later write reuses.
 * onViewCreated fills in the name, and onStart shows the stored status. updateDriverCurrentStatus
 * saves a new status string and redisplays it, so it can only run while the fragment's view
 * exists.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;
import weldafen.com.fasttrackdriverbangalore.R;

public class CurrentStatus extends Fragment implements AppInterface {

    private Activity mActivity;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public CurrentStatus() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        preferences = mActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_info_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView drName = (TextView) view.findViewById(R.id.txt_info_card_driver_name);
        // Falls back to "NA" when no name was saved under DRIVER_NAME.
        drName.setText(preferences.getString(DRIVER_NAME, "NA"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null means "show what is already stored", so the card is refreshed from preferences each
        // time the fragment starts.
        displayDriverStatus(null);
    }


    private void displayDriverStatus(String response) {

        // commit writes synchronously before the read below, so the new value is the one that gets
        // split and shown.
        if (response != null)
            editor.putString(DRIVER_STATUS, response).commit();

        // Stored status is underscore-separated; only the first part is shown
        String[] driver_status = preferences.getString(DRIVER_STATUS, "NA").split("_");
        TextView tv_status = (TextView) getView().findViewById(R.id.txt_driver_status);
        // For example "Assigned_AddressOk" shows as ASSIGNED and the default "NA" shows as NA. A
        // value made only of underscores splits to an empty array, which is why the length is
        // checked.
        tv_status.setText(driver_status.length == 0 ? "NA" : driver_status[0].toUpperCase());
    }

    public void updateDriverCurrentStatus(String response) {
        // Null is dropped here; only the internal call from onStart uses null to mean a plain
        // redisplay.
        if (response != null)
            displayDriverStatus(response);
    }
}
