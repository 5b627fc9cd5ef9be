/*
 * Checks strings against the ID card number pattern.
 */
package com.evlebex.dlw.mystore_buiness.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class Validator {

    /** 身份证号: 15 位数字, 或 17 位数字加一位数字或 X */
    private static final Pattern ID_CARD = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");

    public static boolean isIDCard(String idCard) {
        // null gives false, and matches needs the whole string to fit, so any extra characters
        // fail.
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }
}
