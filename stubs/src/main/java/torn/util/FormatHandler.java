// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.text.ParseException;

public interface FormatHandler{
	String format(Object value);

	Object parse(String text) throws ParseException;
}
