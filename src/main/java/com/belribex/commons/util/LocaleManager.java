/*
 * Keeps an app-wide locale that can differ from the system locale. It stores that locale in
 * default SharedPreferences as language, country and variant, and pushes it into Resources and
 * Locale.getDefault. init, given the Application, installs a translator, normalises the system
 * locale, seeds the stored locale and applies it. On an Application configuration change, the code
 * either adopts the new system locale when auto locale is on, or reapplies the stored one.
 * Activities and fragments record the locale they were built with in the activity's intent, and a
 * later check calls onLocaleChanged when the app locale has moved since.
 */
package com.belribex.commons.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.util.Locale;

public class LocaleManager {
    /**
     * The Chinese constants carry a country, which is how the translators tell simplified from
     * traditional.
     */
    public static final Locale SIMPLIFIED_CHINESE = new Locale("zh", "CN");
    public static final Locale TRADITIONAL_CHINESE = new Locale("zh", "TW");
    public static final Locale ENGLISH = new Locale("en");
    public static final Locale JAPANESE = new Locale("ja");
    public static final Locale KOREAN = new Locale("ko");
    public static final Locale THAI = new Locale("th");
    public static final Locale VIETNAMESE = new Locale("vi");
    public static final Locale TAGALOG = new Locale("tl");
    public static final Locale INDONESIAN = new Locale("id");
    public static final Locale FRENCH = new Locale("fr");
    public static final Locale GERMAN = new Locale("de");
    public static final Locale ITALIAN = new Locale("it");
    public static final Locale SPANISH = new Locale("es");
    public static final Locale RUSSIAN = new Locale("ru");
    public static final Locale SWEDISH = new Locale("sv");
    public static final Locale ARABIC = new Locale("ar");
    public static final Locale PORTUGUESE = new Locale("pt");
    public static final Locale DANISH = new Locale("da");
    public static final Locale GREEK = new Locale("el");
    public static final Locale FINNISH = new Locale("fi");
    public static final Locale DUTCH = new Locale("nl");
    public static final Locale POLISH = new Locale("pl");

    private static final String TAG = LocaleManager.class.getSimpleName();
    /**
     * Locale passed to init. It is stored only when no locale has been stored yet.
     */
    private static Locale prefLocale;
    private static boolean stickToPrefLocale;
    /**
     * The system locale after translation, refreshed by init and on each handled configuration
     * change.
     */
    private static Locale defaultLocale = Locale.getDefault();
    /**
     * Cached app locale. Null means the next getCurrentLocale reads preferences again.
     */
    private static Locale currentLocale;
    /**
     * A Boolean so that null marks "not read yet". After the first read it stays cached; init does
     * not reset it.
     */
    private static Boolean autoLocale;
    /**
     * init installs DefaultLocaleTranslator only when this is null, so a translator set through
     * setTranslator before init is kept.
     */
    private static LocaleTranslator translator;

    private LocaleManager() {
    }

    /**
     * Initialize LocaleManager from the system locale and the stored preferences.
     *
     * @param application  Application
     * @param prefLocale   locale stored as the app locale when none has been stored yet
     */
    public static void init(Application application, Locale prefLocale) {
        LocaleManager.prefLocale = prefLocale;
        // With this false, onConfigurationChanged always passes the change on to
        // handleConfigurationChanged.
        LocaleManager.stickToPrefLocale = false;
        // A new init reads the stored locale again instead of keeping an earlier cached one.
        currentLocale = null;

        if (translator == null) {
            translator = new DefaultLocaleTranslator();
        }

        Locale systemLocale = Locale.getDefault();
        new StringBuilder().append(application.getClass().getSimpleName()).append(" onCreate: ").append(systemLocale);
        // Example: with DefaultLocaleTranslator, a system locale zh_HK becomes zh_TW, and the JVM
        // default is switched to zh_TW.
        defaultLocale = translate(systemLocale);
        if (!defaultLocale.equals(systemLocale)) {
            Locale.setDefault(defaultLocale);
        }

        // A null default makes a missing stored locale show up as null, instead of as some
        // fallback.
        Locale persistentLocale = getPersistentLocale(application, null);
        boolean isAutoLocale = isAutoLocale(application);
        new StringBuilder().append(application.getClass().getSimpleName()).append(" prefLocale ").append(prefLocale)
                .append(", stickToPrefLocale false, persistentLocale ").append(persistentLocale)
                .append(", isAutoLocale ").append(isAutoLocale);
        // Only a first run with nothing stored writes prefLocale, so a locale stored earlier is
        // kept.
        if (prefLocale != null && persistentLocale == null) {
            setPersistentLocale(application, prefLocale);
        }

        // The cache was cleared above, so this reads the stored locale. apply() updates the
        // in-memory preferences at once, so a value written just above is seen. With nothing
        // stored and no prefLocale, the result is Locale.getDefault, which is the translated
        // system locale by now.
        updateResourcesLocale(application, getCurrentLocale(application));
    }

