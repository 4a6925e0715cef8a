package app.ui;

/**
 * Progress callbacks of NetworkTask that need nothing: the request's own dialog already shows it.
 */
public final class CallbackDefaults {

    public static void handleProgress(Object listener, int code, int progress) {
    }

    public static void ignore(Object listener, int percent, int code) {
    }
}
