/*
 * Drives the main screen through AppRoute as a user would: the bottom tabs, the storage permission
 * prompt, and favourites loaded from the store or taken in from the old favourites file. It also
 * covers selecting and deleting favourites, the category chips, the featured page, the tools
 * ToolMenu opens, and the drawer. Each test begins from AppRoute.main or answerStoragePrompt,
 * which build a new main screen. setUp first repoints BaseActivity's data preferences at this
 * test's application. Favourites are seeded with AppRoute.collect before the screen is built, and
 * the tests expect them to be shown once it has started.
 */
package com.Belnofen.WoodenLetter;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.chip.ChipGroup;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.activitys.AboutActivity;
import com.Belnofen.WoodenLetter.activitys.SettingsActivity;
import com.Belnofen.WoodenLetter.activitys.ToolsActivity;
import com.Belnofen.WoodenLetter.activitys.shortcuts.ShortcutsSendActivity;
import com.Belnofen.WoodenLetter.adapter.ToolListAdapter;
import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.Belnofen.WoodenLetter.program.*;
import com.Belnofen.WoodenLetter.program.argon.ArgonWallpaperActivity;
import com.Belnofen.WoodenLetter.program.argon.NativeWallpaperActivity;
import com.Belnofen.WoodenLetter.program.colorpicker.ColorPickerActivity;
import com.Belnofen.WoodenLetter.program.compass.CompassActivity;
import com.Belnofen.WoodenLetter.program.courier.KuaidiLiteActivity;
import com.Belnofen.WoodenLetter.program.mouse.MorseActivity;
import com.Belnofen.WoodenLetter.program.networkspeed.NetworkSpeedActivity;
import com.Belnofen.WoodenLetter.program.phiz.PhizActivity;
import com.Belnofen.WoodenLetter.program.shortlink.ShortLinkActivity;
import com.Belnofen.WoodenLetter.program.splice.ImageSpliceActivity;
import com.Belnofen.WoodenLetter.program.tran.TranActivity;
import com.Belnofen.WoodenLetter.program.ruler.RulerActivity;
import com.Belnofen.WoodenLetter.program.searchbyimage.SearchByImageActivity;
import com.Belnofen.WoodenLetter.program.hidepic.HidePictureActivity;
import com.Belnofen.WoodenLetter.program.wifi.WifiViewerActivity;
import com.Belnofen.WoodenLetter.program.appmanager.AppManagerActivity;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.song.woodbox.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.Belnofen.WoodenLetter.AppRoute.back;
import static com.Belnofen.WoodenLetter.AppRoute.collect;
import static com.Belnofen.WoodenLetter.AppRoute.idle;
import static com.Belnofen.WoodenLetter.AppRoute.row;
import static com.Belnofen.WoodenLetter.AppRoute.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LetterActivityTest {
    /**
     * The current test's application, used to grant permissions and to read and clear the
     * activities that were asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Must run before any activity is built; otherwise BaseActivity would keep the preferences
        // of an earlier test's application.
        AppRoute.freshDataPreferences();
    }

    /**
     * The tool names the favourites grid shows, in display order, read straight from its adapter.
     */
    private static List<String> names(LetterActivity main) {
        return ((ToolListAdapter) ((RecyclerView) main.findViewById(R.id.mainWorldRecVw)).getAdapter()).getItems();
    }

    /**
     * Each bottom tab is a group whose first child is the icon and whose second is the label. This
     * checks which drawable resource the icon came from and the label's text colour.
     */
    private static void assertTab(Activity main, int tab, int icon, int color) {
        ViewGroup item = main.findViewById(tab);
        assertEquals(icon, shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(color, ((TextView) item.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void bottomTabsSwitchPagesAndMarkTheSelectedTab() {
        LetterActivity main = AppRoute.main();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // A selected tab shows its filled icon in the theme colour; the others show their outline
        // icon in light_black.
        int theme = ColorUtils.getThemeColor(main), plain = main.getResources().getColor(R.color.light_black);
        assertTab(main, R.id.btmNaviItem1, R.drawable.ic_btm_navi_home_fill, theme);
        // The third tab maps to page index 2, and the second tab to index 1.
        main.findViewById(R.id.btmNaviItem3).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTab(main, R.id.btmNaviItem3, R.drawable.ic_btm_navi_fat_fill, theme);
        // The tab that was selected before goes back to its plain icon and colour.
        assertTab(main, R.id.btmNaviItem1, R.drawable.ic_btm_navi_home, plain);
        main.findViewById(R.id.btmNaviItem2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTab(main, R.id.btmNaviItem2, R.drawable.ic_btm_navi_sort_fill, theme);
        assertTab(main, R.id.btmNaviItem3, R.drawable.ic_btm_navi_fat, plain);
    }

    /** Starts the main screen without storage; answers the permission prompt it opens. */
    private LetterActivity answerStoragePrompt(boolean grant) {
        // Built directly rather than through AppRoute.main, so storage is not granted. The
        // favourites grid then has no adapter yet.
        LetterActivity main = Robolectric.buildActivity(LetterActivity.class).setup().get();
        assertNull(((RecyclerView) main.findViewById(R.id.mainWorldRecVw)).getAdapter());
        // The update offer is dismissed first, so the dialog read later is the one the permission
        // refusal opens.
        AppRoute.closeUpdateOffer();
        // The screen asks for storage by starting PermissionActivity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Granting in the application first makes later permission checks pass, as they would
        // after the user said yes.
        if (grant)
            shadowOf(app).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivers the result for the request code the prompt used. Every asked permission gets
        // the same answer.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked, results);
        // Lets the work posted back to the main screen after the answer run.
        idle(200);
        return main;
    }

    @Test
    public void storageGrantedAtThePromptLoadsFavourites() {
        // Index 5 in the store is shown as the 尺子 tool.
        collect(5);
        LetterActivity main = answerStoragePrompt(true);
        // Once storage is granted, the grid gets its adapter and shows the stored favourite.
        assertEquals(Collections.singletonList(main.getString(R.string.尺子)), names(main));
    }

    @Test
    public void storageRefusedShowsTheDialogThatOpensPermissionSettings() {
        answerStoragePrompt(false);
        // The refusal leaves a dialog on top that the user cannot cancel; its positive button
        // leads to the app's settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Any start still queued is dropped, so the next start read is the one the button makes.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data Uri's scheme-specific part must be this app's package name, as in
        // package:<name>.
        assertEquals(app.getPackageName(), details.getData().getSchemeSpecificPart());
    }

    @Test
    public void oldFavouritesFileIsTakenIntoTheStoreAndDeleted() throws Exception {
        // The file under external storage that favourites used to be kept in; BeforeEachTest
        // empties that storage before each test.
        File old = new File(Environment.getExternalStorageDirectory(), ".WoodenLetter/config/myLove");
        old.getParentFile().mkdirs();
        // Three comma-separated tool names. The store ends up holding indexes 5 and 0 in file
        // order, so a name that gives no index is dropped.
        Files.write(old.toPath(), "尺子,一个木译,无此工具".getBytes(StandardCharsets.UTF_8));
        LetterActivity main = AppRoute.main();
        // Once its names are taken into the store, the old file is removed.
        assertFalse(old.exists());
        // The grid follows the store's order: index 5 first, then index 0.
        assertEquals(Arrays.asList(5, 0), new FavoriteStore(main).getCollected());
        assertEquals(Arrays.asList(main.getString(R.string.尺子), main.getString(R.string.翻译)), names(main));
    }

    @Test
    public void unreadableOldFavouritesFileKeepsItAndTheStore() {
        File old = new File(Environment.getExternalStorageDirectory(), ".WoodenLetter/config/myLove");
        old.mkdirs(); // a folder in its place: reading it fails
        // The store already holds index 5, which must survive the failed read.
        collect(5);
        LetterActivity main = AppRoute.main();
        // When the old file cannot be read, it is left where it is.
        assertTrue(old.exists());
        assertEquals(Collections.singletonList(main.getString(R.string.尺子)), names(main));
    }

    @Test
    public void emptyFavouritesAddTileOpensThePickerAndShowsTheNamesItReturns() {
        LetterActivity main = AppRoute.main();
        ViewGroup empty = main.findViewById(R.id.noCollection);
        // With no favourites, the empty-state group shows; its second child is the add tile.
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started for result with request code 10 and isAddAll true. The all-tools
        // link starts the same screen without that extra.
        assertEquals(10, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("isAddAll", false));
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, pick.intent).setup().get();
        // The fab closes the picker with a result whose collects extra lists the chosen tool
        // names.
        tools.findViewById(R.id.fab).performClick();
        assertTrue(tools.isFinishing());
        Intent result = shadowOf(tools).getResultIntent();
        ArrayList<String> added = result.getStringArrayListExtra("collects");
        // Hands the picker's result back to the main screen, as happens when it returns.
        shadowOf(main).receiveResult(pick.intent, shadowOf(tools).getResultCode(), result);
        // Gives the grid time to refresh and the empty state time to hide.
        idle(500);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(added, names(main));
        // The first added name is 网速测试, so tapping row 0 must start NetworkSpeedActivity.
        assertEquals(main.getString(R.string.网速测试), added.get(0));
        row(main.findViewById(R.id.mainWorldRecVw), 0).performClick();
        assertEquals(NetworkSpeedActivity.class.getName(), startedClass());
    }

    @Test
    public void longPressSelectsAndTheButtonDeletesFavouritesUntilTheEmptyStateReturns() {
        // Two favourites, index 5 then index 0.
        collect(5, 0);
        LetterActivity main = AppRoute.main();
        RecyclerView grid = main.findViewById(R.id.mainWorldRecVw);
        ToolListAdapter adapter = (ToolListAdapter) grid.getAdapter();
        View fab = main.findViewById(R.id.deleteFltBtn);
        // A long press enters selection mode and shows the delete button.
        row(grid, 0).performLongClick();
        idle(300);
        assertTrue(adapter.isSelectionMode());
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Back leaves selection mode first rather than closing the screen.
        back(main);
        assertFalse(adapter.isSelectionMode());
        assertFalse(main.isFinishing());

        // Row 0 holds index 5. Deleting it leaves index 0 in both the grid and the store, so the
        // empty state stays hidden.
        row(grid, 0).performLongClick();
        fab.performClick();
        idle(300);
        assertEquals(Collections.singletonList(main.getString(R.string.翻译)), names(main));
        assertEquals(Collections.singletonList(0), new FavoriteStore(main).getCollected());
        assertEquals(View.GONE, main.findViewById(R.id.noCollection).getVisibility());

        // Deleting the last favourite empties the store and brings the empty-state group back. The
        // longer idle gives the grid and the empty state time to update.
        row(grid, 0).performLongClick();
        fab.performClick();
        idle(1000);
        assertTrue(names(main).isEmpty());
        assertEquals(0, new FavoriteStore(main).getSize());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noCollection).getVisibility());
    }

    @Test
    public void categoryChipsOpenTheirToolsAndAllToolsOpensTheList() {
        LetterActivity main = AppRoute.main();
        // Switches to the categories page before its list is read.
        main.findViewById(R.id.btmNaviItem2).performClick();
        RecyclerView categories = main.findViewById(R.id.cate_recycler);
        int[] titles = {R.string.daily_tools, R.string.image_tools, R.string.device_tools, R.string.clean_tools,
                R.string.transcode_tools, R.string.other_tools};
        // The six category rows carry these titles in this order.
        for (int i = 0; i < titles.length; i++)
            assertEquals(main.getString(titles[i]), ((TextView) row(categories, i).findViewById(R.id.title_tvw)).getText().toString());
        // Shrinking the list to 200 px tall and scrolling far down and back makes the rows get
        // bound again. Row 1's chip count of 13 would fail if binding a row again added its chips
        // a second time.
        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 200);
        categories.scrollBy(0, 5000); // rows scrolled out are bound again to the rows coming in
        categories.scrollBy(0, -5000);
        ChipGroup images = row(categories, 1).findViewById(R.id.chip_group);
        assertEquals(13, images.getChildCount());
        // The first image chip is 二维码工具, and tapping it must start QrCodeActivity.
        TextView qr = (TextView) images.getChildAt(0);
        assertEquals(main.getString(R.string.二维码工具), qr.getText().toString());
        qr.performClick();
        assertEquals(QrCodeActivity.class.getName(), startedClass());
        // The all-tools link starts ToolsActivity without the isAddAll extra that the favourites
        // picker gets.
        main.findViewById(R.id.all_tools_lly).performClick();
        Intent all = shadowOf(app).getNextStartedActivity();
        assertEquals(ToolsActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("isAddAll"));
    }

    @Test
    public void featuredPageShowsSixCardsWithTheirTagsAndOpensTheirTools() {
        LetterActivity main = AppRoute.main();
        // The third tab shows the featured page; the idle gives its list time to fill.
        main.findViewById(R.id.btmNaviItem3).performClick();
        idle(1200);
        RecyclerView featured = main.findViewById(R.id.featureRecycler);
        assertEquals(6, featured.getAdapter().getItemCount());
        // The tag arrays for the six cards in order; 0 marks a card that shows no chips.
        int[] tagArrays = {R.array.choice_app_manager_tags, R.array.choice_image_stitch_tags,
                R.array.choice_qrcode_tools_tags, 0, R.array.choice_qrcode_tools_tags, 0};
        for (int i = 0; i < 6; i++) {
            ChipGroup group = row(featured, i).findViewById(R.id.chip_group);
            List<String> texts = new ArrayList<>();
            for (int c = 0; c < group.getChildCount(); c++)
                texts.add(((TextView) group.getChildAt(c)).getText().toString());
            // Each card's chips must match its string array exactly and in order.
            assertEquals(tagArrays[i] == 0 ? new ArrayList<String>() : Arrays.asList(main.getResources().getStringArray(tagArrays[i])), texts);
        }
        // Card 4 is the colour picker, titled 取色器, and tapping it starts ColorPickerActivity.
        View colorPicker = row(featured, 4);
        assertEquals(main.getString(R.string.取色器), ((TextView) colorPicker.findViewById(R.id.title_tvw)).getText().toString());
        colorPicker.performClick();
        assertEquals(ColorPickerActivity.class.getName(), startedClass());
    }

    @Test
    public void toolMenuOpensEachActivityToolAndTellsOfThoseInDevelopment() {
        // Each pair holds a tool's name string and the activity ToolMenu must start for that name.
        Object[][] tools = {
                {R.string.翻译, TranActivity.class}, {R.string.随机数生成, RandomNumberActivity.class},
                {R.string.RC4加解密, Rc4Activity.class}, {R.string.噪音测量, NoiseActivity.class},
                {R.string.尺子, RulerActivity.class}, {R.string.指南针, CompassActivity.class},
                {R.string.表情制作, PhizActivity.class}, {R.string.快递查询Lite, KuaidiLiteActivity.class},
                {R.string.以图搜图, SearchByImageActivity.class}, {R.string.网速测试, NetworkSpeedActivity.class},
                {R.string.WIFI密码查看, WifiViewerActivity.class}, {R.string.应用管理, AppManagerActivity.class},
                {R.string.文字转图, TextImageActivity.class}, {R.string.大文件清理, BigFileActivity.class},
                {R.string.二维码工具, QrCodeActivity.class}, {R.string.摩斯电码, MorseActivity.class},
                {R.string.图片文字化, TextPictureActivity.class}, {R.string.全球IP查询, IPQueryActivity.class},
                {R.string.短链生成与还原, ShortLinkActivity.class}, {R.string.GIF合成分解, GifActivity.class},
                {R.string.图片转文本编码, ImageBase64Activity.class}, {R.string.隐藏图, HidePictureActivity.class},
                {R.string.图片拼接, ImageSpliceActivity.class}, {R.string.原生氢壁纸, NativeWallpaperActivity.class},
                {R.string.氢壁纸, ArgonWallpaperActivity.class}, {R.string.Base64编码转换, Base64Activity.class},
                {R.string.取色器, ColorPickerActivity.class}, {R.string.进制转换, DecimalActivity.class},
                {R.string.汇率转换, CurrencyConvertActivity.class}, {R.string.图片压缩, ImageCompressActivity.class}};
        LetterActivity main = AppRoute.main();
        ToolMenu menu = new ToolMenu(main);
        for (Object[] tool : tools) {
            // Queued starts are dropped so that the next start read is the one made for this tool.
            shadowOf(app).clearNextStartedActivities();
            menu.openToolByName(main.getString((Integer) tool[0]));
            Activity screen = AppRoute.started(main);
            assertEquals(tool[1], screen.getClass());
            // The message names the tool if its screen closes itself right after starting.
            assertFalse(screen.getString((Integer) tool[0]), screen.isFinishing());
        }
        // Tools still in development start nothing and show the developing text in a snackbar
        // instead.
        for (int developing : new int[]{R.string.带壳截图, R.string.机型更改, R.string.运行内存清理, R.string.磁力搜索}) {
            // Each of these tools gets a new main screen, and its snackbar is read from that
            // screen.
            LetterActivity screen = AppRoute.main();
            shadowOf(app).clearNextStartedActivities();
            new ToolMenu(screen).openToolByName(screen.getString(developing));
            // Lets the snackbar show before its text is read.
            idle(100);
            assertEquals(screen.getString(R.string.developing), AppRoute.snackbar(screen));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void drawerShowsTheToolCountAndOpensItsScreens() {
        LetterActivity main = AppRoute.main();
        NavigationView navigation = main.findViewById(R.id.navigation);
        TextView subtitle = navigation.getHeaderView(0).findViewById(R.id.nav_header_subtitle);
        // the tools the lists hold: 10 + 13 + 12 + 5 + 6 + 9
        assertEquals(main.getString(R.string.nav_header_subtitle, 55), subtitle.getText().toString());
        // The home button opens the drawer.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Frames are drawn between idles so the drawer's opening can advance until it reports
        // open.
        for (int frame = 0; frame < 3; frame++) {
            idle(400);
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
        Object[][] items = {{R.id.nav_settings, SettingsActivity.class}, {R.id.nav_about, AboutActivity.class},
                {R.id.nav_all_tools, ToolsActivity.class}, {R.id.nav_add_shortcuts, ShortcutsSendActivity.class}};
        // Each drawer item starts its screen; startedClass reads the oldest start still queued.
        for (Object[] item : items) {
            navigation.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(), startedClass());
        }
        // The exit item finishes the main screen.
        navigation.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(main.isFinishing());
    }
}
