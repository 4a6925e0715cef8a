/*
 * Holds one secondary token string, fixed at construction.
 */
package secondaryresult;

public final class SecondaryTokenResult {
    private final String token;

    public SecondaryTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
