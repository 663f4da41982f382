/*
 * Runs one piece of work on its own single-thread executor: onPrepare on the caller's thread,
 * computeResult on the worker, then onResult posted to the main looper with the worker's result.
 */
package app.companion;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {
    private final ExecutorService executor;

    public BackgroundTask() {
        executor = Executors.newSingleThreadExecutor();
    }

    private void runTask() {
        onPrepare();
        executor.execute(() -> {
            String result = computeResult();
            new Handler(Looper.getMainLooper()).post(() -> onResult(result));
        });
        // shutdown still lets the task just submitted finish but refuses further work, so each
        // instance runs only once.
        if(!isStopped())
            stop();
    }
    public void execute() {
        runTask();
    }
    public boolean isStopped(){
        return executor.isShutdown();
    }
    public void stop(){
        executor.shutdown();
    }
    abstract public void onPrepare();
    abstract public String computeResult();
    abstract public void onResult(String result);
}
