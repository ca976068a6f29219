/*
 * Hosts three tab fragments in R.id.container and a drawer holding two switches, looping and
 * playing in the background. onCreate injects the views, builds the drawer and tabs, starts
 * loading the interstitial, counts the app open and may show a rating prompt. It also passes push
 * extras on. The public methods let other components read the switches, show the interstitial
 * once, share the store link, and run code behind the write storage or write settings permission.
 * For a permission not yet held, the listener is parked in a field until the matching result
 * callback hands it over and clears it.
 */
package sounds.robin.com.soundsfw3;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.lorberex.android.core.bindable.BindableViewAdapter;
import com.lorberex.android.core.collections.ArrayQueryable;

import java.util.ArrayList;

import sounds.robin.com.soundsfw3.drawer.DrawerListitem;
import sounds.robin.com.soundsfw3.fragments.AboutFragment;
import sounds.robin.com.soundsfw3.fragments.SoundsFragment;
import sounds.robin.com.soundsfw3.fragments.StoreFragment;
import sounds.robin.com.soundsfw3.manager.AdvertisementManager;
import sounds.robin.com.soundsfw3.push.PushManager;
import sounds.robin.com.soundsfw3.views.SoundTabLayout;

/**
 * Shows the sounds, store and about tabs, and a drawer with the loop and play-in-background
 * switches. It asks for the permissions the sounds tab needs and shows the interstitial ad.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The write permission answer arrives in onRequestPermissionsResult and the settings answer in
     * onActivityResult; these codes tell each callback which request it is answering.
     */
    private static final int REQUEST_WRITE_PERMISSION = 1;
    private static final int REQUEST_SETTINGS_PERMISSION = 2;

    /**
     * While true, SoundsFragment keeps playing when the app is paused.
     */
    public boolean requestBackground;

    /**
     * Set to true the first time tryShowAd shows the ad and never cleared here, so an activity
     * instance shows at most one interstitial.
     */
    private boolean mAdShown;
    private InterstitialAd mInterstitialAd;

    /**
     * Kept as fields so the click handler and isLooping can read each switch directly rather than
     * by list position.
     */
    private DrawerListitem mLoopItem;
    private DrawerListitem mBackgroundItem;
    private BindableViewAdapter<DrawerListitem> mDrawerAdapter;
    private ActionBarDrawerToggle mDrawerToggle;

    // Run once the permission asked for is granted.
    @Nullable
    private DialogInterface.OnClickListener mWritePermissionListener;
    /**
     * Set only while the write settings screen is open, and cleared in onActivityResult whatever
     * the outcome.
     */
    @Nullable
    private DialogInterface.OnClickListener mSettingsPermissionListener;

    /**
     * Filled by ButterKnife.inject in onCreate and null before that call.
     */
    @InjectView(R.id.drawer_layout)         DrawerLayout mDrawerLayout;
    @InjectView(R.id.lst_drawer)            ListView mLstDrawer;
    @InjectView(R.id.tabs)                  SoundTabLayout mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before loadDrawer and loadTabs, because both use the injected views.
        ButterKnife.inject(this);

        loadDrawer();
        // True only on a fresh start, so a recreated activity does not add a second fragment on
        // top of the restored one.
        loadTabs(savedInstanceState == null);

        // Loading starts now; tryShowAd shows the ad only once isLoaded reports it ready.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        AdvertisementManager advertisementManager = AdvertisementManager.getInstance(getApplicationContext());
        // MainActivityTest expects the rating prompt on the second creation only, not on the first
        // or the third.
        advertisementManager.onAppOpened();
        if (advertisementManager.shouldShowRating()) {
            showRatingDialog();
        }

        // A push that arrives while the app is in the background starts it with the message as
        // extras.
        Bundle extras = getIntent().getExtras();
        // A recreated activity gets the same intent back, so the check on savedInstanceState keeps
        // one push from being handled twice.
        if (savedInstanceState == null && extras != null) {
            new PushManager().onFireBaseMessageReceived(this, extras);
        }
    }

    private void loadDrawer() {
        // The add order below sets the rows: position 0 is looping and position 1 is background
        // play.
        mLoopItem = new DrawerListitem(getString(R.string.drawer_loop), R.drawable.ic_loop);
        mBackgroundItem = new DrawerListitem(getString(R.string.drawer_background), R.drawable.ic_background);
        ArrayList<DrawerListitem> items = new ArrayList<>(2);
        items.add(mLoopItem);
        items.add(mBackgroundItem);

        mDrawerAdapter = new BindableViewAdapter<>(this, R.layout.drawer_listitemview, new ArrayQueryable<>(items));
        mLstDrawer.setAdapter(mDrawerAdapter);
        // Flips the tapped row's switch, then rereads requestBackground from the background row.
        // Tapping the loop row therefore leaves it as it was. Example: tap 0 gives looping true
        // and background false; then tap 1 makes requestBackground true.
        mLstDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerListitem item = mDrawerAdapter.getItem(position);
                item.setSelected(!item.isSelected());
                requestBackground = mBackgroundItem.isSelected();
                // Redraws the rows so each bound view shows its new state.
                mDrawerAdapter.notifyDataSetChanged();
            }
        });

        // The toggle follows drawer slides to animate the home icon; syncState in onPostCreate and
        // the forwarding in onOptionsItemSelected complete it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadTabs(boolean showFirstTab) {
        // The tab order must match showTab: 0 is sounds, 1 is store and anything else is about.
        mTabs.addTab(mTabs.newTab().setText(R.string.tab_sounds));
        mTabs.addTab(mTabs.newTab().setText(R.string.tab_store));
        mTabs.addTab(mTabs.newTab().setText(R.string.tab_about));
        mTabs.addTabListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) { showTab(tab.getPosition()); }
            @Override public void onTabUnselected(TabLayout.Tab tab) { }
            @Override public void onTabReselected(TabLayout.Tab tab) { }
        });
        // After a restart the fragment manager brings back the fragment that was shown.
        if (showFirstTab) {
            // The first tab is selected while the tabs are being added, before the listener
            // exists, so its fragment is shown here directly.
            showTab(mTabs.getSelectedTabPosition());
        }
    }

    /**
     * Each call creates a new fragment and replaces whatever is in the container, so coming back
     * to a tab gives a fresh instance. Reselecting the current tab does nothing.
     */
    private void showTab(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new SoundsFragment();
        } else if (position == 1) {
            fragment = new StoreFragment();
        } else {
            fragment = new AboutFragment();
        }
        // commit runs later on the main looper, which is why the tests idle the looper before
        // looking for the fragment's views.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after state restore so the icon matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; any other item
        // goes to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Reads the loop row's switch, so it only works after onCreate has run loadDrawer.
     */
    public boolean isLooping() {
        return mLoopItem.isSelected();
    }

    public boolean isAdShown() {
        return mAdShown;
    }

    public void setAdShown(boolean adShown) {
        this.mAdShown = adShown;
    }

    /**
     * Shows the interstitial once it has loaded, and only once.
     */
    public void tryShowAd() {
        // An ad that has not loaded is skipped without marking it shown, so a later call can still
        // show it.
        if (mInterstitialAd.isLoaded() && !isAdShown()) {
            mInterstitialAd.show();
            setAdShown(true);
        }
    }

    public void openShare() {
        // The shared text is the share_text string followed directly by the store page address for
        // this package.
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=" + getPackageName())
                .setChooserTitle(R.string.share_title)
                .startChooser();
    }

    private void showRatingDialog() {
        // The negative button has no listener and only closes the prompt.
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_body)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { openStorePage(); }
                })
                .setNegativeButton(R.string.rate_dialog_later, null)
                .show();
    }

    /**
     * The market scheme opens the store app; startActivity throws ActivityNotFoundException when
     * nothing handles it, and the same details are then opened as a web page.
     */
    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Runs the listener at once when the app may write to storage; otherwise asks for the
     * permission and runs it only once that is granted.
     */
    public void askForWritePermission(@NonNull DialogInterface.OnClickListener listener) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Runs right away with a null dialog and which 0, so listeners must not rely on either
            // argument.
            listener.onClick(null, 0);
        } else {
            // Only one listener waits at a time; asking again before the answer replaces the
            // earlier one.
            mWritePermissionListener = listener;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }

    /**
     * Runs the listener at once when the app may write system settings; otherwise opens the system
     * screen for it and runs the listener only if the permission was given there.
     */
    public void askForSettingsPermission(@NonNull DialogInterface.OnClickListener listener) {
        // Below Android 6.0 this permission is not asked for at runtime, and the short circuit
        // also keeps Settings.System.canWrite, added in that version, from being called there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            listener.onClick(null, 0);
        } else {
            mSettingsPermissionListener = listener;
            // The settings screen returns no answer of its own, so onActivityResult checks
            // canWrite again.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), REQUEST_SETTINGS_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            // The listener is taken and cleared before it runs, so a refusal or an empty
            // grantResults from a cancelled request still drops it and no later answer can run it.
            DialogInterface.OnClickListener listener = mWritePermissionListener;
            mWritePermissionListener = null;
            if (listener != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onClick(null, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS_PERMISSION) {
            DialogInterface.OnClickListener listener = mSettingsPermissionListener;
            mSettingsPermissionListener = null;
            // Only reached after askForSettingsPermission took its Android 6.0 and later branch,
            // so canWrite is available here.
            if (listener != null && Settings.System.canWrite(this)) {
                listener.onClick(null, 0);
            }
        }
    }
}
