/*
 * Requests a token, forcing a refresh on demand, and registers listeners told of each token
 * change.
 */
package primary;

import async.TokenTask;
import primaryresult.PrimaryTokenResult;

public interface PrimaryTokenService {
    TokenTask requestToken(boolean forceRefresh);

    void addTokenListener(TokenListener listener);

    interface TokenListener {
        void onTokenChanged(PrimaryTokenResult result);
    }
}
