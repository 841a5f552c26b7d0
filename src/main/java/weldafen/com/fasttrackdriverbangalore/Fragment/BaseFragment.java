package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;

/**
 * Base of the screens shown in MainActivity. Each one names itself in the title bar when it shows.
 */
public abstract class BaseFragment extends Fragment implements AppInterface {

    protected Activity mActivity;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;
    protected LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        preferences = mActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        editor = preferences.edit();
        inflater = LayoutInflater.from(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    /**
     * Names the screen by its fragment tag, unless a screen names itself otherwise.
     */
    void setTitle() {
        ((MainActivity) mActivity).setTitle(getTag());
    }
}
