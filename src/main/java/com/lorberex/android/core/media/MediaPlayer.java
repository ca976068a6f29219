/*
 * Wraps the platform android.media.MediaPlayer to play raw resources and report progress and
 * completion. playRawResource loads a resource through loadFile and starts it with startPlaying.
 * Starting also launches a background thread that reports progress in percent about every 50 ms.
 * stopPlaying and completion end that thread through stopProgressTracking, and release does so by
 * way of stopPlaying. isPlaying combines an own flag with the platform player's state. Instances
 * come only from Builder, and release must be the last call.
 */
package com.lorberex.android.core.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.lorberex.android.core.debugging.LogcatHelper;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaPlayer {

    private static final String TAG = "lorberex_internal_mediaplayer";

    @Nullable
    private Integer mPreviousRawResourceId = null;

    @NotNull
    private android.media.MediaPlayer mMediaplayer;

    private Thread mProgressTrackingThread;

    private Context mContext;

    /**
     * Set on a successful start and cleared on stop or completion; isPlaying ORs it with the
     * platform state.
     */
    private boolean mIsPlaying;

    @Nullable
    private CompletedListener mCompletedListener;

    @Nullable
    private ProgressListener mProgressListener;

    public static class Builder {

        private Context mContext;

        private Builder(@NotNull Context context)
        {
            this.mContext = context;
        }

        public static Builder create(@NotNull Context context)
        {
            return new Builder(context);
        }

        public MediaPlayer build()
        {
            // Each build creates a new platform player bound to the builder's context.
            return new MediaPlayer(mContext);
        }

    }

    private MediaPlayer(@NotNull Context context)
    {
        mContext = context;
        mMediaplayer = new android.media.MediaPlayer();
        // Completion clears the playing state, reports 100 percent, notifies the completion
        // listener and ends tracking, all in onCompleted.
        mMediaplayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mediaPlayer) {
                onCompleted();
            }
        });
    }

    public void setProgressListener(@Nullable ProgressListener listener)
    {
        this.mProgressListener = listener;
    }

    public void playRawResource(int rawResource, @Nullable ProgressListener progressListener)
    {
        // The progress listener is replaced on every call, even with null.
        setProgressListener(progressListener);

        // Replaying the resource that is still playing restarts it from zero without reloading.
        if(mPreviousRawResourceId != null && rawResource == mPreviousRawResourceId
                && isPlaying())
        {
            mMediaplayer.seekTo(0);
            if(!isPlaying())
            {
                startPlaying();
            }
        }
        else
        {
            // The new id is recorded before loading, even if loading then fails.
            mPreviousRawResourceId = rawResource;

            if(isPlaying())
            {
                stopPlaying();
            }

            AssetFileDescriptor descriptor = mContext.getResources().openRawResourceFd(rawResource);

            if(descriptor != null)
            {
                // Playback starts only after a successful prepare; a failed load leaves the player
                // stopped.
                if(loadFile(descriptor))
                {
                    startPlaying();
                }
                // The platform player keeps its own copy, so this one is closed.
                try { descriptor.close(); } catch (IOException ignored) { }
            }
        }

    }

    /**
     * Returns false when the file can't be read or the player is in an illegal state. The caller
     * keeps and closes the descriptor.
     */
    public boolean loadFile(@NotNull AssetFileDescriptor descriptor)
    {
        // cant load a file when playing, stop.
        if(isPlaying())
        {
            stopPlaying();
        }

        try {
            // reset returns the player to its idle state, which setDataSource requires when it has
            // been used before.
            mMediaplayer.reset();
            // The offset and declared length pick out the resource's bytes within the file the
            // descriptor refers to.
            mMediaplayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getDeclaredLength());
            // prepare is synchronous, so the player is ready to start once this returns.
            mMediaplayer.prepare();
            return true;
        } catch (IOException e) {
            return false;
        }
        catch(IllegalStateException illegalStateException)
        {
            return false;
        }
    }

    public boolean isPlaying()
    {
        // True if either the own flag or the platform player reports playing.
        return mIsPlaying || mMediaplayer.isPlaying();
    }

    public void stopPlaying()
    {
        if(isPlaying()) {
            // The flag is cleared first so that isPlaying turns false once the platform player
            // stops too.
            mIsPlaying = false;
            mMediaplayer.stop();
            stopProgressTracking();
        }
    }

    public boolean startPlaying()
    {
        if(!isPlaying())
        {
            try {
                // start throws IllegalStateException when nothing is prepared; that is caught
                // below and reported as false.
                mMediaplayer.start();
                mIsPlaying = true;
                startProgressTracking();
                return true;
            }
            catch (Exception e)
            {
                stopProgressTracking();
                return false;
            }
        }
        // Already playing counts as success.
        return true;
    }

    private void stopProgressTracking()
    {
        if(mProgressTrackingThread != null &&
                mProgressTrackingThread.isAlive())
        {
            mProgressTrackingThread.interrupt();
        }
        // Cleared so the next startProgressTracking creates a fresh thread instead of reusing an
        // ended one.
        mProgressTrackingThread = null;
    }

    private void startProgressTracking()
    {

        // Only one tracking thread exists at a time; a second start while one is set only logs.
        if(mProgressTrackingThread == null)
        {
            // polls the playback progress every 50 ms until interrupted
            mProgressTrackingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        do {
                            if(mProgressListener != null) {
                                // The listener runs on this background thread. For example,
                                // position 1500 ms of duration 6000 ms reports 25.0.
                                mProgressListener.onProgressChanged(
                                         ((float)mMediaplayer.getCurrentPosition() / (float)mMediaplayer.getDuration() * 100)
                                );
                            }
                            else
                            {
                                LogcatHelper.getInstance().d(TAG, "Progress listener is null");
                            }
                            // An interrupt during the sleep throws InterruptedException, which
                            // ends the loop and the thread.
                            Thread.sleep(50);

                        } while (true);
                    } catch (InterruptedException e) {
                        // interrupted by stopProgressTracking, end the thread
                    }
                }
            });
            mProgressTrackingThread.start();
        }
        else
        {
            LogcatHelper.getInstance().d(TAG, "Wanted to start tracking, thread is not null");
        }
    }

    private void onCompleted()
    {
        // Cleared before the callbacks so a listener that calls isPlaying sees the flag as false.
        mIsPlaying = false;

        if(mProgressListener != null)
        {
            // Reports exactly 100, because polling every 50 ms can miss the very end of playback.
            mProgressListener.onProgressChanged(100f);
        }

        if(mCompletedListener != null)
        {
            mCompletedListener.onCompleted();
        }

        stopProgressTracking();
    }

    public interface ProgressListener
    {
        void onProgressChanged(float progress);
    }

    public interface CompletedListener
    {
        void onCompleted();
    }

    public int getDuration()
    {
        // Milliseconds of the loaded source; meaningful only after a successful load.
        return mMediaplayer.getDuration();
    }

    /**
     * Stops playback and frees the platform player; the wrapper can't be used afterwards.
     */
    public void release()
    {
        // Stopping first interrupts the tracking thread before the platform player is freed.
        stopPlaying();
        mMediaplayer.release();
    }


    public void setCompletedListener(@Nullable CompletedListener completedListener) {
        this.mCompletedListener = completedListener;
    }
}
