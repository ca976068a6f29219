/*
 * Prints what the app's start screen shows, as a test that asserts nothing. It starts a
 * StoreServer on apps.tsv and sets store.url to it before Host.setUp and before MainActivity is
 * built. It then prints the tab titles and the names of the sound cells the grid has laid out.
 * After selecting the store tab and waiting until the loading indicator is gone, it prints each
 * store item.
 */
package sounds.robin.com.soundsfw3;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorberex.android.core.bindable.BindableReyclerViewAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sounds.robin.com.soundsfw3.store.StoreItem;
import storeserver.StoreServer;

/**
 * The app's start under Robolectric, its host: starts the store stand-in and MainActivity, then
 * prints what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StoreServer server = new StoreServer(new File(StoreServer.DIR, "apps.tsv"), 0);
        // The property is set before the activity is built, so it is already in place when the
        // store tab loads.
        System.setProperty("store.url", server.getUrl());
        Host.setUp();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        GridView sounds = activity.findViewById(R.id.grd_sounds);
        // getChildCount covers only laid-out cells, so sounds below the visible area are not
        // printed.
        for (int i = 0; i < sounds.getChildCount(); i++) {
            System.out.println("Sound: " + ((TextView) sounds.getChildAt(i).findViewById(R.id.txt_name)).getText());
        }

        tabs.getTabAt(1).select();
        // The boolean result is not checked, so the store items are printed even if the loading
        // indicator never goes.
        Host.idleUntil(() -> activity.findViewById(R.id.prg_loading).getVisibility() == View.GONE);
        RecyclerView store = activity.findViewById(R.id.grd_items);
        BindableReyclerViewAdapter<StoreItem> adapter = (BindableReyclerViewAdapter<StoreItem>) store.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StoreItem item = adapter.getItem(i);
            // Ad rows print [ad] in place of a title, rating and link.
            System.out.println("Store: " + (item.isAd() ? "[ad]" : item.getTitle() + " " + item.getRating() + "* " + item.getStoreUrl()));
        }
        server.stop();
    }
}
