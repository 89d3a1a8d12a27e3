/*
 * Checks mobile numbers, masks their middle digits, and maps file names to MIME types for the
 * intent that opens a downloaded file.
 */
package com.example.ylc_gys.utils;

import android.webkit.MimeTypeMap;

public class Util {

    /**
     * 11 位手机号，1 开头，第二位 3-9
     */
    public static boolean isMobileNO(String mobile) {
        // matches tests the whole string, so spaces or a leading +86 make the check fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static String getMimeType(String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension. "report.PDF"
        // gives "pdf", because MimeTypeMap looks up lowercase extensions.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The wildcard type lets the chooser still offer apps when the extension is unknown.
        return type == null ? "*/*" : type;
    }

    /**
     * 手机号中间四位显示为 *，如 13812345678 显示为 138****5678
     */
    public static String secrecyString(String phone) {
        // Values shorter than 8 characters come back unchanged, null included.
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        // This keeps the first 3 and last 4 characters. An 8-character "12345678" becomes
        // "123****5678", with one hidden character shown as four stars.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
