// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import java.io.Serializable;

public class TimePeriod implements Serializable {
	private final long millis;

	public TimePeriod(long millis) { this.millis = millis; }

	public long getMillis() { return millis; }
	public String toString() { return millis + " ms"; }
}
