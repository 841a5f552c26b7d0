/*
 * Base for map screens that follow the driver's own position. A location-services client connects
 * in onStart and disconnects in onStop, and a subclass must set mGoogleMap before
 * onActivityCreated so the map's controls are trimmed and location changes reach
 * onMyLocationChange. Each change recenters the camera, replaces the driver marker, and may start
 * a background reverse-geocoding lookup whose first address line is kept in mLastLocationAddress.
 * The info window adapter reads that field, so a finished lookup reopens the marker's window to
 * show it. When the view is destroyed, the fragment at getCurrentStatusID is removed from the
 * activity.
 */
package weldafen.com.fasttrackdriverbangalore.Fragment;

import android.app.Fragment;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.network.FindGeocoderPlacesProcessor;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;

public abstract class MapBaseFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMyLocationChangeListener {

    protected GoogleMap mGoogleMap;

    protected Location mLastLocation;
    protected Marker mLastLocationMarker;
    private GoogleApiClient mGoogleApiClient;
    FindGeocoderPlacesProcessor placesProcessor;

    private String mLastLocationAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here and reused by every onStart and onStop pair for the life of the
        // fragment.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with connect in onStart, so the client is only held while the fragment is
        // started.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only applies if a subclass assigned mGoogleMap before this point; a map set later gets
        // none of these settings, neither the adapter nor the location listener.
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.setInfoWindowAdapter(mInfoWindowAdapter);
            mGoogleMap.setOnMyLocationChangeListener(this);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {

        // Look up the address again only after moving more than 10 m from where the last lookup
        // started, or if none is known yet
        if (mLastLocation == null || mLastLocation.distanceTo(location) > 10f || mLastLocationAddress == null) {

            // Only one lookup runs at a time. While one is running, mLastLocation isn't moved, so
            // the next fix is measured against the same point. Example: a lookup starts at A, a
            // fix 6 m from A is skipped, and a fix 12 m from A starts a new lookup if the old one
            // has finished.
            if (placesProcessor == null || placesProcessor.getStatus() != AsyncTask.Status.RUNNING) {
                placesProcessor = new FindGeocoderPlacesProcessor(mActivity, new RequestListener<Address>() {
                    @Override
                    public void onRequestCompleted(Address response) {
                        mLastLocationAddress = response.getAddressLine(0);
                        // An info window is drawn once as an image, so showing it again is what
                        // makes the new address appear.
                        mLastLocationMarker.showInfoWindow();
                    }

                    @Override
                    public void onRequestFailed(Exception exception) {
                    }
                });
                placesProcessor.execute(location.getLatitude(), location.getLongitude());
                mLastLocation = location;
            }
        }
        // Runs on every fix, whether or not a lookup started.
        setUpMap(location);
    }

    private void setUpMap(Location location) {
        if (mGoogleMap != null && location != null) {

            // Zooms in to MAP_ZOOM_LEVEL only when the view is further out. A closer zoom chosen by
            // the user is kept.
            if (mGoogleMap.getCameraPosition().zoom < MAP_ZOOM_LEVEL) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MAP_ZOOM_LEVEL));
            }
            // Read after the possible move above so the animation keeps that zoom: a view at 12
            // becomes 16, and one at 18 stays at 18.
            float zoom = mGoogleMap.getCameraPosition().zoom;
            // Tilt of 50 degrees and a bearing of 360, which faces north like 0.
            CameraPosition currentPlace = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), zoom, 50f, 360f);
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            // Removing the old marker first keeps a single driver marker on the map.
            if (mLastLocationMarker != null)
                mLastLocationMarker.remove();
            mLastLocationMarker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_driver_marker)));
            mLastLocationMarker.showInfoWindow();
            onLocationFound();
        }
    }

    GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {

            // Inflates a fresh view on each call; without an address the layout's own text is
            // shown.
            View view = inflater.inflate(R.layout.dialog_map_info_window, null);
            if (mLastLocationAddress != null) {
                TextView tv_current_location = (TextView) view.findViewById(R.id.txt_current_address);
                tv_current_location.setText(mLastLocationAddress);
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    private void onLocationFound() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Errors from the lookup or the commit, such as committing after state was saved, are
        // printed and ignored so the view teardown continues.
        try {
            Fragment current_status_fragment = mActivity.getFragmentManager().findFragmentById(getCurrentStatusID());
            if (current_status_fragment != null)
                mActivity.getFragmentManager().beginTransaction().remove(current_status_fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses supply a fragment container id from their layout; onDestroyView removes whatever
     * fragment currently holds it.
     */
    protected abstract Integer getCurrentStatusID();
}
