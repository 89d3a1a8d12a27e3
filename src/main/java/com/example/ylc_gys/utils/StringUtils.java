/*
 * Helpers for null-tolerant string checks and for normalizing strings that come back from H5
 * pages.
 */
package com.example.ylc_gys.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        // A whitespace-only string such as "  " counts as empty, the same as null or "".
        return s == null || s.trim().length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal, and a null compared with a non-null string is not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * 标题栏右侧按钮名称，H5 传 null 或 undefined 时为空
     */
    public static String fmtTitleBtnName(String name) {
        return fmt_H5_string(name);
    }

    /**
     * H5 传来的字符串：去掉首尾空白和引号，null 与 undefined 视为空串
     */
    public static String fmt_H5_string(String s) {
        if (s == null) {
            return "";
        }
        s = s.trim();
        // The length check keeps a lone quote character from being cut into an invalid range. A
        // value such as "\" undefined \"" loses its quotes and inner spaces, becomes undefined,
        // and is then mapped to "" below.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1).trim();
        }
        // Only exact lowercase matches are blanked, so "Null" or "NULL" pass through unchanged.
        return "null".equals(s) || "undefined".equals(s) ? "" : s;
    }
}
