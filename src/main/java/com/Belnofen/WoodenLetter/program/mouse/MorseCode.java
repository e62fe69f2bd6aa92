package com.Belnofen.WoodenLetter.program.mouse;

import java.util.HashMap;
import java.util.Map;

/**
 * International Morse code. Letters are separated by a space and words by " / ".
 */
public class MorseCode {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?'!/()&:;=+-_\"$@";
    private static final String[] CODES = {
            ".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-", ".-..", "--",
            "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--..",
            "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----.",
            ".-.-.-", "--..--", "..--..", ".----.", "-.-.--", "-..-.", "-.--.", "-.--.-", ".-...",
            "---...", "-.-.-.", "-...-", ".-.-.", "-....-", "..--.-", ".-..-.", "...-..-", ".--.-."};
    private static final Map<String, Character> DECODE = new HashMap<>();

    static {
        for (int i = 0; i < CODES.length; i++)
            DECODE.put(CODES[i], CHARS.charAt(i));
    }

    /**
     * Characters that Morse has no code for are left out.
     */
    public static String encode(String text) {
        StringBuilder builder = new StringBuilder();
        for (String word : text.trim().toUpperCase().split("\\s+")) {
            if (builder.length() > 0)
                builder.append(" / ");
            StringBuilder letters = new StringBuilder();
            for (char c : word.toCharArray()) {
                int index = CHARS.indexOf(c);
                if (index >= 0)
                    letters.append(letters.length() > 0 ? " " : "").append(CODES[index]);
            }
            builder.append(letters);
        }
        return builder.toString();
    }

    /**
     * Codes that are not Morse are left out.
     */
    public static String decode(String morse) {
        StringBuilder builder = new StringBuilder();
        for (String word : morse.trim().split("\\s*/\\s*")) {
            if (builder.length() > 0)
                builder.append(' ');
            for (String code : word.trim().split("\\s+")) {
                Character c = DECODE.get(code);
                if (c != null)
                    builder.append(c);
            }
        }
        return builder.toString();
    }
}
