/*
 * Checks that PrimaryServiceClient and SecondaryServiceClient fetch tokens through whatever
 * service is later set in the shared OptionalValue. Results are delivered through
 * ScheduledTokenCallback on a single-thread executor. Service implements both service interfaces
 * and acts as its own task, so it calls a listener at once with t1 or with its error. run tags
 * each callback with whether it ran off the test thread, so the expected list checks both the
 * order and the thread.
 */
package app;

import static org.junit.Assert.assertEquals;

import app.callbacks.PrimaryServiceClient;
import app.callbacks.SecondaryServiceClient;
import async.FailureListener;
import async.SuccessListener;
import async.TokenTask;
import components.OptionalValue;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import primary.PrimaryTokenService;
import primaryresult.PrimaryTokenResult;
import secondary.SecondaryTokenService;
import secondaryresult.SecondaryTokenResult;
import tokens.ScheduledTokenCallback;
import tokens.TokenSource;

@RunWith(RobolectricTestRunner.class)
public class TokenClientTest {
    /** The token service: answers with its token or its error. */
    static class Service implements PrimaryTokenService, SecondaryTokenService, TokenTask {
        Exception error;
        PrimaryTokenService.TokenListener primary;
        SecondaryTokenService.TokenListener secondary;
        public TokenTask requestToken(boolean force) { return this; }
        public void addTokenListener(PrimaryTokenService.TokenListener l) { primary = l; }
        public void addTokenListener(SecondaryTokenService.TokenListener l) { secondary = l; }
        public TokenTask addSuccessListener(SuccessListener l) {
            // The result type follows the client: primary is set only by the primary
            // addTokenListener overload.
            if (error == null) l.onSuccess(primary != null ? new PrimaryTokenResult("t1") : new SecondaryTokenResult("t1"));
            return this;
        }
        public TokenTask addFailureListener(FailureListener l) {
            if (error != null) l.onFailure(error);
            return this;
        }
    }

    private List<String> run(boolean primary) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Thread test = Thread.currentThread();
        // The list is synchronized because the executor thread adds to it while the test thread
        // later reads it.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        ScheduledTokenCallback callback = new ScheduledTokenCallback(executor, new ScheduledTokenCallback.Target() {
            public void onSuccess(String token) { got.add((Thread.currentThread() != test) + " " + token); }
            public void onError(String message) { got.add((Thread.currentThread() != test) + " error " + message); }
        });
        OptionalValue pending = new OptionalValue();
        TokenSource client = primary ? new PrimaryServiceClient(pending) : new SecondaryServiceClient(pending);
        client.addChangeListener(executor, token -> got.add("changed " + token));
        // With no service set yet, the expected entry is a success with a null token, so this
        // fetch does not wait for a service.
        client.fetchToken(false, callback);
        Service service = new Service();
        pending.set(service);
        client.fetchToken(false, callback);
        // Setting error first makes the forced fetch report the failure's message, denied, instead
        // of t1.
        service.error = new Exception("denied");
        client.fetchToken(true, callback);
        // A token pushed through the listener that the client registered reaches the change
        // listener as "changed t2".
        if (primary) service.primary.onTokenChanged(new PrimaryTokenResult("t2"));
        else service.secondary.onTokenChanged(new SecondaryTokenResult("t2"));
        // Shutting down and awaiting termination lets every queued callback run before got is
        // returned; otherwise the list could be read while still short.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        return got;
    }

    @Test
    public void fetchesOnceTheServiceArrives() throws Exception {
        assertEquals(Arrays.asList("true null", "true t1", "true error denied", "changed t2"), run(true));
        assertEquals(Arrays.asList("true null", "true t1", "true error denied", "changed t2"), run(false));
    }
}
