/*
 * Plain data holder with four public string fields and one boolean, with no behaviour of its own.
 */
package unnamed;

public class AdItem {
    public String pic;
    public String url;
    public String tag;
    public String title;
    public boolean inZoom;
}
