// Stand-in for LiteCommon's (litesuits android-common) utils.ShellUtil, which no registry serves:
// runs a command through su (root) or sh.
package com.litesuits.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellUtil {

    /** Runs a command; the result holds the exit code (-1 when the shell can't start) and output. */
    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult result = new CommandResult();
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                os.write(command.getBytes());
                os.writeBytes("\nexit\n");
                os.flush();
            }
            result.responseMsg = readAll(process.getInputStream());
            result.errorMsg = readAll(process.getErrorStream());
            result.result = process.waitFor();
        } catch (IOException e) {
            result.errorMsg = e.getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            result.errorMsg = e.getMessage();
        }
        return result;
    }

    /** True when su runs a command with exit code 0. */
    public static boolean hasRootPermission() {
        return execCommand("echo root", true).result == 0;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    public static class CommandResult {
        public int result = -1;
        public String responseMsg;
        public String errorMsg;
    }
}
