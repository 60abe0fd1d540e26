/*
 * Builds the miscellaneous editor preferences page: tab settings, undo/redo, indentation engine,
 * selection colours and line-at-caret highlighting. Each is a titled group added to a vertical
 * panel in that order, and every control is bound to a preference key through addControl while its
 * group is built. The tab size combo is kept in a field because the undo/redo limit field copies
 * the combo's preferred and maximum sizes at layout time. createTabChooser must therefore run
 * before that field is sized, which the order in the constructor ensures.
 */
package solvitix.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.editor.features.IndentationFeature;
import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.NumberRange;

public class MiscPreferencesEditor extends AbstractPreferencesNodeEditor {
    private final JPanel pane = GUIUtils.createVerticalPanel();
    /**
     * Null until createTabChooser runs; the undo/redo size field reads its sizes.
     */
    private NumericComboBox tabSizeChooser;


    /****************************************/
    /* Construction                         */
    /****************************************/

    public MiscPreferencesEditor() {
        pane.add(createTabChooser());
        pane.add(createUndoRedoChooser());
        pane.add(createIndentEngineChooser());
        pane.add(createSelectionColorsChooser());
        pane.add(createLineAtCaretHighlighterChooser());
    }


    /**
     * Preset sizes offered in the drop-down. The combo is editable, so other values between 1 and
     * 100 can still be typed.
     */
    private Integer[] getTabSizeList() {
        return new Integer[] {1, 2, 4, 8};
    }


    /**
     * The drop-down shows up to 20 rows before scrolling, more than the four presets need. Typed
     * values are clamped to 1..100 by NumericComboBox; for example, typing 150 is rewritten as
     * 100.
     */
    private Component createTabChooser() {
        tabSizeChooser = new NumericComboBox(DataModels.createComboBoxModel(getTabSizeList()));
        tabSizeChooser.setMaximumRowCount(20);
        tabSizeChooser.setValidRange(1, 100);

        final JCheckBox replaceTabsWithSpacesChooser = new JCheckBox(Language.getText("prefs.gui.editor.misc.replace-tabs-with-spaces"));

        addControl("tab-size",                  AbstractControlAdapters.asAbstractControl(tabSizeChooser));
        addControl("replace-tabs-with-spaces",  AbstractControlAdapters.asAbstractControl(replaceTabsWithSpacesChooser));

        JLabel label = new JLabel(Language.getText("prefs.gui.editor.misc.tab-size"));
        label.setForeground(Color.black);


        // The label and the combo share the first row, separated by a 40-pixel right inset on the
        // label. The inset is reset before the combo is added so the combo gains no extra gap, and
        // the combo's REMAINDER width pushes the checkbox onto a row of its own.
        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints bag = new GridBagConstraints();
        bag.weightx   = -1;
        bag.fill      = GridBagConstraints.NONE;
        bag.anchor    = GridBagConstraints.NORTHWEST;
        bag.gridwidth = 1;
        bag.insets.right = 40;
        pane.add(label, bag);
        bag.insets.right = 0;
        bag.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(tabSizeChooser, bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(replaceTabsWithSpacesChooser, bag);


        JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);

        setTitle(pane2, Language.getText("prefs.gui.editor.misc.tab"));
        return pane2;
    }


    /****************************************/
    /* Editor Management                    */
    /****************************************/

    public Component getPane() {
        return pane;
    }


    /****************************************/
    /* Miscellaneous editor components      */
    /****************************************/

