/*
 * Turns a latitude/longitude pair into a short address on a background thread, using the platform
 * Geocoder and asking for at most one match. On the UI thread it rebuilds that match's first
 * address line and hands the Address to a RequestListener. An empty lookup is reported through
 * onRequestFailed. When the context is null, neither callback is made. Callers start it with
 * execute(latitude, longitude).
 */
package weldafen.com.fasttrackdriverbangalore.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FindGeocoderPlacesProcessor extends AsyncTask<Double, Void, List<Address>> {
    private Context context;
    private RequestListener<Address> requestListener;

    public FindGeocoderPlacesProcessor(Context context, RequestListener<Address> listener) {
        this.context = context;
        this.requestListener = listener;
    }

    @Override
    protected List<Address> doInBackground(Double... doubles) {
        if (context == null) {
            cancel(true);
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        // Starting with an empty list means an IOException yields an empty result, which
        // onPostExecute reports as a failure.
        List<Address> addresses = new ArrayList<Address>();
        try {
            addresses = geocoder.getFromLocation(doubles[0], doubles[1], 1);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return addresses;
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        super.onPostExecute(addresses);

        try {
            if (context != null) {
                if (addresses.size() == 0) {
                    // No match found, so the listener gets a plain NullPointerException as the
                    // failure value.
                    requestListener.onRequestFailed(new NullPointerException());
                } else {
                    Address address = addresses.get(0);
                    StringBuilder mAddress = new StringBuilder();
                    // Lines containing the admin area, country or locality are dropped, and the
                    // locality is appended once at the end. For example, with lines "A Street", "B
                    // Area" and "City, State" and locality "City", the result is "A Street, B
                    // Area, City".
                    for (int addr = 0; addr <= address.getMaxAddressLineIndex(); addr++) {
                        String line = address.getAddressLine(addr);
                        if ((address.getAdminArea() != null && line.contains(address.getAdminArea()))
                                || (address.getCountryName() != null && line.contains(address.getCountryName()))
                                || (address.getLocality() != null && line.contains(address.getLocality()))) {
//                            do nothing
                        } else {
                            if (mAddress.length() > 0) {
                                line = ", " + line;
                            }
                            mAddress.append(line);
                        }
                    }
                    if (address.getLocality() != null)
                        mAddress.append((mAddress.length() > 0) ? (", " + address.getLocality()) : address.getLocality());
                    address.setAddressLine(0, mAddress.toString());
                    requestListener.onRequestCompleted(address);
                }
            }
        } catch (Exception exception) {
            // An exception here, including one thrown by the listener, is only printed, and no
            // further callback follows.
            exception.printStackTrace();
        }
    }
}
