package connection;

import java.util.HashSet;
import java.util.Set;

/** A connection that stays interrupted while any interrupt reason is held. */
public final class RemoteConnectionImpl implements RemoteConnection {
    public final Set<String> interruptReasons = new HashSet<>();

    public synchronized void interrupt(String reason) {
        interruptReasons.add(reason);
    }

    public synchronized void resume(String reason) {
        interruptReasons.remove(reason);
    }
}
