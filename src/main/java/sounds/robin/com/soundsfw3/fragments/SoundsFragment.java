/*
 * Shows the sounds in a grid. Tapping a row plays its raw resource through a media player and
 * animates a progress fraction on that row over the sound's length. A long press opens a dialog to
 * make the sound the ringtone or notification sound, or to save it as a file; each choice first
 * passes through MainActivity's permission prompts. The player and adapter live from onAttach to
 * onDetach, and the grid binding lives from onCreateView to onDestroyView. Looping, ad state and
 * background playback are read from MainActivity, and lastPlayedSound with the current row lets a
 * finished sound replay or a second tap stop it.
 */
package sounds.robin.com.soundsfw3.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentActivity;
import androidx.core.app.ShareCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.ads.InterstitialAd;
import com.lorberex.android.core.bindable.BindableViewAdapter;
import com.lorberex.android.core.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

import sounds.robin.com.soundsfw3.MainActivity;
import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.manager.SoundManager;
import sounds.robin.com.soundsfw3.model.Sound;
import sounds.robin.com.soundsfw3.utils.ExternalFileProvider;
import sounds.robin.com.soundsfw3.utils.SoundAnalytics;
import sounds.robin.com.soundsfw3.views.SoundsListitemView;

public class SoundsFragment extends DashboardFragment {

    /**
     * Holds the one progress animation. startProgress replaces it on each play, and stopProgress
     * cancels it.
     */
    private ValueAnimator mProgressAnimator;
    private MediaPlayer mMediaPlayer;
    private BindableViewAdapter<Sound> mAdapter;
    /**
     * The sound most recently started. playSound compares against it to decide between restart and
     * stop, and tryLoopSound replays it.
     */
    private @Nullable Sound lastPlayedSound;
    /**
     * The row currently showing progress. Its progress is cleared when another play starts, and it
     * is the row a loop replays on.
     */
    private @Nullable SoundsListitemView mPreviousSoundsListitemView;

