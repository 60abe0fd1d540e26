// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import palio.application.util.CommonsLanguage;

import torn.omea.gui.selectors.Selector;

// The selector's pane with OK and Cancel; OK or a double click selects the selected item
public class GenericSelectionFrame extends SelectionFrame {
	private final Selector selector;

	public GenericSelectionFrame(Selector selector, String title) {
		super(title);
		this.selector = selector;
		setCloseOnOk(true);
		JButton ok = new JButton(CommonsLanguage.getText("generics.ok")), cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		ok.addActionListener(e -> ok());
		cancel.addActionListener(e -> close());
		selector.getControl().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) ok(); }
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		JPanel pane = Swing.borderVertical(4, null, selector.getPane(), buttons);
		pane.setBorder(Borders.empty4Pixels);
		setContentPane(pane);
		getRootPane().setDefaultButton(ok);
		pack();
		setSize(Math.max(getWidth(), 320), Math.max(getHeight(), 420));
	}

	private void ok() {
		select(selector.getSelectedItem());
	}
}
