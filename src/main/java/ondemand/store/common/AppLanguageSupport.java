package ondemand.store.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen in ChangeLanguage: "CurrentLanguage" in "My_Pref" is "true" for
 * "en" and any other stored value for "ar-AE"; with nothing stored the given default is used.
 */
public class AppLanguageSupport {

    public static Context onAttach(Context context, String defaultLanguage) {
        String current = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE)
                .getString("CurrentLanguage", null);
        String language = current == null ? defaultLanguage : current.equals("true") ? "en" : "ar-AE";
        Locale locale = Locale.forLanguageTag(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
