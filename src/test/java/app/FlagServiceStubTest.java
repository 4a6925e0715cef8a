/*
 * Calls FlagProviderService through raw Binder transactions and checks which flag values it
 * returns before and after code 1. call writes the interface token, lets the caller append
 * arguments, transacts and rethrows any exception written to the reply. flag builds the key,
 * default and trailing int form that codes 2 and 3 read. Codes 4 and 5 take a long default and a
 * string default.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.Parcel;

import flags.FlagProviderService;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagServiceStubTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("flags", 0);
    private final FlagProviderService service = new FlagProviderService(prefs);

    private Parcel call(int code, Consumer<Parcel> args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("flags.FlagProvider");
        args.accept(data);
        service.transact(code, data, reply, 0);
        // readException throws if the service wrote an exception, and it moves past that header so
        // the caller reads the result next.
        reply.readException();
        return reply;
    }

    private Parcel flag(int code, String key, int def) throws Exception {
        return call(code, d -> { d.writeString(key); d.writeInt(def); d.writeInt(0); });
    }

    @Test
    public void defaultsUntilInitThenStoredFlags() throws Exception {
        prefs.edit().putBoolean("b", false).putInt("i", 7).putLong("l", 9L).putString("s", "on").commit();
        // Before code 1 the stored false is ignored and the default 1 is returned.
        assertEquals(1, flag(2, "b", 1).readInt());
        // After code 1, even with a null binder, the stored values are read.
        call(1, d -> d.writeStrongBinder(null));
        assertEquals(0, flag(2, "b", 1).readInt());
        // A key that was never stored still yields its default.
        assertEquals(1, flag(2, "none", 1).readInt());
        assertEquals(7, flag(3, "i", 3).readInt());
        assertEquals(9L, call(4, d -> { d.writeString("l"); d.writeLong(2L); d.writeInt(0); }).readLong());
        assertEquals("on", call(5, d -> { d.writeString("s"); d.writeString("off"); d.writeInt(0); }).readString());
        assertEquals("off", call(5, d -> { d.writeString("x"); d.writeString("off"); d.writeInt(0); }).readString());
    }
}
