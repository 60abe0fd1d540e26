/*
 * Global preferences window. A tabbed editor over the global preference root asks the factory for
 * a page for each node; the factory recognizes the node by identity against known paths and
 * returns a dedicated editor, a FieldsPage form, or null for any other node. The constructor also
 * wires closing: action events from the editor dispose the window, and Escape first cancels
 * pending changes and closes only when none are left.
 */
package solvitix.modules;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import solvitix.customize.EditorBehaviorPreferencesEditor;
import solvitix.customize.FacilitiesPreferencesEditor;
import solvitix.customize.FeaturesPreferencesEditor;
import solvitix.customize.MiscPreferencesEditor;
import solvitix.customize.SearchPreferencesEditor;
import solvitix.customize.TextPreferencesEditor;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;

import torn.gui.AbstractControl;
import torn.gui.AbstractControlAdapters;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TabBasedPreferencesEditor;
import torn.util.GenericActionListener;
import torn.util.NumberRange;

/**
 * Okno preferencji globalnych (przycisk Preferences okna glownego): wyglad, udogodnienia,
 * edytor, dokumentacja funkcji i czasy oczekiwania. OK zapisuje zmiany w preferencjach, Cancel je porzuca.
 */
public
class PreferencesEditor extends CommonFrame
{
	/**
	 * Keys under /timeouts, each shown as an integer field labelled from "prefs.timeouts.<key>".
	 */
	private static final String[] TIMEOUTS = { "waiting-for-free-call", "authorization", "default", "listen-no-message", "listen-recall" };

	private final Preferences root = Preferences.getGlobalInstance();

	public
	PreferencesEditor()
	{
		super( Language.getText("prefs.module-title") );

		final TabBasedPreferencesEditor editor = new TabBasedPreferencesEditor( root, new PreferencesNodeEditorFactory()
		{
			public PreferencesNodeEditor createEditor( NodeDescription node )
			{
				if( is( node, "/gui/general" ) )
				{
					// The combo offers the display names of the installed look-and-feels, and the
					// chosen name is stored under "look-and-feel".
					String[] names = new String[ UIManager.getInstalledLookAndFeels().length ];
					for( int i = 0; i < names.length; i++ )
						names[i] = UIManager.getInstalledLookAndFeels()[i].getName();
					JComboBox choice = new JComboBox( names );
					return new FieldsPage( "gui.general" ).field( "look-and-feel", choice, AbstractControlAdapters.asAbstractControl( choice ) );
				}
				if( is( node, "/gui/facilities" ) )
					return new FacilitiesPreferencesEditor();
				if( is( node, "/gui/editor/text-appeareance" ) )
					return new TextPreferencesEditor( true );
				if( is( node, "/gui/editor/misc" ) )
					return new MiscPreferencesEditor();
				if( is( node, "/gui/editor/features" ) )
					return new FeaturesPreferencesEditor();
				if( is( node, "/gui/editor/search" ) )
					return new SearchPreferencesEditor();
				if( is( node, "/gui/editor/behavior" ) )
					return new EditorBehaviorPreferencesEditor();
				if( is( node, "/javadoc" ) )
				{
					JTextField base = new JTextField( 30 );
					return new FieldsPage( "javadoc" ).field( "javadoc-base", base, AbstractControlAdapters.asAbstractControl( base ) );
				}
				if( is( node, "/timeouts" ) )
				{
					FieldsPage page = new FieldsPage( "timeouts" );
					for( int i = 0; i < TIMEOUTS.length; i++ )
					{
						NumericField field = new NumericField( Integer.class, 8 );
						// Accepted values run from 1 to Integer.MAX_VALUE, so zero and negative
						// numbers fall outside the range.
						field.setRange( new NumberRange( new Integer(1), new Integer(Integer.MAX_VALUE) ) );
						page.field( TIMEOUTS[i], field, AbstractControlAdapters.asAbstractControl( field ) );
					}
					return page;
				}
				// Nodes that match none of the paths get no page from this factory.
				return null;
			}
		});
		// Any action event from the editor disposes this window.
		editor.addActionListener( new GenericActionListener( this, "dispose" ) );

		// Esc as in the editor customization dialog: first drops the changes, then closes
		getRootPane().registerKeyboardAction( new AbstractAction()
		{
			public void actionPerformed( ActionEvent e )
			{
				// With unsaved changes Escape only cancels them, and a second Escape then closes
				// the window.
				if( editor.getScratchpad().getModificationState() )
					editor.cancel();
				else
					dispose();
			}
		}, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
		JButton defaultButton = editor.getDefaultButton();
		if( defaultButton != null )
			getRootPane().setDefaultButton( defaultButton );

		setContentPane( editor );
		pack();
		GUIUtils.centerOnScreen( this );
		setVisible( true );
	}

	private boolean
	is( NodeDescription node, String path )
	{
		// Compares the metadata object by identity rather than the path text, so a match requires
		// the root to return the same description instance for a node.
		return root.node( path ).getMetaData() == node;
	}

	/**
	 * Strona z polami opisanymi tekstami "prefs.<wezel>.<klucz>".
	 */
	static
	class FieldsPage extends AbstractPreferencesNodeEditor
	{
		private final JPanel fields = new JPanel( new GridBagLayout() );
		private final JPanel pane = new JPanel( new BorderLayout() );
		private final String prefix;

		FieldsPage( String node )
		{
			// The prefix yields label keys such as "prefs.javadoc.javadoc-base".
			prefix = "prefs." + node + ".";
			fields.setBorder( Borders.empty4Pixels );
			pane.add( fields, BorderLayout.NORTH );
		}

		FieldsPage
		field( String key, JComponent component, AbstractControl control )
		{
			// The control is registered under the preference key, so the base editor loads and
			// stores its value; the label takes the first grid cell.
			addControl( key, control );
			GridBagConstraints bag = new GridBagConstraints();
			bag.anchor = GridBagConstraints.WEST;
			bag.insets = new Insets( 2, 6, 2, 6 );
			fields.add( new JLabel( Language.getText( prefix + key ) ), bag );
			// REMAINDER ends the row with the component, so the next field starts on a new row,
			// and weightx lets the component take the spare width.
			bag.gridwidth = GridBagConstraints.REMAINDER;
			bag.weightx = 1;
			fields.add( component, bag );
			return this;
		}

		public Component
		getPane()
		{
			return pane;
		}
	}
}
