package async;

/** A pending token request: its listeners hear the result or the failure. */
public interface TokenTask {
    TokenTask addSuccessListener(SuccessListener listener);

    TokenTask addFailureListener(FailureListener listener);
}
