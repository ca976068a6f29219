/*
 * Runs MainActivity and checks the hits logged by the analytics tracker. It covers the order of
 * screen views and events, a disabled tracker, and how custom dimensions are numbered.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sounds.robin.com.soundsfw3.utils.SoundAnalytics;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Host.setUp has cleared the analytics singletons beforehand, so the first hit logged
        // belongs to this test.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void viewsAndEventsReachTheTrackerAndEventsCarryTheCustomDimension() throws Exception {
        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The about fragment is committed later, so the looper runs until the rate button exists.
        Host.idleUntil(() -> mActivity.findViewById(R.id.btn_rate) != null);
        mActivity.findViewById(R.id.btn_rate).performClick();

        // The hits are expected in order: the sounds screen view from the first tab, the about
        // screen view, then the rate event carrying the custom dimension.
        assertEquals("[{&cd=sounds, &t=screenview, &tid=YOUR_ANALYTICS_ID}, "
                + "{&cd=about, &t=screenview, &tid=YOUR_ANALYTICS_ID}, "
                + "{&cd=about, &cd1=hillary, &ea=rate, &ec=about, &el=, &t=event, &tid=YOUR_ANALYTICS_ID}]",
                Host.hits().toString());
    }

    @Test
    public void disabledTrackerSendsNothing() {
        SoundAnalytics analytics = SoundAnalytics.getInstance(mActivity);
        analytics.setEnabled(false);
        // The count is taken after the activity's own hits, so only the two calls below are
        // measured.
        int sent = Host.hits().size();
        analytics.sendView("sounds");
        analytics.sendEvent("Sound", "Ringtone", "yes");
        assertEquals(sent, Host.hits().size());
    }

    @Test
    public void customDimensionsGoByIndexFromOne() {
        SoundAnalytics analytics = SoundAnalytics.getInstance(mActivity);
        // The first array entry goes out as cd1 and the second as cd2; the value 2L is sent as ev.
        analytics.setCustomDimensions(new String[]{"first", "second"});
        analytics.sendEvent("store", "open", "url", 2L);
        String hit = Host.hits().get(Host.hits().size() - 1);
        assertTrue(hit, hit.contains("&cd1=first, &cd2=second") && hit.contains("&ev=2"));
    }
}
