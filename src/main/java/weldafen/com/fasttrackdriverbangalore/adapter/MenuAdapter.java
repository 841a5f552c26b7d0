/*
 * Fills drawer rows from MenuItem objects: each row shows the item's icon and label in the row
 * layout given to the constructor.
 */
package weldafen.com.fasttrackdriverbangalore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.listitem.MenuItem;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private int mRowLayout;

    public MenuAdapter(Context context, int rowLayout, ArrayList<MenuItem> items) {
        super(context, rowLayout, items);
        this.mRowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when the list offers one. The row layout must contain
        // img_menu_icon and txt_menu_label, or the lookups below fail.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mRowLayout, parent, false);
        // An item built without an icon has icon 0, which leaves the image empty.
        MenuItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.img_menu_icon)).setImageResource(item.getmIcon());
        ((TextView) row.findViewById(R.id.txt_menu_label)).setText(item.getmLabel());
        return row;
    }
}
