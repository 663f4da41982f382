package app.beta;

import androidx.fragment.app.Fragment;

import xda.dante.shm.mod.companion.R;

/**
 * The current-bugs tab: the first commit gives it only its title.
 */
public class CurrentBugsFragment extends Fragment {
    public CurrentBugsFragment() { super(R.layout.tab_fragment_current_bugs); }
}
