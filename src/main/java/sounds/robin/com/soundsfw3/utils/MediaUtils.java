/*
 * Reads the playback length of raw audio resources through one shared media player. A lazily
 * created singleton holds the context and player, and each query loads a resource into that
 * player, reads its duration and closes the descriptor.
 */
package sounds.robin.com.soundsfw3.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.lorberex.android.core.media.MediaPlayer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class MediaUtils {

    private static MediaUtils mInstance;
    private Context mContext;
    private MediaPlayer mMediaPlayer;

    /**
     * The instance is built on the first call only, and later calls ignore the context they pass.
     */
    public static MediaUtils getInstance(@NotNull Context context) {

        if (mInstance == null) {
            mInstance = new MediaUtils(context);
        }

        return mInstance;
    }

    private MediaUtils(@NotNull Context context) {

        this.mContext = context;

        mMediaPlayer = MediaPlayer.Builder.create(mContext).build();

    }

    public int getDurationMs(int rawRes) {

        // Stays -1 when no descriptor opens or the player fails to load it.
        int ret = -1;

        AssetFileDescriptor assetFileDescriptor = mContext.getResources().openRawResourceFd(rawRes);

        if (null != assetFileDescriptor) {
            if (mMediaPlayer.loadFile(assetFileDescriptor)) {

                ret = mMediaPlayer.getDuration();
            }
            try { assetFileDescriptor.close(); } catch (IOException ignored) { }
        }


        return ret;
    }


}
