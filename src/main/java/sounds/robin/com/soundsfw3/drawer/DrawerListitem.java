/*
 * Holds one drawer row's title, icon resource and switch state. The state starts false and changes
 * only through setSelected, which MainActivity's click handler flips.
 */
package sounds.robin.com.soundsfw3.drawer;

/**
 * One drawer entry: a switch shown with its title and icon.
 */
public class DrawerListitem {

    private String mTitle;
    private int mIconResourceId;
    private boolean mSelected;

    public DrawerListitem(String title, int iconResourceId) {
        this.mTitle = title;
        this.mIconResourceId = iconResourceId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
