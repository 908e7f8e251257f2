/*
 * Stores a chosen language and country in the "optimizer_setting_language" inter-process
 * preferences and reads them back, falling back to the device default Locale when a value is
 * empty. applyLocale turns the stored pair into a Locale and pushes it into the application
 * Resources configuration. getLanguageDisplayName maps a language code to a fixed display name.
 * resolveLocalizedValue looks up remote config values by trying locale keys from most to least
 * specific.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {
    /**
     * The two values are written separately. An empty country means "no country" to applyLocale
     * and "use the device country" to getCountryCode.
     */
    public static void setLanguageAndCountry(String language, String country) {
        Context context = OptimizerApplication.getContext();
        InterProcessPreferences.create(context, "optimizer_setting_language").putStringInterProcess("PREF_KEY_LANGUAGE_LOCALE", language);
        InterProcessPreferences.create(context, "optimizer_setting_language").putStringInterProcess("PREF_KEY_LANGUAGE_COUNTRY", country);
    }

    public static void setLanguage(String locale) {
        // Clears any stored country, so a later applyLocale builds a language-only Locale.
        setLanguageAndCountry(locale, "");
    }

    public static String getLanguageCode() {
        String locale = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_setting_language").getStringInterProcess("PREF_KEY_LANGUAGE_LOCALE", "");
        if (TextUtils.isEmpty(locale)) {
            // An empty stored language means nothing was chosen, so the device language is
            // reported instead.
            locale = Locale.getDefault().getLanguage();
        }
        return locale;
    }

    public static String getLanguageDisplayName(String locale) {
        String language;
        // locale must not be null, because a switch on a null String throws NullPointerException.
        switch (locale) {
            case "en":
                language = "English";
                break;
            case "ja":
                language = "日本語";
                break;
            case "de":
                language = "Deutsch";
                break;
            case "zh":
                // Chinese is split by region: "CN" gives the simplified name, and any other
                // country, including an empty one, gives the traditional name.
                String country = getCountryCode();
                if (TextUtils.equals("CN", country)) {
                    language = "中文";
                } else {
                    language = "繁體中文";
                }
                break;
            case "es":
                language = "Español";
                break;
            case "pt":
                language = "Português";
                break;
            // Both "in" and "id" are accepted for the same language.
            case "in":
            case "id":
                language = "Indonesia";
                break;
            case "ko":
                language = "한국어";
                break;
            case "tr":
                language = "Türkçe";
                break;
            case "fr":
                language = "Français";
                break;
            case "nl":
                language = "Dutch";
                break;
            case "it":
                language = "Italiano";
                break;
            case "ar":
                language = "العربية";
                break;
            case "th":
                language = "ไทย";
                break;
            case "hi":
                language = "हिंदी";
                break;
            case "vi":
                language = "Tiếng Việt";
                break;
            case "ru":
                language = "русский";
                break;

            // Unknown codes fall back to English.
            default:
                language = "English";
        }
        return language;
    }

    public static String getCountryCode() {
        String country = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_setting_language").getStringInterProcess("PREF_KEY_LANGUAGE_COUNTRY", "");
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public static Locale applyLocale() {
        Context context = OptimizerApplication.getContext().getApplicationContext();
        String language = InterProcessPreferences.create(context, "optimizer_setting_language").getStringInterProcess("PREF_KEY_LANGUAGE_LOCALE", "");
        String country = InterProcessPreferences.create(context, "optimizer_setting_language").getStringInterProcess("PREF_KEY_LANGUAGE_COUNTRY", "");
        // The device fallback applies only when no language is stored; a stored language keeps its
        // stored country even if that country is empty.
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();

            // Example: a device locale of zh-TW becomes zh-HK, while zh-CN and zh-HK are kept, so
            // Chinese always gets an explicit region on this path.
            if (TextUtils.equals("zh", language)
                    && !(TextUtils.equals("CN", country)
                    || TextUtils.equals("HK", country))) {
                country = "HK";
            }
        }

        Locale locale;
        Resources resources = context.getResources();
        // Without Resources, the device default is returned and no configuration is changed.
        if (resources == null) {
            locale = Locale.getDefault();
        } else {
            Configuration configuration = resources.getConfiguration();
            if (TextUtils.isEmpty(country)) {
                locale = new Locale(language);
            } else {
                locale = new Locale(language, country);
            }
            // From API 24 setLocale is used; below that, the public locale field is assigned
            // directly.
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            // Applying the configuration makes later resource lookups through this Resources
            // object use the new locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return locale;
    }

    /**
     * The caller's keys form a path prefix, and one extra slot is reserved for the locale key.
     * Lookups try language-rCOUNTRY, then language, then "en", and return the first non-empty
     * value. Example: ("pt", "br", "Text") tries ["Text","pt-rBR"], then ["Text","pt"], then
     * ["Text","en"].
     */
    public static String resolveLocalizedValue(String language, String country, String... configKeys) {
        String[] keys = new String[configKeys.length + 1];
        for (int i = 0; i < configKeys.length; i++) {
            keys[i] = configKeys[i];
        }

        String value;
        if (!TextUtils.isEmpty(language)) {
            if (!TextUtils.isEmpty(country)) {
                keys[configKeys.length] = language + "-r" + country.toUpperCase();
                value = RemoteConfig.getConfigValue(keys);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }

            keys[configKeys.length] = language;
            value = RemoteConfig.getConfigValue(keys);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        // The "en" lookup is the last step, and its result is returned even when empty.
        keys[configKeys.length] = "en";
        value = RemoteConfig.getConfigValue(keys);
        return value;
    }

}
