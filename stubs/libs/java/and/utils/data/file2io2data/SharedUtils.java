// Stand-in for the and.utils library (not served by a registry): SharedUtils over SharedPreferences, only the calls this app makes.
package and.utils.data.file2io2data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    /** the file the values are kept in */
    public static final String FILE_NAME = "shared_utils";
    /** the logged-in member's id (getMemberId) */
    public static final String KEY_MEMBER_ID = "memberId";
    /** the logged-in member's login name (getLoginName) */
    public static final String KEY_LOGIN_NAME = "loginName";

    private static Context sContext;

    /** called once by the Application before any other call */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs(sContext).edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue) {
        return prefs(sContext).getString(key, defValue);
    }

    /** the member's id, "" when nobody is logged in */
    public static String getMemberId() {
        return get(KEY_MEMBER_ID, "");
    }

    /** the member's login name, "" when nobody is logged in */
    public static String getLoginName() {
        return get(KEY_LOGIN_NAME, "");
    }

    /** forgets the login: everything kept for the member */
    public static void logout(Context context) {
        prefs(context).edit().clear().apply();
    }
}
