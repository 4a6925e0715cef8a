package tokens;

import java.util.concurrent.Executor;

/** A token request's callback that hands the outcome to its target on the executor. */
public final class ScheduledTokenCallback implements TokenSource.TokenCallback {
    public final Executor executor;
    public final Target callback;

    public ScheduledTokenCallback(Executor executor, Target callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void onToken(String token) {
        executor.execute(new CallbackTask(callback, token, 0));
    }

    public interface Target {
        void onSuccess(String token);

        void onError(String message);
    }
}
