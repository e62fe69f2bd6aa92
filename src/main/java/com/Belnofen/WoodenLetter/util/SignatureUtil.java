/*
 * Computes the SHA-1 fingerprint of the app's signing certificate as uppercase hex.
 * getSignatureSha1 fetches the package's signatures and hashes the first one with sha1, then toHex
 * formats the digest; any failure is printed and rethrown unchecked.
 */
package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {
    public static String getSignatureSha1(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used when there are several.
            byte[] cert = signatures[0].toByteArray();
            return sha1(cert);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private static String sha1(byte[] crt) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.update(crt);
        return toHex(messageDigest.digest());
    }

    /**
     * Two characters per byte, high nibble first: 0x0A gives "0A", and -1 masks to 0xFF and gives
     * "FF"; a 20-byte digest becomes 40 characters.
     */
    private static String toHex(byte[] bytes) {
        String hexdigits = "0123456789ABCDEF";
        char[] hexchars = hexdigits.toCharArray();
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            chars[2 * i] = hexchars[b >>> 4];
            chars[2 * i + 1] = hexchars[b & 0xF];
        }
        return new String(chars);
    }
}
