/*
 * Formats with %02d: 7 gives "07" and 12 stays "12".
 */
package com.valmefen.cloudpower.app.module.sign.utils;

public class NumberHelper {

    /**
     * 不足两位时左边补零
     */
    public static String LeftPad_Tow_Zero(int number) {
        return String.format("%02d", number);
    }
}
