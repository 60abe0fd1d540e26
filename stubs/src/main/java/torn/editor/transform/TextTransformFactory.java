// Stand-in for the maker's library class, written from its callers here.
package torn.editor.transform;

import java.util.function.UnaryOperator;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

public class TextTransformFactory {
	private static TextTransform of(UnaryOperator<String> f) {
		return (Document d, Fragment fr) -> {
			String s = d.getText(fr.getStartOffset(), fr.getLength()), t = f.apply(s);
			if (t.equals(s)) return fr;
			if (d instanceof AbstractDocument) ((AbstractDocument) d).replace(fr.getStartOffset(), fr.getLength(), t, null);
			else {
				d.remove(fr.getStartOffset(), fr.getLength());
				d.insertString(fr.getStartOffset(), t, null);
			}
			return new Fragment(fr.getStartOffset(), t.length());
		};
	}

	private static String map(String s, boolean capitalize) {
		char[] a = s.toCharArray();
		for (int i = 0; i < a.length; i++) {
			char c = a[i];
			if (capitalize) a[i] = i == 0 || !Character.isLetterOrDigit(a[i - 1]) ? Character.toUpperCase(c) : Character.toLowerCase(c);
			else a[i] = Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c);
		}
		return new String(a);
	}

	private static final TextTransform upper = of(String::toUpperCase), lower = of(String::toLowerCase),
		capitalize = of(s -> map(s, true)), invert = of(s -> map(s, false));

	public static TextTransform upperCaseTransform() { return upper; }
	public static TextTransform lowerCaseTransform() { return lower; }
	public static TextTransform capitalizeTransform() { return capitalize; }
	public static TextTransform invertCaseTransform() { return invert; }
}
