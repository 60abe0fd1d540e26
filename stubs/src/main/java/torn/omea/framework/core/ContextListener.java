// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import torn.omea.framework.transaction.TransactionNotice;

/** Called on any thread: after every commit (own or another client's), and when the context connects or disconnects. */
public interface ContextListener {
	void transactionCommited(TransactionNotice notice);
	void contextClosed();
	void contextOpened();
}
