/*
 * Builds the app's sound list once. It scans R.raw by reflection for field names starting with
 * '___', turns each into a Sound with a readable title and its duration, and sorts the list by
 * title. All of this runs in the private constructor, so the first getInstance call does the
 * reflection and the duration lookups on the calling thread. Later calls return the same instance
 * and list.
 */
package sounds.robin.com.soundsfw3.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorberex.android.core.collections.ArrayQueryable;
import com.lorberex.android.core.collections.IQueryable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.Sound;
import sounds.robin.com.soundsfw3.utils.MediaUtils;

public class SoundManager {

    private IQueryable<Sound> mSounds;
    private Context mContext;

    private static SoundManager mInstance;

    public static SoundManager getInstance(@NotNull Context pContext) {

        if (mInstance == null) {
            mInstance = new SoundManager(pContext);
        }
        return mInstance;
    }

    private SoundManager(@NotNull final Context pContext) {

        mContext = pContext;

        initSounds();
    }

    private void initSounds() {

        /**
         * Find all sounds with prefix '___'
         */
        Map<String, Integer> mRawFields = new HashMap<>();
        // getFields returns fields in no particular order, so when two fields reduce to the same
        // key, whichever comes first is kept.
        Field[] mRawRes = R.raw.class.getFields();
        for (int i = 0; i < mRawRes.length; i++) {

            String mFieldName = mRawRes[i].getName();
            if (mFieldName.startsWith("___")) {

                // replace removes every '___', not only the prefix, so ___a___b and ___ab both
                // become ab; the containsKey check keeps the first one seen.
                String mKey = mFieldName.replace("___", "");
                if (!mRawFields.containsKey(mKey)) {

                    try {
                        // The fields are static, so the object argument is ignored and the value
                        // read is the raw resource id.
                        int mResValue = mRawRes[i].getInt(mRawRes[i]);
                        mRawFields.put(mKey, mResValue);
                    } catch (IllegalAccessException e) {
                        // ignore
                    }
                }
            }
        }

        /**
         * Map all sounds to Sound entity
         */
        ArrayList<Sound> mTempSounds = new ArrayList<>(mRawFields.size());
        for (Map.Entry<String, Integer> mCurSound : mRawFields.entrySet()) {
            // Each sound gets the decoded title, the resource id, the undecoded key and a duration
            // from MediaUtils.
            mTempSounds.add(new Sound(decodeFileName(mCurSound.getKey()), mCurSound.getValue(), mCurSound.getKey(), MediaUtils.getInstance(mContext).getDurationMs(mCurSound.getValue())));
        }

        /**
         * Sort by title
         */
        Collections.sort(mTempSounds, new Comparator<Sound>() {
            @Override
            public int compare(Sound pSound1, Sound pSound2) {
                // String.compareTo orders by character code, so the sort is case-sensitive;
                // decodeFileName capitalizes only the first letter.
                return pSound1.getTitle().compareTo(pSound2.getTitle());
            }
        });

        /**
         *
         * Place in queryable
         */
        mSounds = new ArrayQueryable<>(mTempSounds);
    }

    /**
     * Capitalizes the first letter, decodes the encoded punctuation and replaces
     * the remaining '_' with spaces, so all words are seperated properly
     *
     * @param pFileName A filename
     * @return A filename with spaces
     */
    private String decodeFileName(@NotNull String pFileName) {

        /**
         * Make first letter uppercase
         */
        StringBuilder mBuilder = new StringBuilder();
        // The name must have at least one character: substring(0, 1) throws on an empty name,
        // which a field named exactly ___ would produce.
        mBuilder.append(pFileName.substring(0, 1).toUpperCase());
        mBuilder.append(pFileName.substring(1));

        // The named tokens must be replaced before the final '_' pass, which would otherwise turn
        // their underscores into spaces. For example, hello_comma_world gives Hello,world, because
        // the token consumes both of its underscores.
        return mBuilder.toString()
                .replace("_asterisk_", "*")
                .replace("_questionmark_", "?")
                .replace("_double_point_", ":")
                .replace("_exclamation_", "!")
                .replace("_tripple_points_", "...")
                .replace("_comma_", ",")
                .replace("_singlequote_", "'")
                .replace("_bracket_right_", ")")
                .replace("_bracket_left_", "(")
                .replace("_", " ");
    }

    @NonNull
    public IQueryable<Sound> getSounds() {
        // Returns the one queryable built at construction, so every caller shares it.
        return mSounds;
    }
}
