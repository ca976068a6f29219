/*
 * Tests the store tab against a StoreServer fed a tab-separated apps file, either the bundled
 * apps.tsv or a temp file written by serve(String). Each test sets store.url through serve before
 * openStoreTab builds MainActivity, which happens once per test. openStoreTab then selects tab 1
 * and waits for the loading indicator to go. items() reads the adapter as "title rating" strings,
 * or "ad" for an ad row. tearDown stops any server that was started.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorberex.android.core.bindable.BindableReyclerViewAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sounds.robin.com.soundsfw3.store.StoreItem;
import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    private StoreServer mServer;
    private MainActivity mActivity;
    private RecyclerView mGrid;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private void serve(String apps) throws Exception {
        // Each line is title, icon, package and rating, separated by tabs. An empty string gives a
        // file with no cards.
        File file = File.createTempFile("apps", ".tsv");
        Files.writeString(file.toPath(), apps);
        serve(file);
    }

    private void serve(File apps) throws Exception {
        mServer = new StoreServer(apps, 0);
        // store.url is a JVM-wide property, so each call replaces the previous server's address.
        System.setProperty("store.url", mServer.getUrl());
    }

    private void openStoreTab() throws Exception {
        // The activity is built only once per test, so a second call reuses it and just selects
        // the store tab again.
        if (mActivity == null) {
            mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Commits the tab's fragment now, so grd_items and prg_loading can be found.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        mGrid = mActivity.findViewById(R.id.grd_items);
        // The indicator must be visible before idling, and gone once the looper has idled. The
        // test fails if idleUntil returns false.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.prg_loading).getVisibility());
        assertTrue(Host.idleUntil(() -> mActivity.findViewById(R.id.prg_loading).getVisibility() == View.GONE));
    }

    private List<String> items() {
        BindableReyclerViewAdapter<StoreItem> adapter = (BindableReyclerViewAdapter<StoreItem>) mGrid.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            StoreItem item = adapter.getItem(i);
            items.add(item.isAd() ? "ad" : item.getTitle() + " " + item.getRating());
        }
        return items;
    }

    private View row(int position) throws Exception {
        // RecyclerView binds only rows it lays out, so this scrolls first and idles until the row
        // has a holder.
        mGrid.scrollToPosition(position);
        Host.idleUntil(() -> mGrid.findViewHolderForAdapterPosition(position) != null);
        return mGrid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheStoreAppsByRatingWithAnAdRowAfterTheSeventh() throws Exception {
        serve(new File(StoreServer.DIR, "apps.tsv"));
        openStoreTab();

        // Ratings go down the list. Within one rating these titles run alphabetically. Seven apps
        // come first, then the ad row at index 7, for 11 items in all.
        assertEquals(Arrays.asList("Bird Calls 5", "Horror Sounds 5", "Movie Quotes 5", "Rain Sleep 5",
                "Drum Kit 4", "Piano Keys 4", "Train Horns 4", "ad", "Funny Farm 3", "Robot Voices 3",
                "Ocean Waves 2"), items());
        // Three pages of four cards; the last names no next page.
        assertEquals(3, mServer.getPageRequests());
        // The ad row at position 7 takes a span size of 2.
        assertEquals(2, ((GridLayoutManager) mGrid.getLayoutManager()).getSpanSizeLookup().getSpanSize(7));
        assertEquals("Horror Sounds", ((TextView) row(1).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.VISIBLE, row(7).findViewById(R.id.card_ad).getVisibility());
        // The event's label is the item count, 11.
        assertTrue(Host.hits().contains("{&cd=store, &cd1=hillary, &ea=items, &ec=store, &el=11, &t=event, &tid=YOUR_ANALYTICS_ID}"));
    }

    @Test
    public void itemsAreCachedForTheProcess() throws Exception {
        serve(new File(StoreServer.DIR, "apps.tsv"));
        openStoreTab();
        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(0).select();
        openStoreTab();

        // The second visit made no new page requests and still shows 11 items.
        assertEquals(3, mServer.getPageRequests());
        assertEquals(11, items().size());
    }

    @Test
    public void tappingAnAppOpensItInTheStore() throws Exception {
        serve(new File(StoreServer.DIR, "apps.tsv"));
        openStoreTab();
        row(0).performClick();
        // Row 0, Bird Calls, opens a market URI built from its package name.
        assertEquals(Uri.parse("market://details?id=com.example.birdcalls"),
                shadowOf(mActivity).getNextStartedActivity().getData());

        // Where nothing handles market links, the store's web page opens.
        String web = "https://play.google.com/store/apps/details?id=com.example.horrorsounds";
        Host.onlyBrowserFor(web);
        row(1).performClick();
        assertEquals(web, shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingTheAdRowOpensNothingAndLogsTheClick() throws Exception {
        serve(new File(StoreServer.DIR, "apps.tsv"));
        openStoreTab();
        View ad = row(7);
        // The ad stub logs under this tag when loadAd runs, so an entry shows the row loaded its
        // ad.
        assertFalse(ShadowLog.getLogsForTag("NativeExpressAdView").isEmpty());
        ad.performClick();

        // Tapping the ad starts no activity, but a click event is recorded.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(Host.hits().contains("{&cd=store, &cd1=hillary, &ea=ad, &ec=store, &el=clicked, &t=event, &tid=YOUR_ANALYTICS_ID}"));
    }

    @Test
    public void pageWithoutCardsEndsInAnEmptyGrid() throws Exception {
        serve("");
        openStoreTab();
        assertEquals(0, items().size());
    }

    @Test
    public void serverThatDoesNotAnswerEndsInAnEmptyGrid() throws Exception {
        serve("");
        // The server is stopped before the tab opens. Loading must still end, with an empty grid.
        mServer.stop();
        openStoreTab();
        assertEquals(0, items().size());
    }

    @Test
    public void cardsAreParsedByTheRules() throws Exception {
        // "No Icon" leaves the second column empty, which shows the second column is the icon.
        serve("Half\tgreen\tcom.example.half\t2.5\n"
                + "Unrated\tgreen\tcom.example.unrated\t\n"
                + "\tgreen\tcom.example.untitled\t3\n"
                + "No Icon\t\tcom.example.noicon\t3\n"
                + "No Link\tgreen\t\t3\n");
        openStoreTab();
        // 50% width rounds up to 3 stars; no rating counts as 5; a card missing anything is left out.
        assertEquals(Arrays.asList("Unrated 5", "Half 3"), items());
    }
}
