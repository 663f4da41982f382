/*
 * Shows the FAQ tab with a button that opens Google Translate on every FAQ string, translating
 * from English into the device language. In onCreateView the strings are joined with encoded
 * newlines and percent-encoded by hand into one URL. The button then opens that URL with a view
 * intent.
 */
package app.beta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import xda.dante.shm.mod.companion.R;

public class FaqFragment extends Fragment
{
    private View view;
    private String translateUrl;
    private void setupTranslateButton()
    {
        String[] faqs = getResources().getStringArray(R.array.faqs_to_translate);
        // %0A is an encoded newline, so each FAQ lands on its own line in the translator.
        String faqsPack = String.join("%0A", faqs);
        // % itself is never replaced, so codes added by earlier steps are not encoded again by
        // later ones.
        faqsPack = faqsPack.replaceAll(" ", "%20");
        faqsPack = faqsPack.replaceAll("'", "%27");
        faqsPack = faqsPack.replaceAll(":", "%3A");
        // The ? is bracketed because it is a regex quantifier in replaceAll.
        faqsPack = faqsPack.replaceAll("[?]", "%3F");
        faqsPack = faqsPack.replaceAll(",", "%2C");
        faqsPack = faqsPack.replaceAll("/", "%2F");
        String urlBase = "https://translate.google.com/?sl=en&tl=XX&text=";
        // The default locale's language code fills the target parameter; for example, a German
        // device yields tl=de.
        String localizedUrlBase = urlBase.replace("XX", Locale.getDefault().getLanguage());
        this.translateUrl = localizedUrlBase + faqsPack;
        FloatingActionButton translateFab = view.findViewById(R.id.fabTranslate);
        translateFab.setOnClickListener(v->openUrl(translateUrl));
    }
    private void openUrl(String url)
    {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.tab_fragment_faq, container, false);
        View rootView = view.getRootView();
        setupTranslateButton();
        return rootView;
    }
    /**
     * Drops the inflated view so no stale reference outlives it.
     */
    @Override public void onDestroyView() { super.onDestroyView(); view = null; }
}
