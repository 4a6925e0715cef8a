/*
 * Supplies tokens from a primary token service that becomes available later. The constructor
 * registers a handler that stores the service in serviceRef once it arrives. fetchToken reads that
 * reference and asks the service for a token. Change listeners are attached through the deferred
 * value, so they also wait for the service.
 */
package app.callbacks;

import components.OptionalValue;
import deferred.PendingValue;
import primary.PrimaryTokenService;
import tokens.ScheduledTokenCallback;
import tokens.TokenSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class PrimaryServiceClient implements TokenSource {
    public final PendingValue<PrimaryTokenService> service;
    public final AtomicReference<PrimaryTokenService> serviceRef;

    public PrimaryServiceClient(PendingValue<PrimaryTokenService> deferredService) {
        this.service = deferredService;
        this.serviceRef = new AtomicReference<>();
        ((OptionalValue) deferredService).whenAvailable(new UiEventListener(this));
    }

    @Override
    public void fetchToken(boolean forceRefresh, TokenSource.TokenCallback callback) {
        PrimaryTokenService tokenService = this.serviceRef.get();
        // Until the service has arrived, the callback is answered at once with a null token.
        if (tokenService != null) {
            tokenService.requestToken(forceRefresh).addSuccessListener(new ResultCallback(callback, 0)).addFailureListener(new ResultCallback(callback, 1));
        } else {
            ((ScheduledTokenCallback) callback).onToken(null);
        }
    }

    @Override
    public void addChangeListener(ExecutorService executorService, TokenSource.ChangeListener listener) {
        ((OptionalValue) this.service).whenAvailable(new ExecutorTaskListener(executorService, listener, 0));
    }
}
