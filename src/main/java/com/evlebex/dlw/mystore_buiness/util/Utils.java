/*
 * Helpers for number formatting and for Base64-encoding a file.
 */
package com.evlebex.dlw.mystore_buiness.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式与文件编码
 */
public class Utils {

    /** 最多保留 5 位小数, 无分组, 可由 Double.valueOf 读回 */
    public static String formatDouble5(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // Rounds half up to 5 places, drops trailing zeros and avoids exponent form. For example,
        // 1.234567 gives 1.23457, 2.50 gives 2.5 and 100.0 gives 100.
        return BigDecimal.valueOf(d).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** 文件内容的 Base64 字符串 */
    public static String encodeBase64File(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so it repeats; if the file ends early, the
            // rest of the array stays zero.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // NO_WRAP keeps the whole output on one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
