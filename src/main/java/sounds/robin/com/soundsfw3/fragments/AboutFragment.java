/*
 * Shows the about screen with share, rate and contact buttons. Each button logs an analytics event
 * and then hands off to another app or to the host activity. onCreateView inflates the layout,
 * binds the three buttons and only then attaches their listeners. onResume logs a screen view, and
 * onDestroyView drops the bindings so the destroyed view is not held.
 */
package sounds.robin.com.soundsfw3.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorberex.android.core.ui.views.text.LorbeRexButton;

import sounds.robin.com.soundsfw3.MainActivity;
import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.utils.SoundAnalytics;

public class AboutFragment extends DashboardFragment {

    @InjectView(R.id.btn_share)                     LorbeRexButton mBtnShare;
    @InjectView(R.id.btn_rate)                      LorbeRexButton mBtnRate;
    @InjectView(R.id.btn_contact)                   LorbeRexButton mBtnContact;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container,false);
        ButterKnife.inject(this, view);
        // Must come after the inject call, because the listeners are set on the bound button
        // fields.
        loadListener();
        return view;
    }

    private void loadListener(){
        mBtnContact.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                contact();
            }
        });
        mBtnRate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                rate();
            }
        });
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                share();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        SoundAnalytics.getInstance(getContext()).sendView("about");
    }

    /**
     * Opens the store page for this app's own package name. It first tries the market: scheme,
     * which a store app handles; if no activity takes that, it falls back to the web store URL in
     * a browser.
     */
    private void rate() {
        SoundAnalytics.getInstance(getContext()).sendEvent("about","rate");
        Context context = getContext();
        // Without a context there is no package name, so nothing is opened, although the event
        // above has already been sent.
        if(context != null) {
            final String appPackageName = context.getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // This second start is not guarded, so if no browser exists either, the exception
                // leaves this method.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    private void contact() {
        SoundAnalytics.getInstance(getContext()).sendEvent("about","contact");
        // SENDTO with a mailto URI limits the chooser to email apps; the subject is preset and the
        // body is left empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "I have a suggestion");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound button references once the view is gone; a new onCreateView binds them
        // again.
        ButterKnife.reset(this);
    }

    private void share() {
        Activity activity = getActivity();
        // Sharing is delegated to MainActivity; under any other host the tap does nothing and logs
        // nothing.
        if(activity != null && activity instanceof MainActivity){
            SoundAnalytics.getInstance(activity.getApplicationContext()).sendEvent("about","share");
            ((MainActivity)activity).openShare();
        }
    }

}
