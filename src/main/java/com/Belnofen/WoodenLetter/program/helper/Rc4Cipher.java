package com.Belnofen.WoodenLetter.program.helper;

import java.io.UnsupportedEncodingException;

/**
 * RC4: the text XORed with the key stream that the key gives.
 */
public class Rc4Cipher {

    /**
     * The key stream of the given length, from the key's bytes (the key scheduling and the
     * generation rounds of RC4).
     */
    private static int[] keyStream(byte[] key, int length) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++)
            s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        int[] stream = new int[length];
        for (int n = 0, i = 0, j = 0; n < length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            stream[n] = s[(s[i] + s[j]) & 0xff];
        }
        return stream;
    }

    /**
     * Each char of the text XORed with the stream of the key's chars (low byte each). The result
     * is text again, so the same call with the same key turns it back.
     */
    public static String encrypt(String text, String key) {
        byte[] keyBytes = new byte[key.length()];
        for (int i = 0; i < keyBytes.length; i++)
            keyBytes[i] = (byte) key.charAt(i);
        int[] stream = keyStream(keyBytes, text.length());
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= stream[i];
        return new String(chars);
    }

    /**
     * The text's bytes in the charset XORed with the stream of the key's bytes, as lowercase hex.
     */
    public static String encrypt(String text, String key, String charset) throws UnsupportedEncodingException {
        byte[] data = text.getBytes(charset);
        int[] stream = keyStream(key.getBytes(charset), data.length);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++)
            hex.append(String.format("%02x", (data[i] ^ stream[i]) & 0xff));
        return hex.toString();
    }
}
