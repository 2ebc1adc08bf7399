/*
 * Describes one server call for HttpClientHelper.post: an action, positional arguments sent as
 * Arg1 onward, and the client OS string.
 */
package unnamed;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ServiceRequest implements Serializable {
    public String action;

    /**
     * Set at construction; post does not send it.
     */
    public Date createdTime;

    public ArrayList<Object> args;

    public String clientOs;

    public ServiceRequest() {
        createdTime = new Date();
        args = new ArrayList<Object>();

        // Formed as "Android " followed by the platform release string.
        clientOs = "Android " + Build.VERSION.RELEASE;
    }

    public Object getArg(int index) {
        return args.get(index);
    }

    public void addArg(Object argVal) {
        args.add(argVal);
    }
}
