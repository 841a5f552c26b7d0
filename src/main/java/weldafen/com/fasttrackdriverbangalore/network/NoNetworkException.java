/*
 * Checked exception whose message is always No network connection.
 */
package weldafen.com.fasttrackdriverbangalore.network;

public class NoNetworkException extends Exception {

    public NoNetworkException() {
        super("No network connection");
    }
}
