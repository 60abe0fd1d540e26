// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

// ArrayList-backed list model.
public class CollectionListModel extends AbstractListModel{
	private final ArrayList items = new ArrayList();

	public void add(Object item){
		items.add(item);
		fireIntervalAdded(this, items.size() - 1, items.size() - 1);
	}

	public Object get(int index){
		return items.get(index);
	}

	public void clear(){
		int n = items.size();
		if(n == 0)
			return;
		items.clear();
		fireIntervalRemoved(this, 0, n - 1);
	}

	public int getSize(){
		return items.size();
	}

	public Object getElementAt(int index){
		return items.get(index);
	}
}
