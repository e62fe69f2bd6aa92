// Stand-in for LiteCommon's (litesuits android-common) io.IOUtils, which no registry serves:
// the member the app calls, handed on to commons-io.
package com.litesuits.common.io;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /** Reads until the buffer is full or the stream ends; returns the count read. */
    public static int read(InputStream input, byte[] buffer) throws IOException {
        return org.apache.commons.io.IOUtils.read(input, buffer);
    }
}
