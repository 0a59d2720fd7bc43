package com.sh.common;

public class RegexTool {
    /**
     * Returns text with every match of regex removed, e.g. ("{\"num\": 12}", "[^0-9]+") gives "12".
     */
    public static String get(String text, String regex) {
        return text.replaceAll(regex, "");
    }
}
