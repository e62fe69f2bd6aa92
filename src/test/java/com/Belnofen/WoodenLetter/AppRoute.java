package com.Belnofen.WoodenLetter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.song.woodbox.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the app's screens the way a user does: the main screen with storage granted, and a tool
 * opened through the main screen's ToolMenu.
 */
public final class AppRoute {
    private AppRoute() {
    }

    /**
     * BaseActivity keeps the "data" preferences in a static, which outlives the application of an
     * earlier test in the same sandbox: point it at this test's application.
     */
    public static void freshDataPreferences() {
        ReflectionHelpers.setStaticField(BaseActivity.class, "preferences", BaseActivity.getDataPreferences());
    }

    public static LetterActivity main() {
        freshDataPreferences();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LetterActivity main = Robolectric.buildActivity(LetterActivity.class).setup().get();
        closeUpdateOffer();
        return main;
    }

    /**
     * The main screen asks the update service (the stand-in server, see BeforeEachTest) for the
     * current release when it starts, and offers the newer one in a dialog once the answer is back.
     * Like a user, wait for the offer and close it, so that the dialogs a test opens come after it.
     */
    public static void closeUpdateOffer() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_log_tvw) != null);
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Opens the tool named by its name string through ToolMenu and starts the screen it asks for. */
    public static <T extends Activity> T open(String toolName) {
        LetterActivity main = main();
        new ToolMenu(main).openToolByName(toolName);
        return started(main);
    }

    /** Starts the activity that {@code from} last asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it), or fails. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
