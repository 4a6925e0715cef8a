/*
 * Holds one primary token string, fixed at construction.
 */
package primaryresult;

public final class PrimaryTokenResult {
    private final String token;

    public PrimaryTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
