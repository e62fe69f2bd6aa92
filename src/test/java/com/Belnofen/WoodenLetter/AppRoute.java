package com.Belnofen.WoodenLetter;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.song.woodbox.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the app's screens the way a user does: the main screen with storage granted, and a tool
 * opened through the main screen's ToolMenu; then drives and reads them as a user does.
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

    /** Runs the main looper until that much real time has passed, as waitFor does. */
    public static void waitMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, animations and delayed posts included, for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays the list out and returns the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of that type under root that passes the test. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root)))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The text of the snackbar showing in the activity's window, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether a snackbar in the activity's window shows a text that holds part. */
    public static boolean snackbarShows(Activity activity, String part) {
        return find(activity.getWindow().getDecorView(), TextView.class,
                text -> text.getId() == R.id.snackbar_text && text.getText().toString().contains(part)) != null;
    }

    /** The text on the clipboard. */
    public static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Touches the view at (x, y) with the action. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses and releases the Back key on the activity. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The class name of the oldest activity start not yet taken. */
    public static String startedClass() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Stores the favourites (FavoriteStore indexes) as the app keeps them. */
    public static void collect(int... ids) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("collect", 0).edit()
                .putInt("size", ids.length);
        for (int i = 0; i < ids.length; i++)
            editor.putInt("item_" + i, ids[i]);
        editor.commit();
    }
}
