package app.beta;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.companion.ApkDownloader;

import xda.dante.shm.mod.companion.R;

/**
 * The home tab at position 0, shown as an icon in the tab bar. Its buttons download the builds
 * CheckUpdatesWorker checks: the companion for the phone, the Tizen and Wear OS mods for the watch.
 */
public class HomeFragment extends Fragment {
    // Drive files (the ids CheckUpdatesWorker checks), with the repository as fallback
    private static final String DRIVE_URL = "https://www.googleapis.com/drive/v3/files/XXXXXX?alt=media&key=YOUR_API_KEY";
    private static final String REPOSITORY_URL = "https://raw.githubusercontent.com/example-dev/SHM-MOD/main/";

    public HomeFragment() { super(R.layout.tab_fragment_home); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.download_companion).setOnClickListener(v ->
                download(view, "1nFB4_nHYTgkJIvYzQJu4EJlBoG8DFShs", "companion-phone.apk"));
        view.findViewById(R.id.download_tizen).setOnClickListener(v ->
                download(view, "1nNBuEkWSk5Tua4Q6wJ0-YRiZ5y0Jo0-Y", "tizen-watch.apk"));
        view.findViewById(R.id.download_wearos).setOnClickListener(v ->
                download(view, "1nPulTAZLsQv93yqMGiNRh7Mcgsek6HGX", "wearos-watch.apk"));
    }

    private void download(View anchor, String fileId, String fileName) {
        new ApkDownloader(requireActivity(), requireContext(), anchor,
                DRIVE_URL.replace("XXXXXX", fileId), REPOSITORY_URL + fileName, fileName);
    }
}
