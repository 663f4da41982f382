/*
 * Timer task that, on each run, swaps the owner's cursor text between two strings on the UI
 * thread, so a repeating schedule makes the text blink.
 */
package app.beta;

import java.util.TimerTask;

class BlinkTextTask extends TimerTask
{
    final WatchTabFragment owner;
    final String original, alternate;
    BlinkTextTask(WatchTabFragment owner, String original, String alternate)
    {
        this.owner = owner; this.original = original; this.alternate = alternate;
    }
    @Override public void run()
    {
        owner.activity.runOnUiThread(() ->
        {
            String current = (String) owner.cursorText.getText();
            // Any text other than original, alternate included, switches it back to original.
            if (current.compareTo(original) == 0) owner.cursorText.setText(alternate);
            else owner.cursorText.setText(original);
        });
    }
}
