/*
 * Marks a remote connection type, with no methods of its own.
 */
package connection;

public interface RemoteConnection {
}
