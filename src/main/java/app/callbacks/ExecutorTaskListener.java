/*
 * Relays token changes from the primary or secondary token service to a caller-supplied listener
 * on a caller-supplied executor. The class works in two stages. An availability handler (kind 0 or
 * 2) waits for the deferred service. It then registers a second instance (kind 1 or 3) as that
 * service's token listener, passing along the same executor and target.
 */
package app.callbacks;

import deferred.PendingValue;
import deferred.ValueSupplier;
import primary.PrimaryTokenService;
import primaryresult.PrimaryTokenResult;
import secondary.SecondaryTokenService;
import secondaryresult.SecondaryTokenResult;
import tokens.TokenSource;

import java.util.concurrent.ExecutorService;

public final class ExecutorTaskListener implements PendingValue.Handler, PrimaryTokenService.TokenListener, SecondaryTokenService.TokenListener {
    /**
     * Stage marker: 0 and 2 are availability handlers, and 1 and 3 are token listeners.
     */
    public final int kind;
    public final ExecutorService executor;
    public final TokenSource.ChangeListener target;

    @Override
    public void onAvailable(ValueSupplier future) {
        // Kind 0 means primary; every other kind, such as 2, takes the secondary path.
        switch (kind) {
            case 0: {
                ExecutorService executor = this.executor;
                TokenSource.ChangeListener target = this.target;
                ((PrimaryTokenService) future.get()).addTokenListener(new ExecutorTaskListener(executor, target, 1));
                return;
            }
            default: {
                ExecutorService executor = this.executor;
                TokenSource.ChangeListener target = this.target;
                ((SecondaryTokenService) future.get()).addTokenListener(new ExecutorTaskListener(executor, target, 3));
                return;
            }
        }
    }

    @Override
    public void onTokenChanged(PrimaryTokenResult result) {
        // Runs the listener on the chosen executor rather than on the thread that delivered the
        // change.
        this.executor.execute(() -> this.target.onTokenChange(result.getToken()));
    }

    @Override
    public void onTokenChanged(SecondaryTokenResult result) {
        this.executor.execute(() -> this.target.onTokenChange(result.getToken()));
    }

    public ExecutorTaskListener(ExecutorService executorService, TokenSource.ChangeListener listener, int i) {
        this.kind = i;
        if (i != 1) {
            if (i != 2) {
                this.executor = executorService;
                this.target = listener;
                return;
            }
            this.executor = executorService;
            this.target = listener;
            return;
        }
        this.executor = executorService;
        this.target = listener;
    }
}
