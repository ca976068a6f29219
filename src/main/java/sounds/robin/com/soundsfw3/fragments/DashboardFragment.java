package sounds.robin.com.soundsfw3.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens that MainActivity shows under its tabs.
 */
public abstract class DashboardFragment extends Fragment {
}
