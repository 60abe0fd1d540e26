// Stand-in for the maker's library class, written from its callers here.
package palio.application.filters;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import palio.application.util.CommonsLanguage;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

// Objects whose timestamp attribute lies between the dates typed in "from" and "to" (an empty bound is open).
// With an end attribute, "to" bounds that one instead.
public class TimestampFilter extends AbstractFilter {
	private final OmeaPool pool;
	private final String attribute, endAttribute, title;
	private final JTextField from = new JTextField(14), to = new JTextField(14);
	private final JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 2));

	public TimestampFilter(OmeaPool pool, String attribute, String endAttribute, String title) {
		this.pool = pool;
		this.attribute = attribute;
		this.endAttribute = endAttribute;
		this.title = title;
		String hint = "yyyy-MM-dd [HH:mm]";
		pane.add(new JLabel(CommonsLanguage.getText("generics.from") + ":"));
		pane.add(from);
		pane.add(new JLabel(CommonsLanguage.getText("generics.to") + ":"));
		pane.add(to);
		for (JTextField f : new JTextField[] { from, to }) {
			f.setToolTipText(hint);
			f.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { changed(); }
				public void removeUpdate(DocumentEvent e) { changed(); }
				public void changedUpdate(DocumentEvent e) { }
			});
		}
	}

	private void changed() {
		from.setForeground(parse(from.getText(), false) == null && !from.getText().trim().isEmpty() ? Color.red : null);
		to.setForeground(parse(to.getText(), true) == null && !to.getText().trim().isEmpty() ? Color.red : null);
		fireChangeEvent(new ChangeEvent(this));
	}

	// "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; a bare day as the upper bound means its end
	private static Timestamp parse(String text, boolean upper) {
		text = text.trim();
		for (String p : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			try {
				if (text.length() != p.length()) continue;
				long t = f.parse(text).getTime();
				return new Timestamp(upper && p.length() == 10 ? t + 86399999 : upper && p.length() == 16 ? t + 59999 : t);
			} catch (ParseException e) { }
		}
		return null;
	}

	public OmeaPool getPool() { return pool; }
	public String getTitle() { return title; }
	public Component getPane() { return pane; }

	public void clear() {
		from.setText("");
		to.setText("");
	}

	public Query getQuery() {
		Timestamp lo = parse(from.getText(), false), hi = parse(to.getText(), true);
		if (endAttribute == null) return lo == null && hi == null ? Queries.all(pool) : Queries.isBetween(OmeaFunctions.attribute(pool, attribute), lo, hi);
		Query q = Queries.isBetween(OmeaFunctions.attribute(pool, attribute), lo, null);
		return Queries.and(q, Queries.isBetween(OmeaFunctions.attribute(pool, endAttribute), null, hi));
	}
}
