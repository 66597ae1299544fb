/*
 * Builds a context wrapper whose resources use a requested language. The factory reads the current
 * locale from the context's configuration. Only when a non-empty language differs from that locale
 * does it set the default locale, write the new locale into the configuration and rebuild or
 * update the context, using the locale list API on N and later and the single-locale field before.
 * The result is a new wrapper around either the original or the reconfigured context.
 */
package kh.com.e_water.spot_billing.logics

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

class MyContextWrapper(base: Context?) : ContextWrapper(base) {
    companion object Factory {
        fun wrap(context: Context, language: String): ContextWrapper {
            var context = context
            val config = context.resources.configuration
            val sysLocale: Locale?
            sysLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getSystemLocale(config)
            } else {
                getSystemLocaleLegacy(config)
            }
            // An empty language keeps the current resources, and so does a matching language code,
            // e.g. "en" requested while the locale's language is already en.
            if (language != "" && sysLocale.getLanguage() != language) {
                val locale = Locale(language)
                // This changes the default locale for the whole process, not just for the returned
                // context.
                Locale.setDefault(locale)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, locale)
                } else {
                    setSystemLocaleLegacy(config, locale)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // API 17 and later get a new context built from the edited configuration;
                    // older versions update the existing resources in place, so the original
                    // context changes too.
                    context = context.createConfigurationContext(config)
                } else {
                    context.resources.updateConfiguration(config, context.resources.displayMetrics)
                }
            }
            return MyContextWrapper(context)
        }

        @SuppressWarnings("deprecation")
        private fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        private fun getSystemLocale(config: Configuration): Locale {
            return config.locales.get(0)
        }

        @SuppressWarnings("deprecation")
        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        private fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
