/*
 * Plain data holder of public fields with no behaviour; callers fill and read every value.
 */
package unnamed;

public class CategoryItem {
    public int id;
    public String title;
    public int total;
    public boolean hasChild;
    public String iconUrl;
    public int version;
}
