/*
 * Drives the about screen under Robolectric through its list rows and checks what each row does:
 * the version and app-count summaries, the update sheet, the groups popup, the store link, the
 * share picker, the contact dialog, the feedback dialog and the licence page. Each test builds a
 * fresh activity through openAbout. The helpers row and summary reach a row of its recycler view
 * by position, so the tests rely on a fixed row order. Results are read from Robolectric's
 * shadows: the latest dialog, popup window or toast, and the next activity the screen started. The
 * feedback tests also read a feedback.txt file in the directory named by the stubserver.dir system
 * property, to see whether a message arrived.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.OpenLicenseActivity;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * After a successful submission this file is expected to end with the contact, a tab, the text
     * and a newline; the offline test compares its length before and after instead.
     */
    private static final File FEEDBACK = new File(System.getProperty("stubserver.dir"), "feedback.txt");

    /** The screen as the drawer's and the settings' about items start it. */
    private static AboutActivity openAbout() {
        // Preferences are reset before the build, and setup takes the activity through create,
        // start and resume, so its rows are present when a test reads them.
        AppRoute.freshDataPreferences();
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static View row(AboutActivity about, int position) {
        // Positions as the tests use them: 0 version, 1 app count, 2 groups, 3 rate, 4 share, 5
        // contact, 6 feedback.
        return AppRoute.row(about.findViewById(R.id.recycler_view), position);
    }

    private static String summary(AboutActivity about, int position) {
        // Row 0's summary carries the version and update note, row 1's the number of contained
        // apps.
        return ((TextView) row(about, position).findViewById(R.id.simple_list_item_summary_tvw)).getText().toString();
    }

    private static void toast(int text) {
        // Some toasts show only after the click has returned, so the expected string is compared
        // through AppRoute.waitFor instead of being asserted once.
        AppRoute.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionRowShowsNewReleaseAndOpensUpdateSheet() {
        AboutActivity about = openAbout();
        // The version and the update note are separated by two spaces. The note appears only once
        // the screen knows of the 7.1.0 release asserted below, so the summary is waited for
        // rather than read at once.
        String updated = "7.0.4  " + about.getString(R.string.version_has_updated);
        AppRoute.waitFor(() -> summary(about, 0).equals(updated));
        assertEquals(about.getString(R.string.contained_apps, 55), summary(about, 1));

        // Tapping the version row opens a sheet whose title names the newer release.
        row(about, 0).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.find_new_release, "7.1.0"),
                ((TextView) sheet.findViewById(R.id.title_tvw)).getText().toString());
    }

    @Test
    public void joinGroupOpensGroupsAppOrSaysNotInstalled() {
        AboutActivity about = openAbout();
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("tg");
        // Registers an app for tg: links, so only one of the popup's two entries has a handler.
        install(about, new ComponentName("org.telegram.messenger", "org.telegram.Main"), filter);

        // Picks entry 1 first, then entry 0, each from a newly opened popup. last holds the
        // previous popup, so the wait ends only when this click has shown a new one.
        for (int item = 1; item >= 0; item--) {
            PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            row(about, 2).performClick();
            AppRoute.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != last);
            ListView groups = AppRoute.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                    ListView.class, v -> true);
            assertEquals(2, groups.getAdapter().getCount());
            groups.performItemClick(null, item, item);
        }

        assertEquals(about.getString(R.string.not_install_app), ShadowToast.getTextOfLatestToast()); // the mailing list
        // Entry 0 starts a view intent for the group's tg: link.
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tg://resolve?domain=toolbox_example", started.getDataString());
    }

    @Test
    public void rateOpensStorePageOfThisApp() {
        AboutActivity about = openAbout();
        row(about, 3).performClick();
        // The store link names the package com.song.woodbox, the same id the share text links to
        // below.
        assertEquals("market://details?id=com.song.woodbox", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateWithoutStoreAppSaysNotInstalled() {
        AboutActivity about = openAbout();
        // With activity checking on, starting the store intent with no installed handler fails,
        // and the screen answers with the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a phone: no handler throws
        row(about, 3).performClick();
        assertEquals(about.getString(R.string.not_install_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTextToThePickedApp() throws Exception {
        AboutActivity about = openAbout();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // Registers a compose activity for plain-text sends, so that it appears among the share
        // dialog's apps.
        install(about, new ComponentName("mail.example", "mail.example.Compose"), filter);

        row(about, 4).performClick();
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
        RecyclerView apps = AppRoute.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RecyclerView.class, v -> true);
        // Measures and lays out the dialog's list by hand so that its rows exist as children to
        // search and click.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        for (int i = 0; i < apps.getChildCount(); i++) // this app takes shared text too
            if (((TextView) apps.getChildAt(i).findViewById(R.id.app_name_tvw)).getText().toString().startsWith("mail"))
                apps.getChildAt(i).performClick();

        // The started intent is addressed to the picked app's package and carries the share text,
        // which embeds the store page link.
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals("mail.example", sent.getPackage());
        assertEquals(about.getString(R.string.share_letter, "https://play.google.com/store/apps/details?id=com.song.woodbox"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An app on the phone whose activity takes the intents of the filter. */
    private static void install(Context context, ComponentName activity, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(activity);
        // Adds the default category because implicit intents passed to startActivity only match
        // filters that include it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void contactShowsServersText() {
        AboutActivity about = openAbout();
        row(about, 5).performClick();
        // The contact text comes from the server, so the alert is waited for before its message is
        // read.
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("邮箱：developer@feedback.example"));
    }

    /** A signing certificate, which every installed app has and Robolectric's doesn't. */
    private static void signApp(Context context) {
        // Replaces the signature list of the package info this app gets from the package manager
        // with exactly one certificate.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
    }

    private static ActionDialog feedbackDialog(AboutActivity about, String text) {
        // Fills the message and contact fields but sends nothing; the caller triggers the send by
        // clicking the positive button.
        row(about, 6).performClick();
        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edt)).setText(text);
        ((EditText) dialog.findViewById(R.id.contact_edt)).setText("me@feedback.example");
        return dialog;
    }

    @Test
    public void feedbackIsSentOrSaysWhyNot() throws Exception {
        AboutActivity about = openAbout();
        signApp(about);
        // nanoTime makes the text unique, so the file's tail matches this run's submission even
        // when the file already holds earlier ones.
        String text = "The ruler is great " + System.nanoTime();
        feedbackDialog(about, text).getPositiveButton().performClick();
        toast(R.string.feedback_success);
        String kept = new String(Files.readAllBytes(FEEDBACK.toPath()), StandardCharsets.UTF_8);
        assertTrue(kept.endsWith("me@feedback.example\t" + text + "\n"));

        // Clearing the toast record keeps the next wait from being satisfied by the previous
        // toast; the same holds for the reset below.
        ShadowToast.reset();
        feedbackDialog(about, "").getPositiveButton().performClick(); // the server refuses an empty one
        toast(R.string.feedback_failed);

        ShadowToast.reset();
        about.onResult(1); // a status the screen doesn't know
        // A status the screen doesn't handle falls back to the failure toast.
        toast(R.string.feedback_failed);
    }

    @Test
    public void feedbackOfflineIsNotSent() throws Exception {
        AboutActivity about = openAbout();
        // A null active network makes the device look offline to the screen.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signApp(about);
        // The length is recorded so that any appended feedback would show up as growth.
        long before = FEEDBACK.length();
        feedbackDialog(about, "Sent without a network").getPositiveButton().performClick();
        toast(R.string.not_network);
        AppRoute.waitMillis(2000); // time enough for a request to reach the server
        assertEquals(before, FEEDBACK.length());
        // Checked again after the pause, so no later toast has replaced the offline one.
        assertEquals(about.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licencesOpenLibraryPage() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.license_tvw).performClick();
        // The licence link opens the licences screen; the source link in its first row starts a
        // web page for that library.
        OpenLicenseActivity licences = AppRoute.started(about);
        AppRoute.row(licences.findViewById(R.id.recycler_view), 0).findViewById(R.id.go_github_tvw).performClick();

        WebActivity page = AppRoute.started(licences);
        // The page gets the library's repository address as its data and the library's name as its
        // toolbar title.
        assertEquals("https://github.com/square/okhttp", page.getIntent().getDataString());
        assertEquals("OkHttp", page.getSupportActionBar().getTitle().toString());
    }
}
