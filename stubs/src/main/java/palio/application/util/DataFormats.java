// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.text.SimpleDateFormat;

public class DataFormats {
	public static final SimpleDateFormat shortTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
