/*
 * Adds a home-screen shortcut from a ShortcutData. On Android O and later it asks ShortcutManager
 * to pin it, and on earlier versions it sends the launcher install broadcast and then may show a
 * reminder dialog. The reminder offers to open the permission settings or to stop reminding, which
 * is stored as a boolean through the activity.
 */
package com.Belnofen.WoodenLetter.feature;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.song.woodbox.R;

public class ShortcutHelper
{
    private ShortcutData shortcutData;
    private BaseActivity activity;

    public ShortcutHelper(BaseActivity activity, ShortcutData shortcutData)
    {
        this.shortcutData = shortcutData;
        this.activity = activity;
    }

    private void markReminderDismissed()
    {
        // Saves the same key that showReminderIfNeeded reads, so once set the dialog never appears
        // again.
        activity.saveBoolean("do_not_remind_shortcuts_again", true);
    }

    private void requestPermission()
    {
        com.yanzhenjie.permission.AndPermission.permissionSetting(activity).execute();
    }

    public void showReminderIfNeeded()
    {
        boolean doNotRemindAgain = activity.loadBoolean("do_not_remind_shortcuts_again", false);
        if (!doNotRemindAgain)
        {
            ActionDialog actionDialog = new ActionDialog(activity);
            actionDialog.setTitle(R.string.already_try_add);
            // The negative button opens the app's permission settings, and the positive button
            // stores the don't-remind flag.
            actionDialog.setMessageRes(R.string.installed_shortcuts)
                    .setNegativeButton(R.string.manual_authorization,
                                       this::requestPermission)
                    .setPositiveButton(R.string.do_not_remind_again,
                                       this::markReminderDismissed)
                    .show();
        }
    }

    /**
     * Uses the shortcutData argument, not the field given to the constructor.
     */
    public void sendInstallBroadcast(ShortcutData shortcutData)
    {
        Intent shortcutIntent =
                new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutData.getLabel());
        // Passing false for "duplicate" asks the launcher not to add a second copy of an existing
        // shortcut.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                shortcutData.getIcon());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                                shortcutData.getIntent());
        activity.sendBroadcast(shortcutIntent);
    }

    public void addShortcut()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ShortcutManager shortcutManager =
                    (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity,
                                                                 shortcutData.getId())
                    .setIcon(Icon.createWithBitmap(shortcutData.getIcon()))
                    .setShortLabel(shortcutData.getLabel())
                    .setIntent(shortcutData.getIntent())
                    .build();
            assert shortcutManager != null;
            // The null second argument means no IntentSender is notified when the user confirms
            // the pin.
            shortcutManager.requestPinShortcut(shortcutInfo, null);
        }
        else
        {
            sendInstallBroadcast(shortcutData);
            // No result comes back from the broadcast, so the reminder is shown after every pre-O
            // attempt until the user dismisses it for good.
            showReminderIfNeeded();
        }
    }
}
