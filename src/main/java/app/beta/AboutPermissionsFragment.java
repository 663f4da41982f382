/*
 * Shows a list of permission titles and descriptions taken from a string array resource, and a
 * floating button that opens Google Translate with the whole array as text. onCreateView inflates
 * the layout, then setupTranslateButton loads the array into the permissions field, and
 * populatePermissions reads that field to inflate one row per entry group, so these two calls must
 * run in that order.
 */
package app.beta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import xda.dante.shm.mod.companion.R;

public class AboutPermissionsFragment extends Fragment {
    private View fragmentView;
    private String translateUrl;
    private String[] permissions;
    private LinearLayout permissionContainer;

    @Override
    public void  onCreate(Bundle savedInstanceState)
    {
        super. onCreate(savedInstanceState);
    }
    private void populatePermissions()
    {
        permissionContainer = fragmentView.findViewById(R.id.permissionContainer);

        LayoutInflater layoutInflater = (LayoutInflater) requireContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //entries come in groups of three after the first item, so skip the first item
        for (int i = 1; i<permissions.length;i=i+3) {

            View v = layoutInflater.inflate(R.layout.single_permission_layout, permissionContainer, false);

            TextView permTitle = v.findViewById(R.id.permissionTitle);
            TextView permDesc = v.findViewById(R.id.permissionDesc);

            // Strips quotes and a leading "- ", then breaks comma-separated names onto separate
            // lines, so "\"- A, B\"" becomes "A,\nB".
            String title = permissions[i].replace("\"", "").replace("- ", "");
            title = title.replace(", ", ",\n");
            permTitle.setText(title);

            // The entry right after a title is its description; the third entry of each group is
            // not shown.
            permDesc.setText(permissions[i+1]);

            permissionContainer.addView(v);

        }
    }

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView =  inflater.inflate(R.layout.tab_fragment_about_permissions,
                container, false);

        View rootView = fragmentView.getRootView();

        // Must precede populatePermissions, which reads the permissions array this call fills.
        setupTranslateButton();
        populatePermissions();


        return rootView;

    }

    private void setupTranslateButton(){

        permissions = getResources().getStringArray(R.array.permissions_to_translate);
        // Entries are joined by %0A, an encoded newline, and spaces, apostrophes, colons, commas
        // and slashes are percent-encoded so the text can sit in the query string.
        String permissionsString = String.join("%0A", permissions)
                .replaceAll(" ", "%20").replaceAll("'", "%27").replaceAll(":", "%3A")
                .replaceAll(",", "%2C").replaceAll("/", "%2F");

        // Source language is fixed to English; the target is the device's language code, so a
        // German locale gives tl=de.
        translateUrl = "https://translate.google.com/?sl=en&tl=XX&text=".replace("XX", Locale.getDefault().getLanguage()) + permissionsString;

        FloatingActionButton fabTranslate = fragmentView.findViewById(R.id.fabTranslate);
        fabTranslate.setOnClickListener((v)->openUrl(translateUrl));

    }


    private void openUrl(String url){

        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    @Override
    public void  onDestroyView () {
        super. onDestroyView();
        // Drops the view reference so the destroyed view hierarchy is not kept alive by the
        // fragment.
        fragmentView = null;
    }

}