    /**
     * Handles a configuration change of the Application.
     *
     * @param application     Application
     * @param configuration   Configuration
     */
    public static void onConfigurationChanged(Application application, Configuration configuration) {
        // The change is ignored only when a prefLocale exists and stickToPrefLocale is true.
        if (prefLocale != null && stickToPrefLocale) {
            new StringBuilder().append(application.getClass().getSimpleName()).append(" onConfigurationChanged ignore ")
                    .append(configuration.locale).append(" and keep ").append(currentLocale)
                    .append(" because of prefLocale ").append(prefLocale);
        } else {
            handleConfigurationChanged(application, configuration);
        }
    }

    /**
     * Applies the app locale to the activity and records it in the activity's intent.
     *
     * @param activity  Activity
     */
    public static void applyToActivity(Activity activity) {
        new StringBuilder().append(activity.getClass().getSimpleName()).append(": ").append(Locale.getDefault());
        // The locale is stored as a Serializable extra, which updateActivityLocale later compares
        // against.
        Locale currentLocale = getCurrentLocale(activity);
        updateResourcesLocale(activity, currentLocale);
        activity.getIntent().putExtra("extra_app_locale", currentLocale);
    }

    /**
     * Notifies the activity when the app locale differs from the one recorded in its intent.
     *
     * @param activity  Activity
     */
    public static void updateActivityLocale(Activity activity) {
        // Expects applyToActivity to have run earlier on the same intent. The cast to
        // LocaleChangeListener is reached only when the locales differ.
        Intent intent = activity.getIntent();
        Locale intentLocale = (Locale) intent.getSerializableExtra("extra_app_locale");
        Locale currentLocale = getCurrentLocale(activity);
        if (!intentLocale.equals(currentLocale)) {
            // The intent is updated before notifying, so a repeated call without a further change
            // does not notify again.
            intent.putExtra("extra_app_locale", currentLocale);
            new StringBuilder().append(activity.getClass().getSimpleName()).append(" onLocaleChanged(")
                    .append(currentLocale).append(")");
            ((LocaleChangeListener) activity).onLocaleChanged(currentLocale);
        }
    }

    /**
     * Records the app locale for the fragment in its activity's intent.
     *
     * @param fragment Fragment
     */
    public static void applyToFragment(Fragment fragment) {
        new StringBuilder().append(fragment.getClass().getSimpleName()).append(": ").append(Locale.getDefault());
        Locale currentLocale = getCurrentLocale(fragment.getActivity());
        Activity activity = fragment.getActivity();
        Intent intent = activity.getIntent();
        // Unlike applyToActivity, this does not update resources. The fragment's hashCode in the
        // key gives each fragment instance its own entry in the shared activity intent.
        intent.putExtra("extra_app_locale_" + fragment.hashCode(), currentLocale);
    }

