// Replacement for the core plug-in's type com.meltador.crashcore.utilities.ColorUtils: colour code translation.
package com.meltador.crashcore.utilities;

public class ColorUtils {

    private static final String CODES = "0123456789abcdefklmnorABCDEFKLMNOR";

    /**
     * Turns "&" followed by a colour or format code into "§" and the lower-case code.
     */
    public static String color(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
