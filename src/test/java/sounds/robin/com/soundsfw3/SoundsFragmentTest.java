/*
 * Drives the sounds tab of MainActivity under Robolectric: tap, loop, pause, leaving the tab, the
 * long-press actions (ringtone, notification sound, save) and their permission steps. The
 * choreographer is paused, and time moves only in 16 ms looper frames through advance(). Playback
 * progress therefore follows the test's clock and can be measured by counting the pixels a cell's
 * progress view draws. The player is taken from SoundsFragment's private mMediaPlayer field by
 * reflection. Results are read through dialogs, the snackbar text and MediaStoreStandIn, which
 * setUp registers under MediaStore.AUTHORITY before any test calls start().
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.lorberex.android.core.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import sounds.robin.com.soundsfw3.fragments.SoundsFragment;
import sounds.robin.com.soundsfw3.utils.MediaUtils;

/**
 * NATIVE graphics makes view.draw paint real pixels, and inked() depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundsFragmentTest {

    // Big laugh, 1254 ms long, and Ha!, in the grid's order.
    private static final int BIG_LAUGH = 1;
    /**
     * These positions serve both as adapter positions and as child indexes of the grid. They match
     * only while the grid shows its first row at the top.
     */
    private static final int HA = 2;

    /**
     * The controller is kept so tests can pause and resume the same activity later.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private GridView mGrid;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Registering the provider runs its onCreate, which clears the static inserted list and
        // resets refuses. Entries and the refusal from an earlier test are therefore gone.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private void start() {
        // setup() creates, starts, resumes and shows the activity, so the grid is laid out before
        // its cells are read.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mGrid = mActivity.findViewById(R.id.grd_sounds);
        // Writing settings is up to the WRITE_SETTINGS grant, as on a new install.
        shadowOf(mActivity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), mActivity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Animations run on the clock from here on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs ms / 16 + 1 frames of 16 ms, so even advance(0) runs one frame. For example,
     * advance(600) runs 38 frames, 608 ms in all.
     */
    private void advance(int ms) {
        for (int i = 0; i < ms / 16 + 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void tap(int position) {
        // The click passes the cell's child view and uses position as the id. The frame afterwards
        // lets posted work and the first animation step run.
        mGrid.performItemClick(mGrid.getChildAt(position), position, position);
        advance(0);
    }

    private void toggleDrawerRow(int position) {
        ListView drawer = mActivity.findViewById(R.id.lst_drawer);
        // No row view is passed. The tests below read row 0 as the loop switch and row 1 as
        // background play.
        drawer.performItemClick(null, position, position);
    }

    private MediaPlayer player() throws Exception {
        // The private field is looked up by name, so renaming it in SoundsFragment makes this
        // throw NoSuchFieldException.
        Field field = SoundsFragment.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(mActivity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    private boolean playing() throws Exception {
        return player().isPlaying();
    }

    /** How many pixels the cell's progress view draws. */
    private int inked(int position) {
        View view = mGrid.getChildAt(position).findViewById(R.id.progress);
        // A new ARGB_8888 bitmap starts with every pixel 0, so only pixels the progress view
        // paints are counted, and an empty progress gives 0. A view of zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                inked += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return inked;
    }

    private AlertDialog longPress(int position) {
        // The long-click listener is called directly, with no touch timing involved.
        // getLatestDialog then returns the last dialog shown, which would be an older one if this
        // press showed none.
        mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, mGrid.getChildAt(position), position, position);
        advance(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        advance(0);
    }

    private CharSequence snackbar() {
        // 500 ms lets the snackbar appear. The result is null when no snackbar text view exists.
        advance(500);
        TextView text = mActivity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText();
    }

    private byte[] raw(int position) throws Exception {
        // Reads the bytes of the raw resource behind the adapter item at this position, for
        // comparison with copied files.
        try (InputStream in = mActivity.getResources().openRawResource(
                ((sounds.robin.com.soundsfw3.model.Sound) mGrid.getAdapter().getItem(position)).getResourceId())) {
            return in.readAllBytes();
        }
    }

    private void grant(String... permissions) {
        // Grants on the application shadow, so the activity's later permission checks see these as
        // held.
        shadowOf(mActivity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void tapPlaysTheSoundAndDrawsItsProgress() throws Exception {
        start();
        tap(BIG_LAUGH);
        assertTrue(playing());
        // Right after the tap, the progress view has drawn nothing.
        assertEquals(0, inked(BIG_LAUGH));

        advance(600);
        // Big laugh runs 1254 ms. One frame from the tap plus 608 ms gives 624 ms, about half, so
        // half should lie between 30% and 70% of the full drawing. Another 704 ms brings the total
        // to 1328 ms, past the end.
        int half = inked(BIG_LAUGH);
        advance(700);
        int whole = inked(BIG_LAUGH);
        assertFalse(playing());
        assertTrue(half > whole * 3 / 10 && half < whole * 7 / 10);

        tap(HA);
        assertTrue(playing());
        // Starting another sound resets the first cell's progress to nothing drawn.
        assertEquals(0, inked(BIG_LAUGH));
    }

    @Test
    public void loopPlaysAgainUntilTheSameSoundIsTapped() throws Exception {
        start();
        toggleDrawerRow(0);
        assertTrue(mActivity.isLooping());
        tap(BIG_LAUGH);
        // 16 + 1216 ms = 1232 ms, just before the 1254 ms end. Another 112 ms passes the end, so a
        // looping sound has restarted and draws less than half as much.
        advance(1200);
        int nearEnd = inked(BIG_LAUGH);
        advance(100);
        assertTrue(playing());
        assertTrue(inked(BIG_LAUGH) < nearEnd / 2);

        // A second tap on the playing sound stops the loop.
        tap(BIG_LAUGH);
        assertFalse(playing());
    }

    @Test
    public void pauseStopsPlaybackUnlessPlayingInBackground() throws Exception {
        start();
        tap(BIG_LAUGH);
        mController.pause();
        // By default pausing the activity stops playback. After row 1 sets requestBackground, a
        // pause leaves it playing.
        assertFalse(playing());

        mController.resume();
        toggleDrawerRow(1);
        assertTrue(mActivity.requestBackground);
        tap(BIG_LAUGH);
        mController.pause();
        assertTrue(playing());
    }

    @Test
    public void leavingTheTabReleasesThePlayer() throws Exception {
        start();
        tap(BIG_LAUGH);
        // The platform player inside the wrapper is taken before the tab changes, so its shadow
        // state can still be read after release.
        android.media.MediaPlayer platform = ReflectionHelpers.getField(player(), "mMediaplayer");
        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Commits the fragment change now, so the sounds fragment has been torn down before the
        // state is checked.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        // END is the state a platform MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(platform).getState());
    }

    @Test
    public void timingAndPlayingASoundCloseTheFileTheyOpen() throws Exception {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // A one-slot array is used so the anonymous classes can change the count. It goes up for
        // each descriptor openRawResourceFd returns and down when one is closed.
        int[] open = {0};
        Resources counting = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override public AssetFileDescriptor openRawResourceFd(int id) {
                AssetFileDescriptor real = app.openRawResourceFd(id);
                open[0]++;
                return new AssetFileDescriptor(real.getParcelFileDescriptor(), real.getStartOffset(), real.getLength()) {
                    @Override public void close() throws IOException { open[0]--; super.close(); }
                };
            }
        };
        // The wrapper hands the counting Resources to MediaUtils and to the player built from this
        // context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public Resources getResources() { return counting; }
        };
        assertEquals(1254, MediaUtils.getInstance(context).getDurationMs(R.raw.___big_laugh));
        MediaPlayer.Builder.create(context).build().playRawResource(R.raw.___big_laugh, null);
        // 0 means each descriptor opened through openRawResourceFd, for timing and for playing,
        // was closed again.
        assertEquals(0, open[0]);
    }

    @Test
    public void longPressOffersRingtoneNotificationAndSaveForTheSound() {
        start();
        AlertDialog dialog = longPress(BIG_LAUGH);

        Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        int start = message.toString().indexOf("Big laugh");
        // "Big laugh" is 9 characters. The bold span must start inside it and end exactly at its
        // last character.
        StyleSpan[] bold = message.getSpans(start, start + 9, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(start + 9, message.getSpanEnd(bold[0]));
        // Button roles: positive sets the ringtone, neutral the notification sound and negative
        // saves.
        assertEquals("Ringtone", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Notification", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void ringtoneIsSetOnceBothPermissionsAreGranted() throws Exception {
        start();
        press(longPress(BIG_LAUGH), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity activity = shadowOf(mActivity);
        // Only WRITE_EXTERNAL_STORAGE is asked for at this step.
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // Removes at most one started-for-result intent recorded so far, so the read after the
        // grant sees the settings screen.
        activity.getNextStartedActivityForResult();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test delivers the permission answer itself by calling the callback directly.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // After storage is granted, the write-settings screen is opened for this package.
        Intent settings = activity.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + mActivity.getPackageName(), settings.getDataString());
        grant(Manifest.permission.WRITE_SETTINGS);
        // WRITE_SETTINGS is granted first, so the check made on RESULT_OK passes and the ringtone
        // is set.
        activity.receiveResult(settings, Activity.RESULT_OK, null);

        File copy = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "sb_ringtoneBig laugh.mp3");
        assertArrayEquals(raw(BIG_LAUGH), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), MediaStoreStandIn.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(MediaStoreStandIn.inserted.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(Settings.System.getString(mActivity.getContentResolver(), Settings.System.RINGTONE)
                .endsWith("audio/media/1"));
        assertEquals("Ringtone set", snackbar().toString());
    }

    @Test
    public void notificationSoundIsSetAtOnceWhenPermissionsAreHeld() throws Exception {
        start();
        // With both permissions held, nothing is requested and the action runs at once.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        press(longPress(HA), DialogInterface.BUTTON_NEUTRAL);

        assertTrue(MediaStoreStandIn.inserted.get(0).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertTrue(Settings.System.getString(mActivity.getContentResolver(), Settings.System.NOTIFICATION_SOUND)
                .endsWith("audio/media/1"));
        assertEquals("Notification sound set", snackbar().toString());

        // A media store that takes no entry leaves the sound as it was.
        MediaStoreStandIn.refuses = true;
        press(longPress(BIG_LAUGH), DialogInterface.BUTTON_NEUTRAL);
        // The refused insert returns null, so the setting still points at the first entry.
        assertTrue(Settings.System.getString(mActivity.getContentResolver(), Settings.System.NOTIFICATION_SOUND)
                .endsWith("audio/media/1"));
        assertEquals("The notification sound could not be set", snackbar().toString());
    }

    @Test
    public void refusedPermissionsRunNothing() throws Exception {
        start();
        // The ringtone is requested with no permissions held.
        press(longPress(BIG_LAUGH), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        shadowOf(mActivity).getNextStartedActivityForResult();
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denying storage means the settings screen is never started.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(longPress(BIG_LAUGH), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // Cancelling the settings screen also ends the flow: nothing is inserted and no snackbar
        // is shown.
        shadowOf(mActivity).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertTrue(MediaStoreStandIn.inserted.isEmpty());
        assertNull(snackbar());
    }

    @Test
    public void saveCopiesTheSoundAndOffersItToOtherApps() throws Exception {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(longPress(BIG_LAUGH), DialogInterface.BUTTON_NEGATIVE);

        // The file lands in the app's own files directory, with the space in the name replaced by
        // an underscore. The snackbar text names Downloads and keeps the space.
        File saved = new File(mActivity.getFilesDir(), "sounds/Big_laugh.mp3");
        assertArrayEquals(raw(BIG_LAUGH), Files.readAllBytes(saved.toPath()));
        assertEquals("Saved to Downloads/Big laugh.mp3", snackbar().toString());

        mActivity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar action starts a chooser that wraps the VIEW intent.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The content URI comes from the app's file provider authority. With the read-grant flag,
        // another app can read the same bytes.
        assertEquals("content://sounds.robin.com.soundsfw3.fileprovider/sounds/Big_laugh.mp3", view.getDataString());
        assertEquals("audio/mpeg", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(raw(BIG_LAUGH), mActivity.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    @Test
    public void failedSaveSaysSo() throws Exception {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the sounds folder belongs makes the copy fail.
        assertTrue(new File(mActivity.getFilesDir(), "sounds").createNewFile());
        press(longPress(BIG_LAUGH), DialogInterface.BUTTON_NEGATIVE);

        assertEquals("The sound could not be saved", snackbar().toString());
    }

    @Test
    public void soundOfLengthZeroStillFinishesItsProgress() throws Exception {
        // Every player now reports a duration of 0. This is set before start(), so the fragment's
        // player is created with it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        start();
        tap(BIG_LAUGH);
        advance(0);
        assertTrue(inked(BIG_LAUGH) > 0);
    }
}
