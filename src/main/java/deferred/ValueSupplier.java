/*
 * Supplies a value of type T on request; it may be null.
 */
package deferred;

public interface ValueSupplier<T> {
    T get();
}
