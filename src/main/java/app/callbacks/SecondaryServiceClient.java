/*
 * Supplies tokens from a secondary token service in the same way as the primary client. The
 * deferred service is stored in serviceRef when it arrives, token requests go through it, and
 * change listeners wait on the deferred value.
 */
package app.callbacks;

import components.OptionalValue;
import deferred.PendingValue;
import secondary.SecondaryTokenService;
import tokens.ScheduledTokenCallback;
import tokens.TokenSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class SecondaryServiceClient implements TokenSource {
    public final PendingValue<SecondaryTokenService> service;
    public final AtomicReference<SecondaryTokenService> serviceRef;

    public SecondaryServiceClient(PendingValue<SecondaryTokenService> deferredService) {
        this.service = deferredService;
        this.serviceRef = new AtomicReference<>();
        ((OptionalValue) deferredService).whenAvailable(new UiEventListener(this));
    }

    @Override
    public void fetchToken(boolean forceRefresh, TokenSource.TokenCallback callback) {
        SecondaryTokenService tokenService = this.serviceRef.get();
        if (tokenService != null) {
            // Kinds 2 and 3 mark success and failure as secondary-service results.
            tokenService.requestToken(forceRefresh).addSuccessListener(new ResultCallback(callback, 2)).addFailureListener(new ResultCallback(callback, 3));
        } else {
            ((ScheduledTokenCallback) callback).onToken(null);
        }
    }

    @Override
    public void addChangeListener(ExecutorService executorService, TokenSource.ChangeListener listener) {
        ((OptionalValue) this.service).whenAvailable(new ExecutorTaskListener(executorService, listener, 2));
    }
}