    @InjectView(R.id.grd_sounds)            GridView mGrdItems;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Built at attach so it exists before onCreateView, onPause and any tap use it; each
        // completion runs onSoundCompleted.
        mMediaPlayer = MediaPlayer.Builder.create(context).build();
        mMediaPlayer.setCompletedListener(new MediaPlayer.CompletedListener() {
            @Override public void onCompleted() { onSoundCompleted(); }
        });
        // The adapter is made here with the sound list from SoundManager and is attached to the
        // grid in onCreateView.
        mAdapter = new BindableViewAdapter<>(context, R.layout.sound_listitemview, SoundManager.getInstance(context).getSounds());
    }

    @Override public void onPause() {
        super.onPause();
        // Playback stops on pause unless MainActivity has set requestBackground. Even then, a
        // looping sound keeps playing, because the stop is not forced. Any exception here,
        // including a host that is not MainActivity, is swallowed.
        try { if(!((MainActivity)getContext()).requestBackground){ stopPlaying(false); } } catch (Exception ignored) { }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sounds_fragment, container,false);
        ButterKnife.inject(this, view);
        // The grid field is only set after inject, so the adapter and listeners must come after
        // that call.
        mGrdItems.setAdapter(mAdapter);
        mGrdItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on each grid row being a SoundsListitemView, as inflated from
                // sound_listitemview.
                playSound(mAdapter.getItem(position), ((SoundsListitemView)view));
            }
        });
        mGrdItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showSetSoundDialog(mAdapter.getItem(position));
                // Returning true consumes the long press, so the plain click handler does not also
                // play the sound.
                return true;
            }
        });
        mGrdItems.setDrawSelectorOnTop(false);
        return view;
    }

    private void showSetSoundDialog(@NotNull final Sound sound){
        final Activity act = getActivity();
        // The dialog needs MainActivity's permission helpers, so under any other host the long
        // press does nothing.
        if(act == null || !(act instanceof MainActivity)){ return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        SpannableString spannableBody = new SpannableString(sound.getTitle());
        // The whole title is made bold and then put in place of the {soundname} placeholder in the
        // dialog body.
        spannableBody.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence body = TextUtils.replace(act.getString(R.string.set_sound_dialog_body),
                new String[]{"{soundname}"},
                new CharSequence[]{spannableBody});
        final View view = getView();
        // The view is the anchor for every snackbar below; without it, no dialog is shown at all.
        if(view == null){ return; }
        builder.setTitle(act.getString(R.string.set_sound_dialog_title))
                .setMessage(body)
                .setPositiveButton(act.getString(R.string.set_sound_dialog_ringtone), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity)act).askForWritePermission(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity)act).askForSettingsPermission(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This runs only after both the write and the settings
                                        // permission callbacks have fired, in that order.
                                        if (setRingtoneSound(sound)) {
                                            Snackbar.make(view, R.string.set_sound_ringtone_success, Snackbar.LENGTH_SHORT).show();
                                            tryShowAd();
                                        } else {
                                            Snackbar.make(view, R.string.set_sound_ringtone_failed, Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .setNeutralButton(act.getString(R.string.set_sound_dialog_notification), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity)act).askForWritePermission(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity)act).askForSettingsPermission(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This uses the same permission chain as the ringtone
                                        // button, but writes the default notification sound
                                        // instead.
                                        if(setNotificationSound(sound)) {
                                            Snackbar.make(view, R.string.set_sound_notification_success, Snackbar.LENGTH_SHORT).show();
                                            tryShowAd();
                                        }else{
                                            Snackbar.make(view, R.string.set_sound_notification_failed, Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(act.getString(R.string.set_sound_dialog_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity)act).askForWritePermission(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving needs only the write permission; no settings permission
                                // is asked for.
                                SoundAnalytics.getInstance(getActivity()).sendEvent("Sound", "RingtoneNotification", "save");
                                // This text is only shown in the snackbar and swaps underscores
                                // for spaces, while the real file names swap spaces for
                                // underscores. Example: title "big horn" shows "Downloads/big
                                // horn.mp3" but is written as "big_horn.mp3".
                                String location = "Downloads/" + sound.getTitle().replace("_", " ") + ".mp3";

                                File path = new File(requireContext().getFilesDir(), "sounds");
                                if(!path.exists()){
                                    // Creates one directory level under the app's internal files
                                    // directory when it is missing.
                                    path.mkdir();
                                }

                                final File outputFile = new File(path, sound.getTitle().replace(" ", "_") + ".mp3");

                                File oldPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                final File outputFileOld = new File(oldPath, sound.getTitle().replace(" ", "_") + ".mp3");
                                // A copy is also written to the public Downloads folder, but its
                                // result is dropped; only the internal copy below decides which
                                // snackbar appears.
                                saveSound(sound, outputFileOld);

                                final File savedSoundFile = saveSound(sound, outputFile);

                                // A failed save still tries to show an ad, while a successful one
                                // does not.
                                if (savedSoundFile == null) {
                                    Snackbar.make(view, R.string.set_sound_dialog_save_failed, Snackbar.LENGTH_SHORT).show();
                                    tryShowAd();
                                }else{
                                    Snackbar.make(view, view.getContext().getString(R.string.set_sound_dialog_saved)+location, Snackbar.LENGTH_LONG).setAction(
                                            view.getContext().getString(R.string.set_sound_dialog_saved_open),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The Open action opens the internal copy, not the
                                                    // Downloads copy.
                                                    openFile(savedSoundFile);
                                                }
                                            }).show();
                                }
                            }
                        });
                    }
                }).create().show();
    }

    private void openFile(File file) {
        // The internal file is turned into a content URI through ExternalFileProvider, and the
        // read grant flag lets the chosen player open it.
        Uri uri = ExternalFileProvider.Companion.createSharableUri(requireContext(), file);

        Intent intent = ShareCompat.IntentBuilder.from(requireActivity()).getIntent()
                .setAction(Intent.ACTION_VIEW)
                .setDataAndType(uri, "audio/mpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Any failure to start the chooser is only printed, so the tap then does nothing
            // visible.
            startActivity(Intent.createChooser(intent, requireContext().getString(R.string.set_sound_dialog_saved_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryShowAd(){
        FragmentActivity activity = getActivity();
        // Ad display belongs to MainActivity; under any other host this does nothing.
        if(activity != null && activity instanceof MainActivity){
            ((MainActivity) activity).tryShowAd();
        }
    }

    @Nullable
    public File saveSound(@NonNull Sound sound, @NonNull File outputFile){
        Activity act = getActivity();
        if(act == null){ return null; }
        InputStream in = act.getResources().openRawResource(sound.getResourceId());
        try {
            copyFileUsingFileStreams(in, outputFile);
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the sound into the app's external ringtones folder, registers it in MediaStore and
     * makes it the default notification sound. Returns false on any exception, or when the media
     * store takes no entry, after logging the message if there is one.
     */
    public boolean setNotificationSound(@NotNull Sound sound) {
        Activity act = getActivity();
        if(act == null){ return false; }
        try {
            InputStream in = act.getResources().openRawResource(sound.getResourceId());
            File path = act.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
            // The name is the prefix joined to the title with no separator. Example: title "bell"
            // gives "sb_notificationbell.mp3" in the app's external ringtones directory.
            File outputFile = new File(path, "sb_notification" + sound.getTitle() + ".mp3");
            copyFileUsingFileStreams(in, outputFile);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, sound.getTitle());
            // SIZE and DURATION get the same fixed values for every sound; they are not measured
            // from the copied file.
            values.put(MediaStore.MediaColumns.SIZE, 215454);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.DURATION, 230);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // Picks the audio media table URI for the storage volume the output path lies on.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());
            Uri newUri = act.getContentResolver().insert(uri, values);
            // A null insert result is turned into an exception, so it takes the same catch path as
            // every other failure.
            if(newUri == null){ throw new IOException("The media store took no entry for " + outputFile); }
            RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION, newUri);
            SoundAnalytics.getInstance(getActivity()).sendEvent("Sound", "Notification", "yes");
            return true;
        } catch (Exception e) {
            SoundAnalytics.getInstance(getActivity()).sendEvent("Sound", "Notification", "failed");
            // The error text is sent only when the exception carries a message.
            if(e.getMessage() != null) {SoundAnalytics.getInstance(getActivity()).sendEvent("Error", e.getMessage()); }
            return false;
        }
    }

    /**
     * Both ends are included. Example: min 1, max 3 gives nextInt(3), that is 0 to 2, plus 1, that
     * is 1 to 3. max below min makes nextInt throw.
     */
    public static int getRandomInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    private void adLoaded(InterstitialAd ad) {
        // Shows the interstitial only if it is loaded and MainActivity has not recorded an ad as
        // shown. An invisible fragment is only logged and does not block the ad.
        if (ad != null && ad.isLoaded() && !isAdShown()) {
            if (!isVisible()) {
                SoundAnalytics.getInstance(getActivity()).sendEvent("ad", "activity_invisible");
            }
            // An ad is held back while a sound plays, and that case is logged instead.
            if (!mMediaPlayer.isPlaying()) {
                SoundAnalytics.getInstance(getActivity()).sendEvent("ad", "show");
                ad.show();
                // Marks the ad as shown in MainActivity, so later calls skip it.
                setAdShown();
            } else {
                SoundAnalytics.getInstance(getActivity()).sendEvent("ad", "media_playing");
            }
        }
    }

    /**
     * Works like setNotificationSound, but with the sb_ringtone prefix, the ringtone flag set
     * instead of the notification flag, and the result written as the default ringtone. Returns
     * false when detached, on any exception, or when the media store takes no entry.
     */
    public boolean setRingtoneSound(@NotNull Sound sound) {
        Activity act = getActivity();
        if(act == null){ return false; }
        try {
            InputStream in = act.getResources().openRawResource(sound.getResourceId());
            File path = act.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
            // Example: title "bell" becomes "sb_ringtonebell.mp3". It has its own prefix, so it
            // never overwrites the notification copy of the same sound.
            File outputFile = new File(path, "sb_ringtone" + sound.getTitle() + ".mp3");
            copyFileUsingFileStreams(in, outputFile);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, sound.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, 215454);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.DURATION, 230);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());
            Uri newUri = act.getContentResolver().insert(uri, values);
            if(newUri == null){ throw new IOException("The media store took no entry for " + outputFile); }
            RingtoneManager.setActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE, newUri);
            SoundAnalytics.getInstance(getActivity()).sendEvent("Sound", "Ringtone", "yes");
            return true;
        } catch (Exception e) {
            SoundAnalytics.getInstance(getActivity()).sendEvent("Sound", "Ringtone", "failed");
            if(e.getMessage() != null) {SoundAnalytics.getInstance(getActivity()).sendEvent("Error", e.getMessage()); }
            return false;
        }
    }

    /**
     * Copies in chunks of 1024 bytes until read returns zero or end of stream. It closes both
     * streams in the finally block, so the caller's input stream is always used up here, even when
     * writing fails.
     */
    private static void copyFileUsingFileStreams(InputStream in, File outputFile) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(outputFile);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Logs a view of the sounds screen each time the fragment resumes.
        SoundAnalytics.getInstance(getContext()).sendView("sounds");
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the grid binding once the view is gone; a new onCreateView binds it again.
        ButterKnife.reset(this);
    }

    @Override public void onDetach() {
        super.onDetach();
        // The player made at attach goes with it, so a replaced fragment leaves none behind.
        mMediaPlayer.release();
    }

    /**
     * Without force, a looping sound is left playing; with force, playback and the progress
     * animation both stop. A null player is ignored.
     */
    private void stopPlaying(boolean force) {
        if(mMediaPlayer != null) {

            if (isLooping() && !force) {
                // don't stop
            }else {
                mMediaPlayer.stopPlaying();
                stopProgress();
            }
        }
    }

    private void playSound(@NonNull Sound sound, @NonNull SoundsListitemView soundsListitemView) {
        // Playback restarts unless all four hold: looping is on, the player is playing, a sound
        // was played before, and it has the same resource id. When all hold, the tap stops the
        // loop. Example: with looping on and A playing, tapping A stops it, while tapping B
        // switches to B.
        if(!isLooping() || !mMediaPlayer.isPlaying() || lastPlayedSound == null || !(lastPlayedSound.getResourceId().equals(sound.getResourceId()))){
            // The old row's progress is cleared before the new row is remembered, so only one row
            // shows progress.
            if(mPreviousSoundsListitemView != null){ mPreviousSoundsListitemView.clearProgres(); }
            mPreviousSoundsListitemView = soundsListitemView;
            lastPlayedSound = sound;
            // The old animation is cancelled before a new one replaces the field; otherwise it
            // would keep updating the old row.
            stopProgress();
            mMediaPlayer.playRawResource(sound.getResourceId(), null);
            startProgress(sound, soundsListitemView);
        }else{
            stopPlaying(true);
        }
    }

    /**
     * Null before the first play, and only a running animation is cancelled.
     */
    private void stopProgress() {
        if(mProgressAnimator != null && mProgressAnimator.isRunning()){
            mProgressAnimator.cancel();
        }
    }

    /**
     * Reports false when the host is not MainActivity, so adLoaded would then show the ad.
     */
    private boolean isAdShown(){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity){
            return ((MainActivity)activity).isAdShown();
        }
        return false;
    }

    private void setAdShown(){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity){
            ((MainActivity)activity).setAdShown(true);
        }
    }

    /**
     * Animates a fraction from 0 to 1 in a straight line over the sound's duration and passes each
     * frame's value, with the sound, to the row. A duration of zero or less becomes 1 ms, so the
     * bar fills at once instead of setDuration getting a negative value.
     */
    public void startProgress(final Sound sound, final SoundsListitemView view) {
        mProgressAnimator = ObjectAnimator.ofFloat(0f, 1f);
        mProgressAnimator.setDuration(sound.getDurationMS() <= 0 ? 1 : sound.getDurationMS());
        mProgressAnimator.setInterpolator(new LinearInterpolator());
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationPercentage = (float) animation.getAnimatedValue();
                view.setPercentage(animationPercentage, sound);
            }
        });
        mProgressAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }
            @Override public void onAnimationEnd(Animator animation) { }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });
        mProgressAnimator.start();
    }

    private void onSoundCompleted() {
        // Each completion goes to the loop check; when looping is off, nothing else happens.
        tryLoopSound();
    }

    private void tryLoopSound() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity){
            if (
                    ((MainActivity) activity).isLooping() &&
                    lastPlayedSound != null &&
                    mPreviousSoundsListitemView != null
            ) {
                // Replays through playSound on the row that last showed progress, so the progress
                // animation restarts with the sound.
                playSound(lastPlayedSound, mPreviousSoundsListitemView);
            }
        }
    }

    /**
     * Reports false unless the host is MainActivity and its loop flag is on; playSound and
     * stopPlaying both depend on it.
     */
    private boolean isLooping() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity){
            return ((MainActivity)activity).isLooping();
        }else{
            return false;
        }
    }

}
