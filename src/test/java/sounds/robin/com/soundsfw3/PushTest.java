/*
 * Checks that a push message with title, subtitle and app_promo_url becomes a notification,
 * whether it reaches the messaging service or arrives as extras on MainActivity's launch intent.
 * Each test starts from the three entries put into mData in setUp, then passes them to a newly
 * created SoundFireBaseMessageService as a RemoteMessage or copies them into a launch intent. The
 * result is read back from Robolectric's NotificationManager shadow. The last test also reads the
 * event labels in Host.hits(), before and after the promoted package is installed in the shadow
 * package manager.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sounds.robin.com.soundsfw3.push.SoundFireBaseMessageService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The id in this URL is the same package name that the install test registers later.
     */
    private static final String PROMO = "https://play.google.com/store/apps/details?id=com.example.drumkit";

    /**
     * JUnit builds a new test instance for each test, so a key removed in one test is back in the
     * next.
     */
    private Map<String, String> mData = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        mData.put("title", "Drum Kit");
        mData.put("subtitle", "Play the drums");
        mData.put("app_promo_url", PROMO);
    }

    /**
     * Returns every notification the shadow NotificationManager has received in this test, or an
     * empty list when none was posted.
     */
    private List<Notification> posted() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Robolectric creates the service, so its onCreate runs. onMessageReceived is then called
     * directly with the message built from mData.
     */
    private void receive() {
        Robolectric.buildService(SoundFireBaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(mData));
    }

    private void launchWithExtras() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each mData key becomes a string extra of the same name, so the activity gets the same
        // fields a push message carries.
        for (Map.Entry<String, String> entry : mData.entrySet()) {
            launch.putExtra(entry.getKey(), entry.getValue());
        }
        // setup() takes the activity through create, start and resume, so anything it does with
        // the extras is done before this call returns.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void messagePostsThePromoThatOpensItsUrl() {
        receive();
        // get(0) throws when nothing was posted, and that fails the test.
        Notification promo = posted().get(0);
        assertEquals("Drum Kit", promo.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play the drums", promo.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent, and its shadow's saved intent is what a tap would
        // launch.
        Intent open = shadowOf(promo.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PROMO, open.getDataString());
    }

    @Test
    public void messageMissingAKeyPostsNothing() {
        // With the subtitle gone, neither the service nor the launch extras may post anything.
        mData.remove("subtitle");
        receive();
        launchWithExtras();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void launchExtrasPostThePromoUnlessTheAppIsInstalled() {
        launchWithExtras();
        assertEquals(1, posted().size());
        // Without the package installed, one notification is posted and the first hit carries
        // not_installed.
        assertTrue(Host.hits().get(0).contains("&el=not_installed"));

        PackageInfo drumKit = new PackageInfo();
        drumKit.packageName = "com.example.drumkit";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(drumKit);
        launchWithExtras();
        // The count is still 1, so the second launch posted nothing. The whole hit list is
        // searched, because the new label is not the first entry.
        assertEquals(1, posted().size());
        assertTrue(Host.hits().toString().contains("&el=already_installed"));
    }
}
