package cz.pelraren.pexeso.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Small helpers: the app language, time stamps and the EET date form.
 */
public class Utils {

    /**
     * Applies the language chosen in the settings ("cs", or "cs_CZ" / "cs-CZ") to the app's
     * resources; an empty setting keeps the system language.
     */
    public static void changeLocation() {
        try {
            String language = PrefUtils.getAppLanguage();
            if (language == null || language.isEmpty())
                return;
            String[] parts = language.split("[_-]");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            Locale.setDefault(locale);
            Context context = App.getContext();
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            App.log(e);
        }
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getActualTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A date in the EET form: yyyy-MM-dd'T'HH:mm:ss+01:00. */
    public static String makeDateForEET(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
    }

    private Utils() {
    }
}
