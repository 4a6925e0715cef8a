/*
 * Carries a token or an error message to the callback when run on an executor.
 */
package tokens;

/** Kind 0 hands the token to the callback, kind 1 the error message. */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final ScheduledTokenCallback.Target callback;
    public final String value;

    public CallbackTask(ScheduledTokenCallback.Target callback, String value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                callback.onError(value);
                return;
            // Any kind other than 1 counts as success and hands value to onSuccess.
            default:
                callback.onSuccess(value);
                return;
        }
    }
}
