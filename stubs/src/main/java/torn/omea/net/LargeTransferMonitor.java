// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

public interface LargeTransferMonitor {
	boolean askForCancel();
	void transferProgress(long bytesSoFar);
	void sourceFailed(Throwable error);
	void targetFailed(Throwable error);
}
