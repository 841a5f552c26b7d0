/*
 * A callback pair through which the async processors report either a result or a failure.
 */
package weldafen.com.fasttrackdriverbangalore.network;

public interface RequestListener<T> {
    void onRequestCompleted(T t);
    void onRequestFailed(Exception exception);
}
