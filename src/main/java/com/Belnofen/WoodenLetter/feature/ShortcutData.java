/*
 * Plain holder for the icon, label, id and launch intent that ShortcutHelper needs to create a
 * home-screen shortcut.
 */
package com.Belnofen.WoodenLetter.feature;

import android.content.Intent;
import android.graphics.Bitmap;

public class ShortcutData
{
    private Bitmap icon;
    private String label;
    /**
     * Used as the ShortcutInfo id on Android O and later, and unused by the broadcast path.
     */
    private String id;
    private Intent intent;

    public Bitmap getIcon()
    {
        return icon;
    }

    public void setIntent(Intent intent)
    {
        this.intent = intent;
    }

    public void setIcon(Bitmap icon)
    {
        this.icon = icon;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public Intent getIntent()
    {
        return intent;
    }
}
