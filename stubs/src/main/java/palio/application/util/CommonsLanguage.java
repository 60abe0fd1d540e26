// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.util.HashMap;
import java.util.Map;

// Texts of the palio library, built-in English
public class CommonsLanguage {
	private static final Map<String, String> texts = new HashMap<>();
	static {
		String[] kv = {
			"copy-paste.cut", "Cut", "copy-paste.copy", "Copy", "copy-paste.paste", "Paste",
			"filters", "Filters",
			"generics.cancel", "Cancel", "generics.code", "Code", "generics.creation-date", "Creation date",
			"generics.description", "Description", "generics.insert", "Insert", "generics.name", "Name",
			"generics.properties", "Properties",
			"log-history.title", "Show errors",
			"password.new", "New password", "password.previous", "Previous password",
			"password.repetition", "Repeat new password", "password.wrong-repetition", "The new password and its repetition differ",
			// used by the library itself
			"generics.ok", "OK", "generics.save", "Save", "generics.refresh", "Refresh", "generics.error", "Error",
			"generics.confirm", "Confirm", "generics.please-wait", "Please wait", "generics.from", "From", "generics.to", "To",
			"generics.loading", "Loading...", "log.clear", "Clear"
		};
		for (int i = 0; i < kv.length; i += 2) texts.put(kv[i], kv[i + 1]);
	}

	public static String getText(String key) {
		String t = texts.get(key);
		return t != null ? t : key;
	}
}
