/*
 * Adapts the task outcomes of both token services to a token callback. Kind is set by the clients
 * and picks the role: 0 and 2 are success handlers for the primary and secondary service, and 1
 * and 3 are the matching failure handlers. Success passes the token to the callback directly,
 * while failure posts the exception message to the callback's executor.
 */
package app.callbacks;

import async.FailureListener;
import async.SuccessListener;
import primaryresult.PrimaryTokenResult;
import secondaryresult.SecondaryTokenResult;
import tokens.CallbackTask;
import tokens.ScheduledTokenCallback;
import tokens.TokenSource;

import java.util.Objects;

public final class ResultCallback implements FailureListener, SuccessListener {
    public final int kind;
    public final TokenSource.TokenCallback target;

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 1: {
                TokenSource.TokenCallback callback = this.target;
                String message = exception.getMessage();
                ScheduledTokenCallback resolver = (ScheduledTokenCallback) callback;
                // Both failure branches do the same thing, so primary and secondary failures are
                // reported alike, as a CallbackTask of kind 1 carrying the message.
                resolver.executor.execute(new CallbackTask(resolver.callback, message, 1));
                return;
            }
            default: {
                TokenSource.TokenCallback callback = this.target;
                String message = exception.getMessage();
                ScheduledTokenCallback resolver = (ScheduledTokenCallback) callback;
                resolver.executor.execute(new CallbackTask(resolver.callback, message, 1));
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            // Kind 0 reads a primary result; any other kind reads the result as a secondary one.
            case 0: {
                TokenSource.TokenCallback callback = this.target;
                String id = ((PrimaryTokenResult) result).getToken();
                ((ScheduledTokenCallback) callback).onToken(id);
                return;
            }
            default: {
                TokenSource.TokenCallback callback = this.target;
                // A null secondary result throws NullPointerException here, before the callback is
                // called.
                Objects.requireNonNull((SecondaryTokenResult) result);
                ((ScheduledTokenCallback) callback).onToken(((SecondaryTokenResult) result).getToken());
                return;
            }
        }
    }

    public ResultCallback(TokenSource.TokenCallback target, int kind) {
        this.kind = kind;
        if (kind != 1) {
            if (kind != 2) {
                this.target = target;
                return;
            }
            this.target = target;
            return;
        }
        this.target = target;
    }
}
