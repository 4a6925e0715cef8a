/*
 * Receives Binder transactions for a flag provider and dispatches them to its methods. Code 1
 * hands over a remote object. Codes 2 to 5 look up a boolean, int, long or string flag, each
 * reading a name, a default and a trailing int, then writing the value after the no-exception
 * marker. The object must really be a FlagProviderService, since dispatch casts this to it.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import flags.FlagProvider;
import flags.FlagProviderService;
import remote.RemoteObject;

public class FlagServiceStub extends Binder implements IInterface {
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int options) throws RemoteException {
        // A boolean default arrives as an int: 0 means false and any other value means true.
        boolean defaultValue = true;
        boolean handled = false;
        // Codes above the user range go to the framework; others must carry this interface's descriptor
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, options);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        // Only a high code that the framework handled stops here; lower codes fall through to the
        // switch after the descriptor check.
        if (handled) {
            return true;
        }
        FlagProvider flagServiceStub = (FlagProviderService) this;
        switch (code) {
            case 1:
                flagServiceStub.init(RemoteObject.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                String readString = data.readString();
                if (data.readInt() == 0) {
                    defaultValue = false;
                }
                // Arguments are read in the order the caller wrote them: name, default, then the
                // int.
                boolean booleanFlagValue = flagServiceStub.getBooleanFlagValue(readString, defaultValue, data.readInt());
                reply.writeNoException();
                reply.writeInt(booleanFlagValue ? 1 : 0);
                return true;
            case 3:
                int intFlagValue = flagServiceStub.getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(intFlagValue);
                return true;
            case 4:
                long longFlagValue = flagServiceStub.getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                reply.writeNoException();
                reply.writeLong(longFlagValue);
                return true;
            case 5:
                String stringFlagValue = flagServiceStub.getStringFlagValue(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeString(stringFlagValue);
                return true;
            // Unknown codes return false, reporting the transaction as not handled.
            default:
                return false;
        }
    }

    public FlagServiceStub(String str) {
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
