package wearable.internal;

import com.google.android.gms.common.api.Status;

/**
 * Completes a task that carries no value. Codes 0 and 4001 give null, and any other code goes to
 * reportFailure.
 */
final class VoidTaskCallback implements h2.c_2 {
    final x2.h_2 taskSource;

    VoidTaskCallback(x2.h_2 taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void a(Object obj) {
        int statusCode = ((Status) obj).t();
        // Status 4001 counts as success as well.
        if (statusCode == 0 || statusCode == 4001) {
            this.taskSource.c(null);
        } else {
            reportFailure((Status) obj);
        }
    }

    public final void reportFailure(Status status) {
        this.taskSource.b(new g2.b_2(status));
    }
}
