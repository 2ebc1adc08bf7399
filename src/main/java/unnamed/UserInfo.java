/*
 * Plain record of name, url, description and type, each starting as an empty string.
 */
package unnamed;

public class UserInfo {
    public String name="";
    public String url="";
    public String description="";
    public String type="";
}
