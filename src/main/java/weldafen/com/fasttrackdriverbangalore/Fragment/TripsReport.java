/*
 * Requests this device's trips from the SOAP mytrips method once the host activity exists, then
 * fills a list shared with the RecyclerView adapter and refreshes it. Tapping a row copies that
 * trip's fields into arguments for a ReportDetails fragment, which MainActivity shows. The device
 * id comes from the IMEINO preference written at login, or is empty if that preference is absent.
 * A refused request shows the server's status text, and any other failure shows a generic retry
 * message.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.accounts.AccountsException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import weldafen.com.fasttrackdriverbangalore.Activity.MainActivity;
import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.adapter.ReportAdapter;
import weldafen.com.fasttrackdriverbangalore.listitem.TripReportItems;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trips of this vehicle. Tapping one opens its details.
 */
public class TripsReport extends BaseFragment {

    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list instance, so clearing and refilling it, followed by
     * notifyDataSetChanged, is enough to redraw.
     */
    private final ArrayList<TripReportItems> mTrips = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_trips_report, container, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(new ReportAdapter(mActivity, mTrips));
        // Rows get their click listener as they attach, so recycled rows are covered too. Each new
        // listener replaces the row's old one.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time rather than at attach time, so a
                        // row reused for another trip opens that trip.
                        showDetails(mTrips.get(mRecyclerView.getChildAdapterPosition(row)));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
        return mRecyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoapServiceProcessor processor = new SoapServiceProcessor(mActivity, method_mytrips, new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    showTrips(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity, Sorry, exception instanceof AccountsException ? exception.getMessage() : SORRY_PLEASE_TRY_AGAIN);
            }
        });
        // The request is sent after onCreateView has returned, so showTrips finds mRecyclerView
        // set. The device id defaults to an empty string when no login has stored one.
        processor.execute(imeino, preferences.getString(IMEINO, ""));
    }

    private void showTrips(String result) throws JSONException, AccountsException {
        JSONObject tripsJson = new JSONObject(result);
        // A missing Success flag counts as refusal, and the first data entry's STATUS becomes the
        // dialog text through AccountsException.
        if (!tripsJson.optBoolean(Success, false)) {
            throw new AccountsException(tripsJson.optJSONArray(data).optJSONObject(0).optString(STATUS));
        }
        JSONArray trips = tripsJson.optJSONArray(data);
        // Clearing first keeps a repeated reply from appending duplicates. An empty data array
        // leaves an empty list.
        mTrips.clear();
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.optJSONObject(i);
            mTrips.add(new TripReportItems(trip.optString(BOOKINGDT), trip.optString("CUSTOMERNAME"), trip.optString("PICKUPPLACE"),
                    trip.optString("DROPPLACE"), trip.optString("STARTTIME"), trip.optString("ENDTIME"), trip.optString(AMOUNT), trip.optString("MINIMUMFARE")));
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void showDetails(TripReportItems trip) {
        // ReportDetails receives the chosen trip through these string keys, one key per field.
        Bundle arguments = new Bundle();
        arguments.putString("name", trip.getmDriverName());
        arguments.putString("date", trip.getmBookingDT());
        arguments.putString("pickup", trip.getmPickupPlace());
        arguments.putString("drop", trip.getmDropPlace());
        arguments.putString("starttime", trip.getmStartTime());
        arguments.putString("endtime", trip.getmEndTime());
        arguments.putString("actualAmt", trip.getmActAmt());
        arguments.putString("estimatedAmt", trip.getmEstAmt());
        ReportDetails details = new ReportDetails();
        details.setArguments(arguments);
        ((MainActivity) mActivity).setNewFragment(details, getString(R.string.title_reports), false);
    }
}
