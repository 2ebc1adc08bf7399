/*
 * Converts any object to Integer by parsing its string form; null stays null, and non-numeric text
 * throws NumberFormatException.
 */
package unnamed;

public class IntConverter {
    protected static Integer toInteger(Object obj) {
        return obj == null ? null : Integer.valueOf(Integer.parseInt(obj.toString()));
    }
}
