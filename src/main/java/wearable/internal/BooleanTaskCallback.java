package wearable.internal;

import com.google.android.gms.common.api.Status;

/**
 * Turns a Status into a Boolean task result. Code 0 gives true, 4002 gives false, and any other
 * code goes to reportFailure.
 */
final class BooleanTaskCallback implements h2.c_2 {
    final x2.h_2 taskSource;

    BooleanTaskCallback(x2.h_2 taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void a(Object obj) {
        Status status = (Status) obj;
        int statusCode = status.t();
        if (statusCode == 0) {
            this.taskSource.c(true);
        } else if (statusCode != 4002) {
            reportFailure((Status) obj);
        } else {
            // Status 4002 completes the task with false instead of failing it.
            this.taskSource.c(false);
        }
    }

    public final void reportFailure(Status status) {
        this.taskSource.b(new g2.b_2(status));
    }
}
