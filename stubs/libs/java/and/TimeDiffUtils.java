// Stand-in for the and.utils library's TimeDiffUtils (not served by a registry): only the calls this app makes.
package and;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeDiffUtils {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** whole calendar days from the first date's day to the second's (negative when the second is earlier) */
    public static int daysBetween(Date first, Date second) throws ParseException {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long d1 = utc.parse(local.format(first)).getTime();
        long d2 = utc.parse(local.format(second)).getTime();
        return (int) ((d2 - d1) / DAY);
    }
}
