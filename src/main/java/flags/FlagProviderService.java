/*
 * Serves flags from its SharedPreferences over a binder stub registered under
 * "flags.FlagProvider". Until init runs, every getter returns its default unchanged, even when the
 * key is stored.
 */
package flags;

import android.content.SharedPreferences;

import app.ipc.FlagServiceStub;
import remote.RemoteObject;

/** Answers flags from its SharedPreferences once init was called; until then, the given defaults. */
public final class FlagProviderService extends FlagServiceStub implements FlagProvider {
    public final SharedPreferences preferences;
    /**
     * Only init sets this, and nothing resets it, so after the first init every lookup reads the
     * preferences.
     */
    public boolean initialized;

    public FlagProviderService(SharedPreferences preferences) {
        super("flags.FlagProvider");
        this.preferences = preferences;
    }

    @Override
    public void init(RemoteObject context) {
        // The context is not kept, so init only switches lookups on.
        this.initialized = true;
    }

    @Override
    public boolean getBooleanFlagValue(String key, boolean defaultValue, int source) {
        // The source number plays no part here; a key stored with another type makes the
        // preferences getter throw ClassCastException.
        return initialized ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    @Override
    public int getIntFlagValue(String key, int defaultValue, int source) {
        return initialized ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public long getLongFlagValue(String key, long defaultValue, int source) {
        return initialized ? preferences.getLong(key, defaultValue) : defaultValue;
    }

    @Override
    public String getStringFlagValue(String key, String defaultValue, int source) {
        return initialized ? preferences.getString(key, defaultValue) : defaultValue;
    }
}
