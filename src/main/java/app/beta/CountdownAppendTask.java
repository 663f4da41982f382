/*
 * Timer task that counts down one tick per run. When the ticks run out, it appends the message to
 * the owner's log on the UI thread and cancels the whole timer.
 */
package app.beta;

import java.util.Timer;
import java.util.TimerTask;

class CountdownAppendTask extends TimerTask
{
    final WatchTabFragment owner;
    final int startTicks;
    final String message;
    final Timer timer;
    int ticks;
    CountdownAppendTask(WatchTabFragment owner, int ticks, String message, Timer timer)
    {
        this.owner = owner; this.startTicks = ticks; this.message = message; this.timer = timer;
        this.ticks = startTicks;
    }
    @Override public void run()
    {
        // With ticks = 2, runs one and two only decrement, and run three prints; cancelling stops
        // every task on that timer.
        if (ticks == 0)
        {
            owner.activity.runOnUiThread(() -> owner.printLog(message, "append"));
            timer.cancel();
        }
        else { ticks--; }
    }
}
