package com.Belnofen.WoodenLetter;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Robolectric runs this before each test, ahead of the test's application and fields, so that no
 * test depends on those that ran before it in the same JVM.
 * <ul>
 * <li>Robolectric gives each test new external storage folders, while the app keeps the paths it
 * first sees for as long as its classes live in the sandbox (FileHelper.externalDir, FileProvider's
 * roots, SearchHistory's file): external storage is the same two folders for every test, emptied.
 * <li>The phone's /data/media/0, where the su stand-in (stubs/bin/su) changes the app's folders,
 * is that external storage folder on a phone: in the device folder it is a link to it.
 * <li>The stand-in server, once started, answers every later test, the main screen's update check
 * included: it is started for every test.
 * </ul>
 */
public class BeforeEachTest implements TestEnvironmentLifecyclePlugin {
    private static final TempDirectory STORAGE = new TempDirectory("storage");

    @Override
    public void onSetupApplicationState() {
        Path external = empty("external");
        ShadowEnvironment.setExternalStorageDirectory(external);
        try {
            Path phoneStorage = Paths.get(System.getenv("DEVICE_DIR"), "data/media/0");
            Files.createDirectories(phoneStorage.getParent());
            Files.deleteIfExists(phoneStorage);
            Files.createSymbolicLink(phoneStorage, external.toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(empty("external-files"));
        StubServer.start();
    }

    private static Path empty(String name) {
        Path dir = STORAGE.createIfNotExists(name);
        for (File child : dir.toFile().listFiles())
            delete(child);
        return dir;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        try {
            Files.delete(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
