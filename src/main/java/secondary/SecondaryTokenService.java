/*
 * Requests a secondary token, forcing a refresh on demand, and tells registered listeners when it
 * changes.
 */
package secondary;

import async.TokenTask;
import secondaryresult.SecondaryTokenResult;

public interface SecondaryTokenService {
    TokenTask requestToken(boolean forceRefresh);

    void addTokenListener(TokenListener listener);

    interface TokenListener {
        void onTokenChanged(SecondaryTokenResult result);
    }
}