    /**
     * Notifies the fragment when the app locale differs from the one recorded for it.
     *
     * @param fragment Fragment
     */
    public static void updateFragmentLocale(Fragment fragment) {
        Activity activity = fragment.getActivity();
        Intent intent = activity.getIntent();
        String key = "extra_app_locale_" + fragment.hashCode();
        Locale intentLocale = (Locale) intent.getSerializableExtra(key);
        Locale currentLocale = getCurrentLocale(fragment.getActivity());
        // Same comparison as updateActivityLocale, keyed per fragment. The fragment must implement
        // LocaleChangeListener when the locales differ.
        if (!intentLocale.equals(currentLocale)) {
            intent.putExtra(key, currentLocale);
            new StringBuilder().append(fragment.getClass().getSimpleName()).append(" onLocaleChanged(")
                    .append(currentLocale).append(")");
            ((LocaleChangeListener) fragment).onLocaleChanged(currentLocale);
        }
    }

    /**
     * Get app Locale
     *
     * @param context Context
     * @return Locale
     */
    public static synchronized Locale getCurrentLocale(Context context) {
        // Without a stored locale, this caches the JVM default at the time of the first call,
        // without storing it in preferences.
        if (currentLocale == null) {
            currentLocale = getPersistentLocale(context, Locale.getDefault());
        }
        return currentLocale;
    }

    /**
     * Return whether app support auto locale.
     *
     * @param context Context
     * @return true or false
     */
    private static synchronized boolean isAutoLocale(Context context) {
        // Reading the preference also writes true when the key is missing.
        if (autoLocale == null) {
            autoLocale = getPersistentAutoLocale(context);
        }
        return autoLocale;
    }

    public static void setTranslator(LocaleTranslator t) {
        translator = t;
    }

