package tokens;

import java.util.concurrent.ExecutorService;

/** Hands out a token on request and tells listeners when it changes. */
public interface TokenSource {
    void fetchToken(boolean forceRefresh, TokenCallback callback);

    void addChangeListener(ExecutorService executorService, ChangeListener listener);

    interface TokenCallback {
    }

    interface ChangeListener {
        void onTokenChange(String token);
    }
}
