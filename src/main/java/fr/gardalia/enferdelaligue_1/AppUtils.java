package fr.gardalia.enferdelaligue_1;

import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class AppUtils {

    /**
     * The device language as two upper-case letters, for example "FR" or "EN".
     */
    public static String getCurrentLanguageTwoLettersCode() {
        return Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);
    }
}
