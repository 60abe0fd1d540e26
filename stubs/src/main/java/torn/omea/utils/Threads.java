// Stand-in for the maker's library class, written from its callers here.
package torn.omea.utils;

public class Threads {
	public static Thread startAsynchronous(String name, boolean daemon, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(daemon);
		t.start();
		return t;
	}

	public static Thread startAsynchronous(boolean daemon, Runnable r) {
		return startAsynchronous("asynchronous", daemon, r);
	}
}
