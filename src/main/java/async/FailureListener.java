/*
 * Receives the exception that a failed asynchronous request ended with.
 */
package async;

public interface FailureListener {
    void onFailure(Exception exception);
}
