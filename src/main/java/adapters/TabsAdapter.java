/*
 * Decides which fragment backs each pager page by reading the string resource id stored at that
 * position and returning a new fragment for it. Any id without its own branch gets a HomeFragment.
 * The page count is the array length, so titles alone controls how many pages exist and their
 * order.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.beta.AboutPermissionsFragment;
import app.beta.BetaTestFragment;
import app.beta.CurrentBugsFragment;
import app.beta.EcgExcelToPdfFragment;
import app.beta.EcgTileInstallFragment;
import app.beta.FaqFragment;
import app.beta.FeaturesFragment;
import app.beta.HomeFragment;
import app.beta.HowToUseFragment;
import app.beta.SHealthTabFragment;
import app.beta.WatchTabFragment;
import app.beta.WhatsNewFragment;

import xda.dante.shm.mod.companion.R;

/**
 * One page per title, in the order of the titles array, so positions follow MainActivity's arrays.
 */
public class TabsAdapter extends FragmentStateAdapter {
    private final int[] titles;

    public TabsAdapter(FragmentActivity activity, int[] titles) {
        super(activity);
        // Only the reference is stored, so later changes to the caller's array change the pages
        // this adapter reports.
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position must lie in 0 to titles.length - 1, or this throws
        // ArrayIndexOutOfBoundsException.
        int title = titles[position];
        if (title == R.string.beta_test) return new BetaTestFragment();
        if (title == R.string.guide) return new HowToUseFragment();
        if (title == R.string.wear_handshake) return new WatchTabFragment();
        if (title == R.string.bp_sync) return new SHealthTabFragment();
        if (title == R.string.ecg_tile_enabler) return new EcgTileInstallFragment();
        if (title == R.string.ecg_excel_to_pdf) return new EcgExcelToPdfFragment();
        if (title == R.string.faq) return new FaqFragment();
        if (title == R.string.shm_mod_features) return new FeaturesFragment();
        if (title == R.string.companion_permissions) return new AboutPermissionsFragment();
        if (title == R.string.current_bugs_tab) return new CurrentBugsFragment();
        if (title == R.string.whats_new_tab) return new WhatsNewFragment();
        // Ids that match no branch above land here, so a title without a branch still gets a page
        // instead of an error.
        return new HomeFragment();
    }

    @Override
    public int getItemCount() {
        // createFragment indexes the same array, so the pager never asks for a position outside
        // it.
        return titles.length;
    }
}
