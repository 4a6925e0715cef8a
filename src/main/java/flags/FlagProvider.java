/*
 * Declares typed flag lookups by key, each with a default value and a source number, plus an init
 * call taking a remote object.
 */
package flags;

import remote.RemoteObject;

public interface FlagProvider {
    void init(RemoteObject context);

    boolean getBooleanFlagValue(String key, boolean defaultValue, int source);

    int getIntFlagValue(String key, int defaultValue, int source);

    long getLongFlagValue(String key, long defaultValue, int source);

    String getStringFlagValue(String key, String defaultValue, int source);
}
