/*
 * Gives screen readers a cleaned copy of the visible text: when accessibility info is built,
 * decorative symbols are removed from the text and the result becomes the content description,
 * while the displayed text is unchanged.
 */
package xda.dante.shm.mod.companion.utils.accessibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatTextView;

import xda.dante.shm.mod.companion.R;

public class AccessibleTextView  extends AppCompatTextView {

    /**
     * Kept so the divider and check-mark strings can be loaded from resources when accessibility
     * info is built.
     */
    private final Context context;

    public AccessibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        CharSequence text = getText();

        // Each argument is a regular expression, so the parentheses and caret are escaped, and the
        // two resource strings are used as patterns as they stand.
        if (text != null) {
            // strip decorative symbols from the text before it is read out
            text = text.toString()
                    .replaceAll("ᕙ", "")
                    .replaceAll("\\(", "")
                    .replaceAll("\\^", "")
                    .replaceAll("▿", "")
                    .replaceAll("\\)", "")
                    .replaceAll(context.getString(R.string.divider), "")
                    .replaceAll(context.getString(R.string.check_mark), "");
            info.setContentDescription(text);
        }
    }

}
