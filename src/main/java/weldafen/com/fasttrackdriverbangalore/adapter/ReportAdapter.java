/*
 * A RecyclerView adapter that shows trip report entries in item_report_new_list rows. It keeps the
 * caller's list by reference, and both the count and the binding read it directly. After the list
 * changes, the matching RecyclerView notify call is needed. Each holder looks up three text views
 * once, and setDataToView fills them with the booking date, the name and the pickup-to-drop route.
 */
package weldafen.com.fasttrackdriverbangalore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.listitem.TripReportItems;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder> {

    private List<TripReportItems> tripReportItems;
    private Context mContext;

    public ReportAdapter(Context context, List<TripReportItems> tripReportItems) {
        this.tripReportItems = tripReportItems;
        this.mContext = context;

    }

    @Override
    public ReportAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, as RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_report_new_list, parent, false);
        return new MyViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // get(position) sits outside the try, so an out-of-range position is not caught.
        // Exceptions from setDataToView are only printed, and the recycled row may keep text from
        // its previous item.
        TripReportItems driverTripItem = tripReportItems.get(position);
        try {
            holder.setDataToView(driverTripItem, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return tripReportItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mBookingDT,mDriverName,mPickupPlace_dropPlace;
        public TextView mEndTime;
        public TextView mActAmt;
        public TextView mEstAmt;
        public TextView mStartTime;
        public TextView mDropPlace;
        private ReportAdapter reportAdapter;

        public MyViewHolder(View view, ReportAdapter reportAdapter) {
            super(view);
            this.reportAdapter = reportAdapter;
            // Views are looked up once per holder, and setDataToView reuses them for each item
            // bound.
            mBookingDT= (TextView) view.findViewById(R.id.tv_booking_Date);
            mDriverName= (TextView) view.findViewById(R.id.tv_name);
            mPickupPlace_dropPlace= (TextView) view.findViewById(R.id.tv_pickup_drop);
        }


        public void setDataToView(final TripReportItems items, final int position) {
            mBookingDT.setText("Booking Date : "+items.getmBookingDT());
            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            mDriverName.setText(""+items.getmDriverName());
            // For example, pickup "A" and drop "B" show as "A  -  B", with two spaces on each side
            // of the dash.
            mPickupPlace_dropPlace.setText(items.getmPickupPlace()+"  -  "+items.getmDropPlace());
        }
    }
}
