/*
 * Label and icon resource id of one drawer entry. The label-only constructor leaves the icon at 0.
 */
package weldafen.com.fasttrackdriverbangalore.listitem;

public class MenuItem {
    private String mLabel;
    private int mIcon;

    public MenuItem(String label) {
        this.mLabel = label;
    }

    public MenuItem(String label, int icon) {
        this.mLabel = label;
        this.mIcon = icon;
    }

    public String getmLabel() {
        return mLabel;
    }

    public int getmIcon() {
        return mIcon;
    }
}
