/*
 * Shows the details of one trip report, all taken from the fragment's argument bundle.
 * onCreateView inflates the layout and keeps its text views. onActivityCreated, which runs later,
 * fills them in, and without arguments they keep the layout's own text.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.R;

public class ReportDetails extends BaseFragment {


    private TextView mTv_name, mTv_date, mTv_pickUp, mTv_Drop, mTv_timing, mTv_actualAmt, mTv_estimatedAmt;

    @Override
    void setTitle() {
        ((MainActivity) getActivity()).setTitle("REPORTS DETAILS");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reports_details, container, false);

        mTv_name = (TextView) v.findViewById(R.id.tv_name_details);
        mTv_date = (TextView) v.findViewById(R.id.tv_date_details);
        mTv_pickUp = (TextView) v.findViewById(R.id.tv_pickup_details);
        mTv_Drop = (TextView) v.findViewById(R.id.tv_drop_details);
        mTv_timing = (TextView) v.findViewById(R.id.tv_timing_details);
        mTv_actualAmt = (TextView) v.findViewById(R.id.tv_actualAmt_details);
        mTv_estimatedAmt = (TextView) v.findViewById(R.id.tv_estimatedAmt_details);

        return v;


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mTv_name.setText(getArguments().getString("name"));
            mTv_date.setText(getArguments().getString("date"));
            mTv_pickUp.setText(getArguments().getString("pickup"));
            mTv_Drop.setText(getArguments().getString("drop"));
            // Start and end times are joined into one range, so "09:00" and "11:30" give "09:00 -
            // 11:30".
            mTv_timing.setText(getArguments().getString("starttime") + " - " + getArguments().getString("endtime"));
            // The amount gets the currency sign and a space in front and ".00" after, so "250"
            // shows as 250.00 after the sign; the argument is therefore expected to be a whole
            // number.
            mTv_actualAmt.setText("\u20b9 " + getArguments().getString("actualAmt") + ".00");
            mTv_estimatedAmt.setText("\u20b9 " + getArguments().getString("estimatedAmt") + ".00");

        }
    }


}
