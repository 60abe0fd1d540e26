/*
 * Builds the text-appearance preferences page: font family and size, a predefined colour schema,
 * default foreground and background, and a syntax highlighting customizer with a live preview.
 * Every widget change is pushed into the customizer's preview, and the font and colour widgets are
 * registered with addControl under keys such as "font-family" and "foreground". Syntax styles live
 * in a StyleContext whose per-style change listener writes them to the "syntax" child of the
 * edited preferences. Choosing a schema copies a bundled preferences file into the edited node and
 * reloads styles and colours from it.
 */
package solvitix.customize;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.FileFormatException;
import torn.util.TextUtils;

public class TextPreferencesEditor extends AbstractPreferencesNodeEditor
	{
	/**
	 * Selects both the style-name list and the tokenizer passed to the customizer.
	 */
	private final boolean jPalio;
	
	private StyleContext previewStyleContext;
	private SyntaxHighlightingCustomizer customizer;
	private JPanel pane;

	
	/**
	 * Style names shown in the customizer when jPalio is false; the jpalio list below drops the
	 * script entries and adds "PalioComment".
	 */
	private static final String palio_styleNames[] = { 
		"NormalText","ObjectReference","ObjectReferenceCode","Parameter","PalioFunction","Comment",
		"TagMarker","TagName","AttributeName","AttributeEquals","AttributeValue","Entity","CharacterReference",
		"Selector","PropertyName","PropertyValue",
		"Script","ScriptComment","ScriptMarker","Keyword","Keyword2","Operator","Literal"
		};

	private static final String jpalio_styleNames[] = { 
		"NormalText","ObjectReference","ObjectReferenceCode","Parameter","PalioFunction","PalioComment","Comment",
		"TagMarker","TagName","AttributeName","AttributeEquals","AttributeValue","Entity","CharacterReference",
		"Selector","PropertyName","PropertyValue",
		};
	
	
	public TextPreferencesEditor(final boolean jPalio)
		{
		this.jPalio = jPalio;
		final String styleNames[] = jPalio?jpalio_styleNames:palio_styleNames;

		// Shared by the customizer preview and the import and export of the "syntax" preferences
		// node, so editing a style in the preview edits what gets saved.
		previewStyleContext = SyntaxHighlightingFeature.createStyleContext();
		
		ChangeListener styleContextChangeHandler = new ChangeListener()
			{
			public void stateChanged(ChangeEvent e)
				{
				// The null check makes this handler a no-op until startEditing has supplied
				// preferences, and also while loadSyntaxPreferences is importing.
				if (preferences!=null)
					SyntaxHighlightingFeature.exportPreferences(preferences.node("syntax"),previewStyleContext);
				}
			};
		for (int i=0; i<styleNames.length; i++)
			{
			String styleName = styleNames[i];
			Style style = previewStyleContext.getStyle(styleName);
			// Names the style context does not define are skipped, so they get no listener and are
			// never exported on change.
			if (style!=null)
				style.addChangeListener(styleContextChangeHandler);
			}
		
		
		customizer = new SyntaxHighlightingCustomizer(previewStyleContext,SyntaxHighlightingFeature.getPalioTokenizer(jPalio,true));
        String previewText = Utils.getFileContentAsString(this.getClass().getResource("/solvitix/customize/syntax-preview.txt"));
		customizer.setPreviewText(previewText);
		customizer.setPreviewVisibleRowCount(6);
		customizer.setStyleNames(styleNames);

		pane = GUIUtils.createVerticalPanel();
		pane.add(createFontChooser());
		pane.add(createSchemaChooser());
		pane.add(createDefaultColorCustomizer());
		pane.add(customizer);
		}
	

	
	public Component getPane()
		{
		return pane;
		}
	
	

	
	private ColorField foregroundChoice = new ColorField();
	private ColorField backgroundChoice = new ColorField();
	private JComboBox fontFamilyChooser;
	private NumericComboBox fontSizeChooser;
	
	/**
	 * Set by startEditing; read by the style change handler, loadSyntaxPreferences and
	 * Schema.load.
	 */
	private Preferences preferences;
	
	
	private Component createDefaultColorCustomizer()
		{
		// The layout reports an unbounded maximum width but only its preferred height, so the
		// vertical page stretches this group sideways without growing it taller.
		JPanel colorPane = new JPanel(new GridBagLayout() 
			{
			// to occupy all available space :
			public Dimension maximumLayoutSize(Container target) 
				{
				Dimension size = preferredLayoutSize (target);
				return new Dimension(Integer.MAX_VALUE,size.height);
				}
			});
			
		colorPane.setBorder(new TitledBorder
			(
			BorderFactory.createEtchedBorder(),
			Language.getText("prefs.gui.editor.text.defaultColors")
			));
		GridBagConstraints bag = new GridBagConstraints();
		bag.gridwidth=1;
		bag.gridheight=1;
		bag.weighty=-1;
		bag.insets = new Insets(2,6,2,6);
		bag.fill = GridBagConstraints.VERTICAL;
		
		JLabel foregroundLabel = new JLabel(Language.getText("prefs.gui.editor.text.foreground"));
		foregroundLabel.setForeground(Color.black);
		
		bag.gridx=0;
		bag.gridy=0;
		bag.anchor=GridBagConstraints.WEST;
		bag.weightx=-1;		
		colorPane.add(foregroundLabel,bag);
		foregroundChoice.setMaximumSize(foregroundChoice.getPreferredSize());
		foregroundChoice.setNullColorEnabled(false);
		bag.gridx=1;
		bag.gridy=0;
		bag.anchor=GridBagConstraints.EAST;
		bag.weightx=1;
		colorPane.add(foregroundChoice,bag);
		foregroundChoice.addChangeListener
			(
			new ChangeListener() 
				{
				public void stateChanged(ChangeEvent e)
					{
					customizer.setPreviewForeground(foregroundChoice.getValue());
					}
				}
			);
		JLabel backgroundLabel = new JLabel(Language.getText("prefs.gui.editor.text.background"));
		backgroundLabel.setForeground(Color.black);
		bag.gridx=0;
		bag.gridy=1;
		bag.anchor=GridBagConstraints.WEST;
		bag.weightx=-1;
		colorPane.add(backgroundLabel,bag);
		backgroundChoice.setNullColorEnabled(false);
		bag.gridx=1;
		bag.gridy=1;
		bag.anchor=GridBagConstraints.EAST;
		bag.weightx=1;
		colorPane.add(backgroundChoice,bag);
		backgroundChoice.setMaximumSize(foregroundChoice.getPreferredSize());
		backgroundChoice.addChangeListener
			(
			new ChangeListener() 
				{
				public void stateChanged(ChangeEvent e)
					{
					customizer.setPreviewBackground(backgroundChoice.getValue());
					}
				}
			);
		
		// Runs after the listeners are attached; with the customizer's own preview colours as the
		// values, the fields start in step with the preview.
		foregroundChoice.setValue(customizer.getPreviewForeground());
		backgroundChoice.setValue(customizer.getPreviewBackground());
		
		addControl("foreground",AbstractControlAdapters.asAbstractControl(foregroundChoice));
		addControl("background",AbstractControlAdapters.asAbstractControl(backgroundChoice));
		
		return colorPane;
		}

	
	private Integer[] getFontSizeList()
		{
        return new Integer[] {8,9,10,11,12,13,15,17,20,24,30,36};
		}
	
	
	/**
	 * Returns the sorted list of font family names, capitalised, as they are returned by getAllFonts().
	 */
	private String[] getFontFamilyList()
		{
		// A set, because getAllFonts returns every face, such as bold and italic, so one family
		// appears many times; the set keeps one name per family before sorting.
		HashSet/*<String>*/ fontFamilies = new HashSet();

		Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		for (int i=0; i<fonts.length; i++)
			{
			Font font = fonts[i];
			fontFamilies.add(TextUtils.capitalize(font.getFamily()));
			}
		
        String[] list = (String[]) fontFamilies.toArray(new String[fontFamilies.size()]);
        Arrays.sort(list);
        return list;
		}
	
	
	private Component createFontChooser()
		{
		fontFamilyChooser = new JComboBox(DataModels.createComboBoxModel(getFontFamilyList()));
		fontFamilyChooser.setMaximumRowCount(30);
		fontFamilyChooser.addActionListener
			(
			new ActionListener() 
				{
				public void actionPerformed(ActionEvent e)
					{
					customizer.setPreviewFontFamily((String) fontFamilyChooser.getSelectedItem());
					}
				}
			);
		addControl("font-family",AbstractControlAdapters.asAbstractControl(fontFamilyChooser));
		
		fontSizeChooser = new NumericComboBox(DataModels.createComboBoxModel(getFontSizeList()));
		fontSizeChooser.setMaximumRowCount(20);
		fontSizeChooser.addActionListener
			(
			new ActionListener() 
				{
				public void actionPerformed(ActionEvent e)
					{
					customizer.setPreviewFontSize(fontSizeChooser.getValue());
					}
				}
			);
		addControl("font-size",AbstractControlAdapters.asAbstractControl(fontSizeChooser));
		
		JLabel fontFamilyLabel = new JLabel(Language.getText("prefs.gui.editor.text.font"));
		fontFamilyLabel.setForeground(Color.black);
		JLabel fontSizeLabel = new JLabel(Language.getText("prefs.gui.editor.text.font-size"));
		fontSizeLabel.setForeground(Color.black);
		
		JPanel fontPane = GUIUtils.createHorizontalPanel();
		fontPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),Language.getText("prefs.gui.editor.text.font-family")));
		fontPane.add(Box.createRigidArea(new Dimension(6,0)));
		fontPane.add(fontFamilyLabel);
		fontPane.add(Box.createRigidArea(new Dimension(6,0)));
		fontPane.add(fontFamilyChooser);
		fontPane.add(Box.createRigidArea(new Dimension(10,0)));
		fontPane.add(fontSizeLabel);
		fontPane.add(Box.createRigidArea(new Dimension(6,0)));
		fontPane.add(fontSizeChooser);
		fontPane.add(Box.createRigidArea(new Dimension(6,0)));
		
		// Done after the listener is attached, so the preview gets this family at once. A
		// JComboBox that is not editable leaves its selection unchanged when the item is not in
		// the list.
		fontFamilyChooser.setSelectedItem("Monospaced");
		
		return fontPane;
		}
	
	
	
	public void cancelEditing()
		{
		super.cancelEditing();
		// After the base class resets its controls, styles are re-imported from the stored
		// "syntax" node so the preview drops unsaved style edits.
		loadSyntaxPreferences();
		}

	public void startEditing(Preferences preferences)
		{
		super.startEditing(preferences);
		// Stored after the base call and before the import, so the import below reads the new
		// node.
		this.preferences = preferences;
		loadSyntaxPreferences();
		}
	
	
	private void loadSyntaxPreferences()
		{
		if (preferences!=null)
			{
			Preferences preferences = this.preferences;
			// Clearing the field while importing keeps the style change handler from writing each
			// imported style straight back into the same node; the field is restored afterwards.
			this.preferences=null;
			SyntaxHighlightingFeature.importPreferences(preferences.node("syntax"),previewStyleContext);
			this.preferences = preferences;
			}
		}
	
	
	
	
	
	/**
	 * One entry of the schema combo box; toString supplies the shown name.
	 */
	class Schema
		{
		final String schemaName;
		final String fileName;
		
		public Schema(String schemaName, String fileName)
			{
			// Trimming lets schema.conf lines carry spaces around '='.
			this.schemaName=schemaName.trim();
			this.fileName=fileName.trim();
			}
		
		public void load()
			{
			try
				{
				// Needs startEditing to have set preferences; any failure here, including one from
				// a missing or malformed file, is only printed and leaves the page as it was.
				preferences.putTree(loadSchema(fileName));
				loadSyntaxPreferences();
				
				// Colours are copied from the updated preferences so the two colour fields, and
				// through their listeners the preview, match the schema.
				foregroundChoice.setValue((Color) preferences.get("foreground"));
				backgroundChoice.setValue((Color) preferences.get("background"));
				}
			catch (Exception ex) { ex.printStackTrace(); }
			}
		
		public String toString()
			{
			return schemaName;
			}
		}
	
	
	public Object[] loadSchemas() throws IOException
		{
		// read list : <name>=<file>
		ArrayList list = new ArrayList(10);
		URL url = this.getClass().getResource("/solvitix/customize/schema/schema.conf");
        if (url == null)
        	throw new FileNotFoundException();
		LineNumberReader in = new LineNumberReader(new InputStreamReader(url.openStream(),"ISO-8859-2"));
		String line;
		while ((line=in.readLine())!=null)
			{
			// Splits at the first '=' only; "Dark=dark.conf" gives name "Dark" and file
			// "dark.conf", and a line without '=' is skipped.
			int pos = line.indexOf('=');
			if (pos==-1) continue;
			Schema schema = new Schema(line.substring(0,pos),line.substring(pos+1,line.length()));
			
			list.add(schema);
			}
		return list.toArray();
		}
	
	private Component createSchemaChooser()
		{
		ComboBoxModel model;
		try
			{
			model = DataModels.createComboBoxModel(loadSchemas());
			}
		catch (IOException ex)
			{
			// A missing or unreadable schema.conf leaves an empty chooser instead of failing the
			// page.
			model = GUIUtils.emptyComboBoxModel;
			}
		final JComboBox combo = new JComboBox(model);
		
		combo.addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					Schema schema = (Schema) combo.getSelectedItem();
					// Every selection, including choosing the same entry again, reloads that
					// schema into the edited preferences.
					if (schema!=null)
						schema.load();
					}
				}
			);

		JPanel schemaPane = GUIUtils.createHorizontalPanel();
		schemaPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),Language.getText("prefs.gui.editor.text.schema-choose")));
		JLabel label = new JLabel(Language.getText("prefs.gui.editor.text.schema"));
		label.setForeground(Color.black);
		schemaPane.add(Box.createHorizontalStrut(6));
		schemaPane.add(label);
		schemaPane.add(Box.createHorizontalStrut(12));
		schemaPane.add(combo);
		
		return schemaPane;
		}
	
	
	
	
	
	
	
	private static Preferences loadSchema(String fileName) throws FileFormatException, IOException
		{
		// Creates a preferences tree from the metadata of the "/gui/editor/text-appeareance" node,
		// so the schema file is read against that node's layout rather than into the global node
		// itself.
		Preferences preferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance").getMetaData().createPreferences();
		URL url = TextPreferencesEditor.class.getResource("/solvitix/customize/schema/"+fileName);
        if (url == null)
        	throw new FileNotFoundException();
		// The whole resource stream is read into this tree; the caller then merges it into the
		// edited preferences with putTree.
		PreferencesExchanger.getGlobalInstance().loadPreferences(preferences,url.openStream());
		
		return preferences;
		}

	
	}
