package components;

import deferred.PendingValue;
import deferred.ValueSupplier;

import java.util.ArrayList;
import java.util.List;

/** A value that may be empty: its handlers run at once when it is set, else once it is set. */
public final class OptionalValue<T> implements PendingValue<T>, ValueSupplier<T> {
    private final List<PendingValue.Handler<T>> handlers = new ArrayList<>();
    private volatile T value;

    @Override
    public T get() {
        return value;
    }

    public void set(T newValue) {
        List<PendingValue.Handler<T>> waiting;
        synchronized (this) {
            value = newValue;
            waiting = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (PendingValue.Handler<T> handler : waiting) {
            handler.onAvailable(this);
        }
    }

    public void whenAvailable(PendingValue.Handler<T> handler) {
        synchronized (this) {
            if (value == null) {
                handlers.add(handler);
                return;
            }
        }
        handler.onAvailable(this);
    }
}
