// Stand-in for the maker's library class, written from its callers here.
package torn.prefs.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import torn.prefs.NodeDescription;
import torn.prefs.Preferences;

// One tab per child node that the factory can edit (nested tabs for a node it leaves to its children), over a scratchpad copy; OK copies it back, Cancel reverts it.
public class TabBasedPreferencesEditor extends JPanel{
	private final Preferences node, scratchpad;
	private final ArrayList<PreferencesNodeEditor> editors = new ArrayList<>();
	private final CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<>();
	private final JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));

	public TabBasedPreferencesEditor(Preferences node, PreferencesNodeEditorFactory factory){
		super(new BorderLayout());
		this.node = node;
		scratchpad = node.getMetaData().createPreferences();
		scratchpad.putTree(node);
		scratchpad.setModificationState(false);

		add(tabs(node.getMetaData(), scratchpad, factory), BorderLayout.CENTER);

		JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		okButton.addActionListener(e -> ok());
		cancelButton.addActionListener(e -> cancel());
		JPanel buttons = new JPanel(new GridLayout(1, 2, 6, 0));
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		south.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		south.add(buttons);
		add(south, BorderLayout.SOUTH);
	}

	// a child without an editor of its own becomes a tab of its children's tabs (none: no tab)
	private JTabbedPane tabs(NodeDescription d, Preferences copy, PreferencesNodeEditorFactory factory){
		JTabbedPane tabs = new JTabbedPane();
		for(NodeDescription child : d.getChildren()){
			PreferencesNodeEditor editor = factory.createEditor(child);
			Component pane;
			if(editor != null){
				editor.startEditing(copy.node(child.getName()));
				editors.add(editor);
				pane = editor.getPane();
			}else if((pane = tabs(child, copy.node(child.getName()), factory)) == null)
				continue;
			tabs.addTab(child.getTitle(), pane);
		}
		return tabs.getTabCount() > 0 ? tabs : null;
	}

	public Preferences getScratchpad(){
		return scratchpad;
	}

	public JButton getDefaultButton(){
		return okButton;
	}

	public void addActionListener(ActionListener l){
		listeners.add(l);
	}

	private void ok(){
		node.putTree(scratchpad);
		scratchpad.setModificationState(false);
		fire("OK");
	}

	// reverts the scratchpad to the node's values and tells the tabs
	public void cancel(){
		revert(scratchpad, node);
		scratchpad.setModificationState(false);
		for(PreferencesNodeEditor editor : editors)
			editor.cancelEditing();
		fire("CANCEL");
	}

	private static void revert(Preferences copy, Preferences original){
		NodeDescription d = copy.getMetaData();
		for(String key : d.getKeys())
			copy.put(key, original.get(key));
		for(NodeDescription child : d.getChildren())
			revert(copy.node(child.getName()), original.node(child.getName()));
	}

	private void fire(String command){
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for(ActionListener l : listeners)
			l.actionPerformed(e);
	}
}
