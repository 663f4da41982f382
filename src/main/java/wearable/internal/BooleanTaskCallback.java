package wearable.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wearable.WearableStatusCodes;

/**
 * Turns a Status into a Boolean task result. Code 0 gives true, 4002 gives false, and any other
 * code goes to setFailedResult.
 */
final class BooleanTaskCallback implements BaseImplementation.ResultHolder {
    final TaskCompletionSource taskSource;

    BooleanTaskCallback(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void setResult(Object result) {
        Status status = (Status) result;
        int statusCode = status.getStatusCode();
        if (statusCode == CommonStatusCodes.SUCCESS) {
            this.taskSource.setResult(true);
        } else if (statusCode != WearableStatusCodes.UNKNOWN_LISTENER) {
            setFailedResult(status);
        } else {
            // Status 4002 completes the task with false instead of failing it.
            this.taskSource.setResult(false);
        }
    }

    public final void setFailedResult(Status status) {
        this.taskSource.setException(new ApiException(status));
    }
}