    private Component createUndoRedoChooser() {
        // Sized like the tab size chooser so both fields line up
        class UndoRedoSizeField extends NumericField {
            public UndoRedoSizeField(Class cls, int width) {
                super(cls, width);
            }

            /**
             * Delegates to the tab combo at every layout, so any change in the combo's size is
             * followed here. If tabSizeChooser were still null, this call would throw
             * NullPointerException.
             */
            public Dimension getPreferredSize() {
                return MiscPreferencesEditor.this.tabSizeChooser.getPreferredSize();
            }

            public Dimension getMaximumSize() {
                return MiscPreferencesEditor.this.tabSizeChooser.getMaximumSize();
            }
        }

        // Accepts Integer values limited to 0..999999. Whatever the width argument sets, the
        // overridden size methods use the tab combo's size instead.
        final UndoRedoSizeField undoRedoLimitChooser = new UndoRedoSizeField(Integer.class, 11);
        undoRedoLimitChooser.setRange(new NumberRange(new Integer(0), new Integer(999999)));
        final JCheckBox undoAfterSaveEnabledChooser = new JCheckBox(Language.getText("prefs.gui.editor.misc.undo-after-save-enabled"));

        addControl("undo-redo-limit",           AbstractControlAdapters.asAbstractControl(undoRedoLimitChooser));
        addControl("undo-after-save-enabled",   AbstractControlAdapters.asAbstractControl(undoAfterSaveEnabledChooser));

        JLabel label = new JLabel(Language.getText("prefs.gui.editor.misc.undo-redo-limit"));
        label.setForeground(Color.black);


        // Rigid 6-pixel gaps sit before and after the label, and trailing glue soaks up spare
        // width so the label and field stay at the left.
        Box topPane = Box.createHorizontalBox();
        topPane.add(Box.createRigidArea(new Dimension(6,0)));
        topPane.add(label);
        topPane.add(Box.createRigidArea(new Dimension(6,0)));
        topPane.add(undoRedoLimitChooser);
        topPane.add(Box.createHorizontalGlue());

        Box bottomPane = Box.createHorizontalBox();
        bottomPane.add(undoAfterSaveEnabledChooser);
        bottomPane.add(Box.createHorizontalGlue());


        // BoxLayout needs a reference to the panel itself, so the panel is created with a null
        // layout and given the Y-axis layout afterwards.
        JPanel pane = new LimitHeightPanel(null);
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

        pane.add(topPane);
        pane.add(bottomPane);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.undo-redo"));
        return pane;
    }


    private Component createIndentEngineChooser() {
        // The combo lists engine descriptions, while the adapter passed to addControl is also
        // given the engine names, and index 0 is selected as the starting choice.
        // setSelectedIndex(0) throws IllegalArgumentException if no engine is available.
        JComboBox indentEngineChoice = new JComboBox(DataModels.createComboBoxModel(IndentationFeature.getAvailableIndentEngineDescriptions()));

        addControl("indent-engine", AbstractControlAdapters.asAbstractControl(indentEngineChoice, IndentationFeature.getAvailableIndentEngineNames()));
        indentEngineChoice.setSelectedIndex(0);

        // BorderLayout gives the label its preferred width on the west and lets the combo take the
        // remaining width.
        JPanel pane = new LimitHeightPanel(new BorderLayout());
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.indent-engine") + "  "), BorderLayout.WEST);
        pane.add(indentEngineChoice, BorderLayout.CENTER);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.indent"));
        return pane;
    }


    private Component createSelectionColorsChooser() {
        ColorField backgroundChoice = new ColorField();
        ColorField foregroundChoice = new ColorField();

        addControl("selection-background", AbstractControlAdapters.asAbstractControl(backgroundChoice));
        addControl("selection-foreground", AbstractControlAdapters.asAbstractControl(foregroundChoice));


        // Builds two rows, each a label with a 40-pixel right inset followed by its colour field
        // set to REMAINDER. The inset is reset to 0 before each field so only the labels carry the
        // gap.
        JPanel             pane = new JPanel(new GridBagLayout());
        GridBagConstraints bag  = new GridBagConstraints();
        bag.anchor  = GridBagConstraints.WEST;
        bag.weightx = -1;
        bag.fill    = GridBagConstraints.NONE;
        bag.gridwidth = 1;
        bag.insets.right = 40;
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-background")), bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        bag.insets.right = 0;
        pane.add(backgroundChoice, bag);
        bag.gridwidth = 1;
        bag.insets.right = 40;
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-foreground")), bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        bag.insets.right = 0;
        pane.add(foregroundChoice, bag);

        JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);

        setTitle(pane2, Language.getText("prefs.gui.editor.misc.selection-colors"));
        return pane2;
    }


    private Component createLineAtCaretHighlighterChooser() {
        final JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-enabled"));
        final ColorField        colorChoice   = new ColorField();

        addControl("highlight-line-at-cursor-enabled",  AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("highlight-line-at-cursor-color",    AbstractControlAdapters.asAbstractControl(colorChoice));


        // The checkbox, a 20-pixel strut, the label and the colour field flow left to right in one
        // row. The colour field stays editable regardless of the checkbox state.
        JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane.add(enabledChoice);
        pane.add(Box.createHorizontalStrut(20));
        pane.add(new JLabel(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-color") + " "));
        pane.add(colorChoice);

        setTitle(pane, Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor"));
        return pane;
    }


    /*****************************************/
    /* Internal implementation               */
    /*****************************************/

    private static void setTitle(JComponent pane, String title) {
        // Sets an etched border with the localized group title.
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
