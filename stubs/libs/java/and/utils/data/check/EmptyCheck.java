// Stand-in for the and.utils library (not served by a registry): EmptyCheck, only the calls this app makes.
package and.utils.data.check;

public class EmptyCheck {

    /** true for null, "" and text made of blanks only */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
