/*
 * Serializable record of a server's name, url, description and type; each field starts as an empty
 * string rather than null.
 */
package unnamed;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    public String name="";
    public String url="";
    public String description="";
    public String type="";
}
