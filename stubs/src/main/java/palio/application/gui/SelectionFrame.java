// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import torn.delegate.SelectionDelegate;

// A frame that hands the chosen object to its selection delegate
public class SelectionFrame extends CommonFrame {
	private SelectionDelegate delegate;
	private boolean closeOnOk;

	public SelectionFrame(String title) {
		super(title);
	}

	public void setSelectionDelegate(SelectionDelegate delegate) { this.delegate = delegate; }
	public void setCloseOnOk(boolean closeOnOk) { this.closeOnOk = closeOnOk; }

	protected void select(Object o) {
		if (delegate != null) delegate.objectSelected(o);
		if (closeOnOk) close();
	}
}
