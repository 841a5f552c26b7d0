/*
 * Builds the fixed menu entries for the app's screens: a five-entry list that pairs labels with
 * drawable icons, and a two-entry grid list with labels only. Each call builds a new ArrayList, so
 * a caller can change its list without affecting later calls.
 */
package weldafen.com.fasttrackdriverbangalore.Utils;

import weldafen.com.fasttrackdriverbangalore.Interface.AppInterface;
import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.listitem.MenuItem;

import java.util.ArrayList;

public class MethodUtils implements AppInterface {

    /**
     * Entries are added in display order, so their positions follow this sequence from "Current
     * Trip" to "Own Trip".
     */
    public static ArrayList<MenuItem> setMenuItems() {

        ArrayList<MenuItem> m = new ArrayList<>();
         m.add(new MenuItem("Current Trip", R.drawable.ic_current_trip));
        m.add(new MenuItem("Wallet", R.drawable.ic_my_wallet));
        m.add(new MenuItem("Notification", R.drawable.ic_notification));
        m.add(new MenuItem("Reports", R.drawable.ic_reports));
        m.add(new MenuItem("Own Trip", R.drawable.ic_own_trips));

        return m;
    }
    /**
     * Grid entries use the label-only MenuItem constructor, so they carry no icon.
     */
    public static ArrayList<MenuItem> setGridMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("New"));
        items.add(new MenuItem("List"));
        return items;
    }
}
