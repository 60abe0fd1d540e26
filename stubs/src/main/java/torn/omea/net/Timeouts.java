// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

public interface Timeouts {
	TimePeriod waitingForFreeCall();
	TimePeriod authorizationTimeout();
	TimePeriod defaultTimeout();
	TimePeriod listenNoMessageTimeout();
	TimePeriod listenRecallTime();
}
