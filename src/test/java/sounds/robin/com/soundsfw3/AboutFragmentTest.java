/*
 * Opens a MainActivity for each test, selects the about tab and waits for its buttons. Each test
 * clicks one button, checks the intent it started, and checks that the tracker logged an event
 * with that action.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * The store's web page for this app's package, which the rate button falls back to.
     */
    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=sounds.robin.com.soundsfw3";

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // setup() takes the activity through create, start and resume, so the first tab's fragment
        // is already requested.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The tab change commits its fragment later, so the looper is run until the share button
        // exists.
        Host.idleUntil(() -> mActivity.findViewById(R.id.btn_share) != null);
    }

    private Intent press(int button) {
        mActivity.findViewById(button).performClick();
        // Gives back the oldest intent the activity has started since the last call, and removes
        // it.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private boolean sent(String action) {
        // Only the action differs between the expected hits; the rest of the string must match the
        // tracker's log exactly.
        return Host.hits().contains("{&cd=about, &cd1=hillary, &ea=" + action + ", &ec=about, &el=, &t=event, &tid=YOUR_ANALYTICS_ID}");
    }

    @Test
    public void shareOffersTheStoreLink() {
        Intent chooser = press(R.id.btn_share);
        // The share button starts a chooser, and the share intent sits inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Listen to these sounds: " + WEB_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent("share"));
    }

    @Test
    public void rateOpensTheStoreOrItsWebPage() {
        // Robolectric does not check for a handling app by default, so the market link is recorded
        // as started.
        assertEquals("market://details?id=sounds.robin.com.soundsfw3", press(R.id.btn_rate).getDataString());
        assertTrue(sent("rate"));

        // Once only a browser resolves, the market intent throws ActivityNotFoundException and the
        // web page is opened instead.
        Host.onlyBrowserFor(WEB_PAGE);
        assertEquals(WEB_PAGE, press(R.id.btn_rate).getDataString());
    }

    @Test
    public void contactOpensAMailToTheDeveloper() {
        // The mail intent arrives wrapped in a chooser; the test checks its action, mailto scheme,
        // address and subject.
        Intent mail = press(R.id.btn_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("I have a suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent("contact"));
    }
}
