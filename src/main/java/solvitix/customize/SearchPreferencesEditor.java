/*
 * Builds the preferences page for highlighting matching text in search: a checkbox that turns
 * highlighting on or off and a colour field that picks the highlight colour. The constructor puts
 * one titled group into a vertical panel, and getPane hands that panel to the caller. The two
 * widgets are registered through addControl under "highlight-matching-text-enabled" and
 * "highlight-matching-text-color", so the base editor can read and write their values.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class SearchPreferencesEditor extends AbstractPreferencesNodeEditor
	{
	/**
	 * Outer vertical container that holds each titled group; this is the field getPane returns,
	 * not the local panel of the same name in createHighlightMatchingTextChooser.
	 */
	private final JPanel pane = GUIUtils.createVerticalPanel();
	
	
	
	public SearchPreferencesEditor()
		{
		pane.add(createHighlightMatchingTextChooser());
		}
	
	
	
	
	

	private Component createHighlightMatchingTextChooser()
		{
		JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.editor.search.highlight-matching-text-enabled"));
		ColorField colorChoice = new ColorField();
		// Each widget is adapted to an AbstractControl and paired with the key string it edits.
		addControl("highlight-matching-text-enabled",AbstractControlAdapters.asAbstractControl(enabledChoice));
		addControl("highlight-matching-text-color",AbstractControlAdapters.asAbstractControl(colorChoice));
		
		Box topPane = Box.createHorizontalBox();
		topPane.add(enabledChoice);
		topPane.add(Box.createHorizontalStrut(20));
		topPane.add(new JLabel(Language.getText("prefs.gui.editor.search.highlight-matching-text-color")+" "));
		topPane.add(colorChoice);
		
		// Left-aligned FlowLayout keeps the checkbox row at its preferred width instead of
		// stretching it across the group.
		JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
		pane.add(topPane);
		
		setTitle(pane,Language.getText("prefs.gui.editor.search.highlight-matching-text"));
		
		return pane;
		}
	
	
	
	public Component getPane()
		{
		return pane;
		}
	

	private static void setTitle(JComponent pane,String title)
		{
		pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),title));
		}

	}