    /**
     * Persist app Locale to SharedPreferences.
     *
     * @param context Context
     * @param locale  Locale
     */
    private static synchronized void setPersistentLocale(Context context, Locale locale) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("app_locale_language", locale.getLanguage());
        editor.putString("app_locale_country", locale.getCountry());
        editor.putString("app_locale_variant", locale.getVariant());
        // apply() writes to disk asynchronously, but the next getPersistentLocale sees the new
        // values.
        editor.apply();
        new StringBuilder().append(context.getClass().getSimpleName()).append(" setPersistentLocale: ").append(locale);
    }

    /**
     * Get persistent app Locale from SharedPreferences.
     *
     * @param context Context
     * @param def def
     * @return Locale
     */
    private static synchronized Locale getPersistentLocale(Context context, Locale def) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String language = pref.getString("app_locale_language", "none");
        String country = pref.getString("app_locale_country", "none");
        String variant = pref.getString("app_locale_variant", "none");
        String tag = context.getClass().getSimpleName();
        // Only an absent key, or the literal "none", counts as missing. An empty country or
        // variant is a real value. Example: ENGLISH is stored as "en", "", "" and read back as a
        // locale equal to ENGLISH.
        if ("none".equals(language) || "none".equals(country) || "none".equals(variant)) {
            new StringBuilder().append(tag).append(" getPersistentLocale: null, default: ").append(def);
            return def;
        }
        Locale persistentLocale = new Locale(language, country, variant);
        new StringBuilder().append(tag).append(" getPersistentLocale: ").append(persistentLocale);
        return persistentLocale;
    }

    /**
     * Read app AutoLocale from SharedPreferences, storing true if it is missing.
     *
     * @param context Context
     *
     * @return true or false
     */
    private static synchronized boolean getPersistentAutoLocale(Context context) {
        String tag = context.getClass().getSimpleName();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key is written as true, so following the system locale is on by default.
        if (!pref.contains("auto_locale")) {
            pref.edit().putBoolean("auto_locale", true).apply();
            new StringBuilder().append(tag).append(" set default auto locale: true");
        }
        boolean autoLocale = pref.getBoolean("auto_locale", true);
        new StringBuilder().append(tag).append(" getPersistentAutoLocale: ").append(autoLocale);
        return autoLocale;
    }

    @SuppressLint("NewApi")
    private static synchronized void updateResourcesLocale(Context context, Locale locale) {
        // The JVM default is set even when the configuration already matches.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // updateConfiguration runs only when the resource locale actually differs.
        if (!config.locale.equals(locale)) {
            new StringBuilder().append(context.getClass().getSimpleName()).append(" ").append(config.locale)
                    .append(" -> ").append(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and later, setLocale also updates the layout direction.
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    private static synchronized void handleConfigurationChanged(Application application, Configuration configuration) {
        new StringBuilder().append(application.getClass().getSimpleName()).append(" onConfigurationChanged: ")
                .append(configuration.locale);
        // Example: the system switches to zh_SG, so defaultLocale becomes zh_CN through
        // DefaultLocaleTranslator.
        defaultLocale = translate(configuration.locale);
        Locale locale = getCurrentLocale(application);
        // When both the translated and the untranslated system locale match, resources already
        // follow the app locale and nothing is done.
        if (!defaultLocale.equals(locale) || !locale.equals(configuration.locale)) {
            String tag = application.getClass().getSimpleName();
            if (isAutoLocale(application)) {
                new StringBuilder().append(tag).append(" auto update ").append(locale).append(" to ")
                        .append(defaultLocale);
                // In auto mode the translated system locale replaces the app locale in the cache
                // and in preferences. Otherwise the stored locale stays and is reapplied below.
                locale = defaultLocale;
                currentLocale = locale;
                setPersistentLocale(application, locale);
            } else {
                new StringBuilder().append(tag).append(" ignore ").append(defaultLocale).append(" and keep ")
                        .append(locale);
            }

            // The change is applied to a copy, so the configuration passed in is not modified.
            Configuration cfg = new Configuration(configuration);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cfg.setLocale(locale);
            } else {
                cfg.locale = locale;
            }

            Locale.setDefault(locale);
            Resources res = application.getResources();
            res.updateConfiguration(cfg, res.getDisplayMetrics());
        }
    }

    private static Locale translate(Locale locale) {
        if (translator != null) {
            Locale translated = translator.translate(locale);
            // A null result, or one equal to the input, falls back to the input locale.
            if (translated != null && !locale.equals(translated)) {
                new StringBuilder("Translate ").append(locale).append(" to ").append(translated);
                return translated;
            }
        }
        return locale;
    }

    /**
     * Activities and fragments passed to updateActivityLocale or updateFragmentLocale are cast to
     * this type.
     */
    public interface LocaleChangeListener {
        void onLocaleChanged(Locale locale);
    }

    /**
     * Maps a system locale to the locale the app should use. init and handleConfigurationChanged
     * apply it to the system locale.
     */
    public interface LocaleTranslator {
        Locale translate(Locale locale);
    }

    public static class DefaultLocaleTranslator implements LocaleTranslator {
        @Override
        public Locale translate(Locale locale) {
            // Script tags are checked before country. Example: zh_HK_#Hans turns into the string
            // ZH_HK_#HANS and maps to zh_CN, while a plain zh_HK maps to zh_TW. zh_CN, zh_TW and
            // non-Chinese locales are returned unchanged.
            if ("zh".equals(locale.getLanguage())) {
                if (locale.toString().toUpperCase().contains("HANS")) {
                    return SIMPLIFIED_CHINESE;
                } else if (locale.toString().toUpperCase().contains("HANT")) {
                    return TRADITIONAL_CHINESE;
                } else if ("HK".equalsIgnoreCase(locale.getCountry()) || "MO".equalsIgnoreCase(locale.getCountry())) {
                    return TRADITIONAL_CHINESE;
                } else if ("SG".equalsIgnoreCase(locale.getCountry())) {
                    return SIMPLIFIED_CHINESE;
                }
            }
            return locale;
        }
    }

    /**
     * Falls back to English when the translated locale's language is not among the supported locales.
     */
    public static final class SupportedLocaleTranslator extends DefaultLocaleTranslator {
        private Locale[] supportedLocales;

        public SupportedLocaleTranslator(Locale[] locales) {
            this.supportedLocales = locales;
        }

        @Override
        public Locale translate(Locale locale) {
            // Matching is by language only, and the translated country is kept. Example: th_TH is
            // returned as is when THAI is in the list. An empty list maps every locale to ENGLISH.
            Locale result = super.translate(locale);
            String language = result.getLanguage();
            boolean supported = false;
            for (Locale l : supportedLocales) {
                if (l.getLanguage().equals(language)) {
                    supported = true;
                    break;
                }
            }
            return supported ? result : ENGLISH;
        }
    }
}
