/*
 * Requests this device's wallet entries from the SOAP getcollreport method, using the IMEINO
 * stored at login. Each entry is shown as a two-line text row in a plain ListView, with an
 * empty-state label when none come back. A refusal shows the server's status text. A parse
 * failure, including a missing data array, shows a generic retry message.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.accounts.AccountsException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet entries of this vehicle: date, fare, the amount debited and what remains.
 */
public class WalletHistory extends BaseFragment {

    /**
     * Kept from onCreateView because the reply arrives later, after onActivityCreated has sent the
     * request.
     */
    private ListView mListView;
    private TextView mTv_empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list);
        mTv_empty = (TextView) v.findViewById(R.id.txt_empty);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoapServiceProcessor processor = new SoapServiceProcessor(mActivity, getcollreport, new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    showWallet(result);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity, Sorry, exception instanceof AccountsException ? exception.getMessage() : SORRY_PLEASE_TRY_AGAIN);
            }
        });
        processor.execute(imeino, preferences.getString(IMEINO, ""));
    }

    private void showWallet(String result) throws JSONException, AccountsException {
        JSONObject walletJson = new JSONObject(result);
        // A missing Success flag counts as refusal, and the first data entry's STATUS becomes the
        // message.
        if (!walletJson.optBoolean(Success, false)) {
            throw new AccountsException(walletJson.optJSONArray(data).optJSONObject(0).optString(STATUS));
        }
        JSONArray entries = walletJson.optJSONArray(data);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // An entry with Fare 250, AutoDebited 25 and Remaining 475 becomes its TRAVEL_DT text,
            // then a line break, then Fare: 250, Debited: 25 and Remaining: 475. RUPEE_SYMBOL goes
            // before each amount, with three spaces between the parts, and absent fields print as
            // empty strings.
            rows.add(entry.optString(TRAVEL_DT) + "\nFare: " + RUPEE_SYMBOL + entry.optString(Fare)
                    + "   Debited: " + RUPEE_SYMBOL + entry.optString(AutoDebited)
                    + "   Remaining: " + RUPEE_SYMBOL + entry.optString(Remaining));
        }
        mTv_empty.setText(rows.isEmpty() ? "No wallet entries" : "");
        // A fresh adapter is set on each reply, replacing any earlier rows.
        mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, rows));
    }
}
