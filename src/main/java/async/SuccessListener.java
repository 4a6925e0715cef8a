/*
 * Receives the result object of a successful asynchronous request.
 */
package async;

public interface SuccessListener {
    void onSuccess(Object result);
}
