/*
 * Maps the stored "language" preference to a Locale and, on Android N and later, returns a context
 * whose configuration uses that locale. On earlier versions the base context is returned
 * unchanged, so the preference has no effect there.
 */
package com.Belnofen.WoodenLetter.feature;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleWrapper
{
    private Context baseContext;

    public LocaleWrapper(Context context)
    {
        baseContext = context;
    }

    public static String getLanguagePreference(Context context)
    {
        // Falls back to "default" when the preference has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "default");
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context createLocalizedContext()
    {
        Resources resources = baseContext.getResources();
        Locale locale = getLocale(baseContext);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        // createConfigurationContext returns a new context, so the resources of the base context
        // itself keep their locale.
        return baseContext.createConfigurationContext(configuration);
    }

    public static Locale getLocale(Context context)
    {
        String languagePref = getLanguagePreference(context);
        // Recognised values are "en", "zh", "zh_tw" and "default", and any other value returns
        // null.
        if (languagePref.equals("en")) return Locale.ENGLISH;
        else if (languagePref.equals("zh")) return Locale.SIMPLIFIED_CHINESE;
        else if (languagePref.equals("zh_tw")) return Locale.TRADITIONAL_CHINESE;
        else if (languagePref.equals("default")) return Locale.getDefault();
        return null;
    }

    public Context getContext()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return createLocalizedContext();
        }
        else
        {
            return baseContext;
        }
    }
}
