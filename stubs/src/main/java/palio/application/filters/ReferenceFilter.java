// Stand-in for the maker's library class, written from its callers here.
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.selectors.Selector;

// Objects whose reference points to one of the objects selected in the selector (when the box is on)
public class ReferenceFilter extends AbstractFilter {
	private final OmeaPool pool;
	private final String reference, title;
	private final Selector selector;
	private final JCheckBox only;
	private final JPanel pane = new JPanel(new BorderLayout(4, 4));

	public ReferenceFilter(OmeaPool pool, String reference, String title, String checkLabel, Selector selector) {
		this.pool = pool;
		this.reference = reference;
		this.title = title;
		this.selector = selector;
		only = new JCheckBox(checkLabel);
		pane.add(only, BorderLayout.NORTH);
		pane.add(selector.getPane(), BorderLayout.CENTER);
		only.addActionListener(e -> fireChangeEvent(new ChangeEvent(this)));
		selector.addObjectSelectionListener((previous, next) -> changed());
		if (selector.getControl() instanceof JList)
			((JList) selector.getControl()).addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) changed(); });
	}

	private void changed() {
		if (only.isSelected()) fireChangeEvent(new ChangeEvent(this));
	}

	public OmeaPool getPool() { return pool; }
	public String getTitle() { return title; }
	public Component getPane() { return pane; }

	public void clear() {
		only.setSelected(false);
	}

	// The OR of the reference tests over the selected objects; no selection matches nothing
	public Query getQuery() {
		if (!only.isSelected()) return Queries.all(pool);
		Query q = null;
		for (Object id : selector.getSelectedItems()) {
			if (!(id instanceof OmeaObjectId)) continue;
			Query one = Queries.refAccess(pool, reference, (OmeaObjectId) id);
			q = q == null ? one : Queries.or(q, one);
		}
		return q != null ? q : Queries.none(pool);
	}
}
