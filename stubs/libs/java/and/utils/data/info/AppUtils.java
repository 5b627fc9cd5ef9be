// Stand-in for the and.utils library (not served by a registry): AppUtils, only the calls this app makes.
package and.utils.data.info;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** the versionName of this app's manifest */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
