/*
 * Base class for HttpClientHelper callbacks: subclasses must handle onError and may override the
 * other hooks. onJsonResponse parses response text with json-simple and forwards the result to
 * onResult. cancel sets a flag that download polls between reads.
 */
package unnamed;

import java.io.IOException;
import java.util.EventListener;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class ResponseListener implements EventListener {

    /**
     * Public and unsynchronized; download reads it directly on its own thread.
     */
    public boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public void onProgress(Object sender, int fileSize, int packets,
                           int totalBytes, byte[] data, int dataLength) throws IOException {
    }

    public void onAborted(Object sender, ServiceRequest request) {
        // Clearing the flag lets the same listener start another download.
        cancelled = false;
    }

    public abstract void onError(Object sender, ServiceRequest request,
                                 Exception e);

    public void onResult(Object sender, ServiceRequest request, Object jsonObj) {
    }

    /**
     * On a parse error, the position is printed and onResult still runs, with null.
     */
    public void onJsonResponse(Object sender, ServiceRequest request, String responseText) {
        Object jsonObj = null;
        JSONParser parser = new JSONParser();
        try {
            jsonObj = parser.parse(responseText);
        } catch (ParseException pe) {

            System.err.println("position: " + pe.getPosition());
            System.err.println(pe);
        }

        this.onResult(sender, request, jsonObj);
    }
}
