// Stand-in for the maker's library class, written from its callers here.
package palio.application.log;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import palio.application.gui.CommonFrame;
import palio.application.util.CommonsLanguage;

// The log window: a table of the collected records and the details of the selected one.
// Its handler takes the records of the "solvitix" and "palio" loggers; SEVERE and WARNING bring the window up.
public class LogFrame extends CommonFrame {
	private static final Logger[] sources = { Logger.getLogger("solvitix"), Logger.getLogger("palio") };
	private static LogFrame instance;

	public static synchronized LogFrame getInstance() {
		if (instance == null) instance = new LogFrame();
		return instance;
	}

	public static void showLogFrame() {
		SwingUtilities.invokeLater(() -> {
			LogFrame f = getInstance();
			if (!f.isVisible()) {
				SwingUtilities.updateComponentTreeUI(f);
				f.setVisible(true);
			}
			f.toFront();
		});
	}

	private final List<LogRecord> records = new ArrayList<>();
	private final SimpleFormatter formatter = new SimpleFormatter();
	private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
	private final String[] columns = { "Time", "Level", "Logger", "Message" };
	private final AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() { return records.size(); }
		public int getColumnCount() { return columns.length; }
		public String getColumnName(int c) { return columns[c]; }
		public Object getValueAt(int row, int c) {
			LogRecord r = records.get(row);
			switch (c) {
				case 0: return time.format(new Date(r.getMillis()));
				case 1: return r.getLevel().getLocalizedName();
				case 2: return r.getLoggerName();
				default: return formatter.formatMessage(r) + (r.getThrown() == null ? "" : ": " + r.getThrown());
			}
		}
	};
	private final JTable table = new JTable(model);
	private final JTextArea details = new JTextArea(10, 60);

	private final Handler handler = new Handler() {
		private final Set<LogRecord> seen = Collections.newSetFromMap(new WeakHashMap<>());
		public void publish(LogRecord r) {
			if (!isLoggable(r)) return;
			synchronized (seen) { if (!seen.add(r)) return; } // the handler may sit on a logger and its parent
			SwingUtilities.invokeLater(() -> add(r));
		}
		public void flush() { }
		public void close() { }
	};

	private LogFrame() {
		super(CommonsLanguage.getText("log-history.title"));
		handler.setLevel(Level.ALL);
		for (Logger l : sources) l.addHandler(handler);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> showDetails(table.getSelectedRow()));
		details.setEditable(false);
		JButton clear = new JButton(CommonsLanguage.getText("log.clear")), close = new JButton("Close");
		clear.addActionListener(e -> { records.clear(); model.fireTableDataChanged(); details.setText(""); });
		close.addActionListener(e -> close());
		JPanel buttons = new JPanel();
		buttons.add(clear);
		buttons.add(close);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(details));
		split.setResizeWeight(0.6);
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(split, BorderLayout.CENTER);
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
		setSize(760, 480);
	}

	public Handler getLogHandler() { return handler; }

	private void add(LogRecord r) {
		records.add(r);
		int row = records.size() - 1;
		model.fireTableRowsInserted(row, row);
		if (r.getLevel().intValue() >= Level.WARNING.intValue()) {
			table.getSelectionModel().setSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
			showLogFrame();
		}
	}

	// Message, level, logger, time, the parameters the message does not show (e.g. reports) and the stack trace
	private void showDetails(int row) {
		if (row < 0 || row >= records.size()) { details.setText(""); return; }
		LogRecord r = records.get(row);
		StringBuilder b = new StringBuilder(formatter.formatMessage(r)).append("\n\n")
			.append(r.getLevel().getLocalizedName()).append("  ").append(r.getLoggerName()).append("  ").append(new Date(r.getMillis())).append('\n');
		if (r.getParameters() != null && (r.getMessage() == null || !r.getMessage().contains("{")))
			for (Object p : r.getParameters()) b.append('\n').append(p);
		if (r.getThrown() != null) {
			StringWriter w = new StringWriter();
			r.getThrown().printStackTrace(new PrintWriter(w));
			b.append('\n').append(w);
		}
		details.setText(b.toString());
		details.setCaretPosition(0);
	}
}
