/*
 * Wraps a Google Analytics Tracker to send screen views and events, each of them skipped while
 * sending is disabled. The constructor builds the tracker with the id a subclass returns from
 * getAnalyticsId. It calls that method before any subclass field initialisers or constructor body
 * have run. Every event overload adds the stored custom dimensions before sending, so
 * setCustomDimensions affects only events sent after it.
 */
package com.lorberex.android.core.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnalyticsManager {

    private Context _context;
    private Tracker mTracker;
    /**
     * Defaults to true, so hits go out until setEnabled(false) is called; each send method checks
     * it and otherwise does nothing.
     */
    private boolean mEnabled = true;

    @Nullable
    private String[] mCustomDimensions;

    public AnalyticsManager(Context context)
    {
        _context = context;
        // The tracker is created once here, so a later change to the id returned by getAnalyticsId
        // has no effect on this instance.
        mTracker = GoogleAnalytics.getInstance(context)
                .newTracker(getAnalyticsId());

    }

    public abstract String getAnalyticsId();

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public void sendView(String viewName)
    {
        if(mEnabled) {
            // The screen name is set on the tracker rather than on the hit, so later hits from
            // this tracker carry it too.
            mTracker.setScreenName(viewName);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void sendEvent(String category, String action)
    {
        if(mEnabled) {
            HitBuilders.EventBuilder builder =
                    new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel("");

            addCustomDimension(builder);

                    mTracker.send(builder.build());
        }
    }

    /**
     * Dimension indices start at 1, so element 0 is sent as dimension 1.
     */
    public void setCustomDimensions(@NotNull String[] customDimensions)
    {
        // Only the reference is stored, so later changes to the array's elements show up in events
        // sent afterwards.
        mCustomDimensions = customDimensions;
    }

    public void sendEvent(String category, String action, String label)
    {
        if(mEnabled) {

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label);

            addCustomDimension(builder);

            mTracker.send(builder.build());
        }
    }

    /**
     * The value is unboxed for setValue, so passing null throws NullPointerException.
     */
    public void sendEvent(String category, String action, String label, Long value)
    {
        if(mEnabled) {

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(value);

            addCustomDimension(builder);

            mTracker.send(builder.build());

        }
    }

    /**
     * Maps array positions to dimension indices; for example {"free", "de"} sets dimension 1 to
     * "free" and dimension 2 to "de". A null array adds nothing.
     */
    private HitBuilders.EventBuilder addCustomDimension(HitBuilders.EventBuilder builder)
    {
        if(mCustomDimensions != null)
        {

            for(int index = 0; index < mCustomDimensions.length; index++)
            {
                builder.setCustomDimension(index + 1, mCustomDimensions[index]);
            }

        }
        return builder;
    }

}
