package wearable.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wearable.WearableStatusCodes;

/**
 * Completes a task that carries no value. Codes 0 and 4001 give null, and any other code goes to
 * setFailedResult.
 */
final class VoidTaskCallback implements BaseImplementation.ResultHolder {
    final TaskCompletionSource taskSource;

    VoidTaskCallback(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void setResult(Object result) {
        int statusCode = ((Status) result).getStatusCode();
        // Status 4001 counts as success as well.
        if (statusCode == CommonStatusCodes.SUCCESS || statusCode == WearableStatusCodes.DUPLICATE_LISTENER) {
            this.taskSource.setResult(null);
        } else {
            setFailedResult((Status) result);
        }
    }

    public final void setFailedResult(Status status) {
        this.taskSource.setException(new ApiException(status));
    }
}
