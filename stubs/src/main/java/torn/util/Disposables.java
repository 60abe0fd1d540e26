// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.util.ArrayList;

public class Disposables{
	private final ArrayList<Disposable> list = new ArrayList<>();

	public synchronized void add(Disposable d){
		list.add(d);
	}

	// disposes in reverse order of registration, then forgets them
	public void disposeAll(){
		Disposable[] all;
		synchronized(this){
			all = list.toArray(new Disposable[0]);
			list.clear();
		}
		for(int i = all.length - 1; i >= 0; i--)
			all[i].dispose();
	}
}
