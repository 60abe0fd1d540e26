// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

public class DefaultTimeouts implements Timeouts {
	public TimePeriod waitingForFreeCall() { return new TimePeriod(20000); }
	public TimePeriod authorizationTimeout() { return new TimePeriod(20000); }
	public TimePeriod defaultTimeout() { return new TimePeriod(60000); }
	public TimePeriod listenNoMessageTimeout() { return new TimePeriod(60000); }
	public TimePeriod listenRecallTime() { return new TimePeriod(5000); }
}
