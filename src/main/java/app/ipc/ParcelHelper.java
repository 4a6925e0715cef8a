package app.ipc;

/** The static value FlagServiceStub reads while unpacking a boolean flag request. */
public final class ParcelHelper {
    public static int value;
}
