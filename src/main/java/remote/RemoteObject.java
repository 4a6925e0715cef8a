/*
 * Gives a binder-carried object the RemoteObject interface, for local and remote callers alike.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A binder-carried object handed over by a remote caller. */
public interface RemoteObject extends IInterface {

    abstract class Stub extends Binder implements RemoteObject {
        public static final String DESCRIPTOR = "remote.RemoteObject";

        public static RemoteObject asInterface(IBinder binder) {
            // A null binder yields null rather than a wrapper.
            if (binder == null) {
                return null;
            }
            // In the same process the binder returns its own RemoteObject, so it is used directly.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteObject) {
                return (RemoteObject) local;
            }
            // Otherwise the lambda is the interface's asBinder, which returns the given binder.
            return () -> binder;
        }
    }
}
