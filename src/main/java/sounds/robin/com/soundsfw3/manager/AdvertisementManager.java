/*
 * Counts app launches in the private PREF_GENERAL preferences and reports the launch on which to
 * ask for a rating. onAppOpened increments the stored count and shouldShowRating reads it; no
 * count is kept in memory.
 */
package sounds.robin.com.soundsfw3.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class AdvertisementManager {

    private static final String KEY_PREF_NAME = "PREF_GENERAL";
    private static final String KEY_APP_OPENED = "APP_OPENED";

    private static AdvertisementManager mInstance;

    /**
     * Created lazily and never replaced, so the context from the first call is the one kept.
     */
    public static AdvertisementManager getInstance(@NonNull Context pContext) {
        if (mInstance == null) {
            mInstance = new AdvertisementManager(pContext);
        }
        return mInstance;
    }

    private SharedPreferences mSharedPreferences;
    @NonNull
    private Context mContext;

    public AdvertisementManager(@NonNull Context pContext) {

        this.mContext = pContext;
        mSharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void onAppOpened() {

        // + the app opened counter
        int mTimesOpened = getAppOpens() + 1;
        // commit writes synchronously, so a later shouldShowRating already sees the new count.
        mSharedPreferences.edit().putInt(KEY_APP_OPENED, mTimesOpened).commit();
    }

    private int getAppOpens() {
        return mSharedPreferences.getInt(KEY_APP_OPENED, 0);
    }

    public boolean shouldShowRating() {
        // True only while the count is exactly 2, that is after the second onAppOpened, and false
        // on every later launch.
        return getAppOpens() == 2;
    }
}
