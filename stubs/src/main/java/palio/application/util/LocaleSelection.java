// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.util.Locale;

public class LocaleSelection {
	// -Dlocale=pl_PL (or language tag pl-PL) selects the default locale
	public static void selectLocaleAtStartup() {
		String l = System.getProperty("locale");
		if (l != null && !l.isEmpty()) Locale.setDefault(Locale.forLanguageTag(l.replace('_', '-')));
	}
}
