/*
 * Extends the tab layout so several listeners can receive tab events through one internal
 * listener. Every constructor runs init, which registers a relay listener with the base class. The
 * relay forwards selected, unselected and reselected events to each listener in tabListeners, in
 * the order they were added. Both adding and firing lock on the list itself.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.support.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SoundTabLayout extends TabLayout {

    /**
     * Duplicates are kept, so a listener added twice is called twice per event.
     */
    private List<OnTabSelectedListener> tabListeners = new ArrayList<>(3);
    private OnTabSelectedListener coreTabListener;

    public SoundTabLayout(Context context) {
        super(context);

        init();
    }

    public SoundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SoundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * coreTabListener is added to the tab layout here and passes each tab change on to the
     * listeners added with addTabListener.
     */
    private void init() {


        coreTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                fireTabSelected(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                fireTabUnselected(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
                fireTabReselected(tab);
            }
        };
        addOnTabSelectedListener(coreTabListener);
    }

    public void addTabListener(@NonNull OnTabSelectedListener listener) {
        // Uses the same lock as the fire methods, so an add from another thread waits until a
        // running dispatch finishes.
        synchronized (tabListeners) {
            tabListeners.add(listener);
        }
    }

    /**
     * Listeners
     */
    private void fireTabSelected(@NonNull Tab tab) {

        // Listeners run while the lock is held, so a slow listener delays adds from other threads.
        synchronized (tabListeners) {

            for (OnTabSelectedListener listener : tabListeners) {

                listener.onTabSelected(tab);
            }
        }

    }

    private void fireTabUnselected(@NonNull Tab tab) {

        synchronized (tabListeners) {

            for (OnTabSelectedListener listener : tabListeners) {

                listener.onTabUnselected(tab);
            }
        }
    }

    private void fireTabReselected(@NonNull Tab tab) {
        synchronized (tabListeners) {
            for (OnTabSelectedListener listener : tabListeners) {
                listener.onTabReselected(tab);
            }
        }
    }
}
