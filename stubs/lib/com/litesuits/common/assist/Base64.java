// Stand-in for LiteCommon's (litesuits android-common) assist.Base64, which no registry serves:
// the members the app calls, handed on to android.util.Base64.
package com.litesuits.common.assist;

public class Base64 {

    public static final int DEFAULT = android.util.Base64.DEFAULT;

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
