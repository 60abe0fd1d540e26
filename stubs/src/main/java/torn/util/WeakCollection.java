// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

// Holds its elements weakly in the backing collection; cleared ones are purged.
public class WeakCollection extends AbstractCollection{
	private final Collection<WeakReference> backing;

	public WeakCollection(Collection backing){
		this.backing = backing;
	}

	public boolean add(Object o){
		return backing.add(new WeakReference(o));
	}

	public boolean remove(Object o){
		for(Iterator<WeakReference> i = backing.iterator(); i.hasNext();){
			Object e = i.next().get();
			if(e == null)
				i.remove();
			else if(e.equals(o)){
				i.remove();
				return true;
			}
		}
		return false;
	}

	public Iterator iterator(){
		ArrayList live = new ArrayList(backing.size());
		for(Iterator<WeakReference> i = backing.iterator(); i.hasNext();){
			Object e = i.next().get();
			if(e == null)
				i.remove();
			else
				live.add(e);
		}
		return live.iterator();
	}

	public int size(){
		int n = 0;
		for(Iterator i = iterator(); i.hasNext(); i.next())
			n++;
		return n;
	}
}
