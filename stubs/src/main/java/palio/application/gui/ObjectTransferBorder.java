// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import palio.application.util.CommonsLanguage;

import torn.omea.gui.models.ObjectTransferModel;

// Wraps a view; a status line under it tells while the model loads, or its last loading error
public class ObjectTransferBorder extends JPanel {
	private final JLabel status = new JLabel();
	private final ObjectTransferModel transfers;

	public ObjectTransferBorder(Component inner, ObjectTransferModel transfers) {
		super(new BorderLayout());
		this.transfers = transfers;
		add(inner, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		status.setBorder(Borders.empty2Pixels);
		transfers.addTransferListener(e -> update());
		update();
	}

	private void update() {
		Throwable error = transfers.getTransferError();
		if (transfers.isTransferring()) {
			status.setForeground(Color.darkGray);
			status.setText(CommonsLanguage.getText("generics.loading"));
		} else if (error != null) {
			status.setForeground(Color.red);
			status.setText(CommonsLanguage.getText("generics.error") + ": " + (error.getMessage() != null ? error.getMessage() : error));
		}
		status.setVisible(transfers.isTransferring() || error != null);
		revalidate();
	}
}
