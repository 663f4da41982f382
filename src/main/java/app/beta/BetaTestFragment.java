package app.beta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.companion.SharedPrefsHelper;

import xda.dante.shm.mod.companion.R;

/**
 * The beta tab, present only while the beta key is valid: it shows the conditions text that
 * BetaConditionFetcher stored under "BetaConditions".
 */
public class BetaTestFragment extends Fragment {
    public BetaTestFragment() { super(R.layout.tab_fragment_beta_test); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.betaConditions))
                .setText(new SharedPrefsHelper(requireContext()).getString("BetaConditions"));
    }
}
