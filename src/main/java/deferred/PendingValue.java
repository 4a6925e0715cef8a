package deferred;

/** A value that may only become available later. */
public interface PendingValue<T> {

    interface Handler<T> {
        void onAvailable(ValueSupplier<T> future);
    }
}
