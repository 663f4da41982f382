package app.beta;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Resets on the third run. The first two runs count ticks down from 2 to 0, and the third finds 0.
 */
class CountdownResetTask extends TimerTask
{
    final WatchTabFragment owner;
    final Timer timer;
    int ticks = 2;
    CountdownResetTask(WatchTabFragment owner, Timer timer) { this.owner = owner; this.timer = timer; }
    @Override public void run()
    {
        // Once the ticks run out, reset the state on the UI thread and stop the timer
        if (ticks == 0)
        {
            owner.activity.runOnUiThread(() -> { owner.sendLockMessage(0); owner.updateConnectionState(0); });
            timer.cancel();
        }
        else { ticks--; }
    }
}
