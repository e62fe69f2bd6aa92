package com.Belnofen.WoodenLetter.program.shell;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs shell commands, as root through su or as the app through sh, and waits for them.
 */
public class CommandExecutor {

    public static ShellResult exec(String command, boolean root) {
        return exec(new String[]{command}, root);
    }

    /**
     * The commands run one after another in a single shell.
     */
    public static ShellResult exec(String[] commands, boolean root) {
        ShellResult result = new ShellResult();
        try {
            Process process = new ProcessBuilder(root ? "su" : "sh").start();
            Writer input = new OutputStreamWriter(process.getOutputStream());
            for (String command : commands)
                input.write(command + "\n");
            input.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
            process.waitFor();
            result.output = TextUtils.join("\n", lines);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when su runs commands as uid 0.
     */
    public static boolean hasRoot() {
        String output = exec("id", true).output;
        return output != null && output.contains("uid=0");
    }

    public static class ShellResult {
        /**
         * Standard output, its lines joined by "\n" without a trailing one; null when the shell
         * could not be run.
         */
        public String output;
    }
}
