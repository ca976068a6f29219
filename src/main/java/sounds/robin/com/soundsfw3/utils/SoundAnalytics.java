/*
 * Provides one shared analytics manager for the app, created on first request with a single custom
 * dimension, and supplies its tracking id.
 */
package sounds.robin.com.soundsfw3.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorberex.android.core.analytics.AnalyticsManager;

public class SoundAnalytics extends AnalyticsManager {


    private static SoundAnalytics mSoundAnalytics;


    public SoundAnalytics(Context context) {
        super(context);
    }

    public static SoundAnalytics getInstance(@NonNull Context context) {

        if (null==mSoundAnalytics){
            mSoundAnalytics = new SoundAnalytics(context);
            // Dimensions are set only once, when the instance is first built.
            mSoundAnalytics.setCustomDimensions(new String[]{"hillary"});
        }

        return mSoundAnalytics;
    }

    @Override
    public String getAnalyticsId() {
        return "YOUR_ANALYTICS_ID";
    }
}
