package sounds.robin.com.soundsfw3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sounds.robin.com.soundsfw3.manager.AdvertisementManager;
import sounds.robin.com.soundsfw3.manager.SoundManager;
import sounds.robin.com.soundsfw3.store.StoreViewModel;
import sounds.robin.com.soundsfw3.utils.MediaUtils;
import sounds.robin.com.soundsfw3.utils.SoundAnalytics;

/**
 * The host's part of a run under Robolectric: its media player is told each raw sound's length.
 */
public class Host {

    /**
     * Starts each test as a new process would: no singleton of the app's is left from another.
     */
    public static void setUp() throws Exception {
        // In each listed class, static fields of the class's own type are set to null, which
        // resets singletons held that way. Other static state is kept.
        for (Class<?> type : new Class<?>[]{SoundManager.class, MediaUtils.class, StoreViewModel.class,
                AdvertisementManager.class, SoundAnalytics.class, GoogleAnalytics.class, Picasso.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // setAccessible lets non-public fields be written.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        tellSoundLengths();
    }

    /**
     * The bundled sounds are 32 kbit/s MP3s, so a byte is a quarter of a millisecond.
     */
    public static void tellSoundLengths() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        final Map<DataSource, ShadowMediaPlayer.MediaInfo> lengths = new HashMap<>();
        // Keys each descriptor by its start offset, so different raw resources get different keys.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        for (Field field : R.raw.class.getFields()) {
            try (AssetFileDescriptor descriptor = resources.openRawResourceFd(field.getInt(null))) {
                lengths.put(DataSource.toDataSource("raw@" + descriptor.getStartOffset()),
                        new ShadowMediaPlayer.MediaInfo((int) (descriptor.getLength() / 4), 0));
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(lengths::get);
    }

    /**
     * Leaves the device with a browser for the url and nothing else: market links find no app.
     */
    public static void onlyBrowserFor(String url) {
        Application application = RuntimeEnvironment.getApplication();
        // With checkActivities on, startActivity fails for intents nothing resolves, as it would
        // on a device.
        shadowOf(application).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only this exact VIEW intent resolves, so the market intent throws
        // ActivityNotFoundException.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /**
     * The hits that reached the analytics tracker, as it logs them.
     */
    public static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Reads the Tracker.TAG log lines, so a hit counts only if the tracker logged it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            hits.add(item.msg);
        }
        return hits;
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 seconds, before returning false.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping lets background threads finish work that posts back to the main looper.
            Thread.sleep(25);
        }
        return false;
    }
}
