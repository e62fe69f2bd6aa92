/*
 * Builds the fixed list of feature entries as rows keyed icon, name, intro and tags, using
 * PairListBuilder. Icon and name are stored as resource ids, while intro and tags are read from
 * resources at build time.
 */
package com.Belnofen.WoodenLetter.feature;

import android.app.Activity;
import android.content.res.Resources;

import com.Belnofen.WoodenLetter.util.ValueMap;
import com.song.woodbox.R;

import java.util.ArrayList;

public class ChoiceItems
{
    public static ArrayList<ValueMap<String, Object>> buildChoices(Activity activity)
    {
        PairListBuilder<String, Object> choiceListABuilder = new PairListBuilder<>();
        // The key order fixes how addValues maps each positional argument below, so reordering
        // these keys shifts every row's fields.
        choiceListABuilder.setKeys("icon", "name", "intro", "tags");
        Resources resources = activity.getResources();
        choiceListABuilder.addValues(R.drawable.ic_apps_gay_24dp, R.string.应用管理,
                                     resources.getString(R.string.choice_app_manager_intro),
                                     resources.getStringArray(R.array.choice_app_manager_tags));
        choiceListABuilder.addValues(R.drawable.ic_broken_image_gay_24dp, R.string.图片拼接,
                                     resources.getString(R.string.choice_image_stitch_intro),
                                     resources.getStringArray(R.array.choice_image_stitch_tags));
        choiceListABuilder.addValues(R.drawable.ic_border_clear_gay_24dp, R.string.二维码工具,
                                     resources.getString(R.string.choice_qrcode_tools),
                                     resources.getStringArray(R.array.choice_qrcode_tools_tags));
        // Only three values are passed, so this row has no "tags" key at all rather than an empty
        // one; the translate row below does the same.
        choiceListABuilder.addValues(R.drawable.ic_burst_mode_gay_24dp, R.string.GIF合成分解,
                                     resources.getString(R.string.choice_gif_tools_intro));
        choiceListABuilder.addValues(R.drawable.ic_color_lens_white_24dp, R.string.取色器,
                                     resources.getString(R.string.choice_color_picker),
                                     resources.getStringArray(R.array.choice_qrcode_tools_tags));
        choiceListABuilder.addValues(R.drawable.ic_g_translate_white_24dp, R.string.翻译,
                                     resources.getString(R.string.choice_translate_intro));
        return choiceListABuilder.getRows();
    }
}
