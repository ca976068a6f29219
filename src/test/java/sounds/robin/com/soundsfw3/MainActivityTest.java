/*
 * Tests MainActivity's startup: the bundled sound list, the drawer switches, the rating prompt
 * across openings, and an interstitial that never loads.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sounds.robin.com.soundsfw3.model.Sound;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the app's singletons so counts such as app openings start again from zero for
        // every test.
        Host.setUp();
    }

    @Test
    public void startsWithTheBundledSoundsByTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grd_sounds);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((Sound) grid.getAdapter().getItem(i)).getTitle());
        }
        // Expects five bundled sounds, in title order.
        assertEquals(Arrays.asList("Beep", "Big laugh", "Ha!", "Wait...", "What?"), titles);
    }

    @Test
    public void drawerRowsFlipTheirSwitchesAndShowThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.lst_drawer);
        // The null view and id 0 are enough, since the click handler only reads the position.
        drawer.performItemClick(null, 0, 0);
        assertTrue(activity.isLooping());
        assertFalse(activity.requestBackground);
        // A null convertView makes the adapter inflate and bind a fresh row for item 0; a
        // switched-on row's title is drawn in the primary color.
        View loop = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(activity.getResources().getColor(R.color.primary), ((TextView) loop.findViewById(R.id.txt_title)).getCurrentTextColor());

        // Trace: with loop on, tapping 1 turns background play on, then tapping 0 turns looping
        // off again.
        drawer.performItemClick(null, 1, 1);
        drawer.performItemClick(null, 0, 0);
        assertFalse(activity.isLooping());
        assertTrue(activity.requestBackground);
        View background = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(activity.getResources().getColor(R.color.primary), ((TextView) background.findViewById(R.id.txt_title)).getCurrentTextColor());
    }

    @Test
    public void secondOpenOnlyAsksForARating() {
        // The first opening shows no prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button hands its click to a handler, so the looper must run before
        // openStorePage starts anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=sounds.robin.com.soundsfw3", shadowOf(second).getNextStartedActivity().getDataString());

        // Cleared so the check below cannot pick up the second opening's prompt.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialThatNeverLoadsIsNotShown() {
        // No ad loads under Robolectric, so tryShowAd must leave the shown flag false.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tryShowAd();
        assertFalse(activity.isAdShown());
    }
}
