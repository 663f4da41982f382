package app.beta;

import androidx.fragment.app.Fragment;

import xda.dante.shm.mod.companion.R;

/**
 * The ECG Excel-to-PDF tab: the first commit gives it only its title.
 */
public class EcgExcelToPdfFragment extends Fragment {
    public EcgExcelToPdfFragment() { super(R.layout.tab_fragment_ecg_excel_to_pdf); }
}
