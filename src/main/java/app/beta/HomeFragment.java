package app.beta;

import androidx.fragment.app.Fragment;

import xda.dante.shm.mod.companion.R;

/**
 * The home tab at position 0, shown as an icon in the tab bar.
 */
public class HomeFragment extends Fragment {
    public HomeFragment() { super(R.layout.tab_fragment_home); }
}
