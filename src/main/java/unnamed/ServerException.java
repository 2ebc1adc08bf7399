/*
 * Checked exception that only passes its message string to Exception.
 */
package unnamed;

/**
 * Raised by HttpClientHelper for a reply whose status is not 200.
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
