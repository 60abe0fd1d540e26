/*
 * Shows or hides a line-number pane in slot 0 of a gutter, following the "line-numbering-enabled"
 * preference, and offers check-box menu items bound to that same preference. A local Installer
 * listener runs once with a null event at construction and is then registered on the preference
 * node. It swaps the pane and a filler component in and out of the gutter and re-lays out the
 * gutter's parent. Menu items keep their updaters in a weak collection, which the installer
 * notifies after each enable check so that their check marks follow the preference.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.util.MenuCapable;

import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

public class LineNumberingFeature implements MenuCapable {

    private final Preferences preferencesNode;

    /**
     * Holds the updaters of menu items built by createMenuElement; updateEnabled calls each of
     * them with a null event.
     */
    private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());

    public LineNumberingFeature(final JTextComponent textComponent,
                                final Gutter gutter,
                                final Preferences preferencesNode,
                                final Disposables disposables) {

        this.preferencesNode = preferencesNode;

        // Starts with enabled false, so a first call that finds the preference true installs the
        // pane; the pane itself is created lazily on its first enable.
        class Installer implements PreferenceChangeListener {

            LineNumberPane lineNumberPane = null;

            Component filler;

            boolean enabled = false;


            public void preferenceChange(PreferenceChangeEvent e) {
                // A null event (the constructor's initial call) counts as an enable change, so the
                // pane or filler is placed on the first run. The colour is read when the pane is
                // created, and after that only changes to the colour key update it.
                if (e == null || "line-numbering-enabled".equals(e.getKey())) {
                    updateEnabled();
                } else if ("line-numbering-color".equals(e.getKey())) {
                    updateColor();
                }
            }


            void updateColor() {

                if (lineNumberPane != null)
                    lineNumberPane.setForeground((Color) preferencesNode.get("line-numbering-color"));
            }


            void updateEnabled() {

                boolean newEnabled = preferencesNode.getBoolean("line-numbering-enabled", false);
                // The gutter is touched only when the state really flips, so repeated events
                // carrying the same value do nothing here.
                if (newEnabled != enabled) {
                    enabled = newEnabled;

                    if (enabled) {
                        if (lineNumberPane == null)
                            createLineNumberPane();

                        // The text component is reattached on every show because hiding detaches
                        // it with setTextComponent(null).
                        lineNumberPane.setTextComponent(textComponent);
                        // The filler is removed before the pane goes in at index 0, so the slot
                        // holds a single component; the filler object is kept for reuse on the
                        // next hide.
                        if (filler != null)
                            gutter.remove(filler);
                        gutter.add(lineNumberPane, 0);

                    } else {
                        // This branch runs only on a true-to-false flip, so the pane was created
                        // by an earlier enable and is not null.
                        lineNumberPane.setTextComponent(null);
                        gutter.remove(lineNumberPane);
                        if (filler == null)
                            filler = Utils.createFiller();
                        gutter.add(filler, 0);
                    }

                    // The gutter's width changes here, so the parent is validated and repainted;
                    // with no parent yet, the gutter is only invalidated.
                    Component parent = gutter.getParent();
                    if (parent != null) {
                        parent.invalidate();
                        parent.validate();
                        parent.repaint();
                    } else {
                        gutter.invalidate();
                    }
                }

                // This covers a first run with the preference false: enabled stays false and the
                // block above is skipped. Later runs find the filler already set.
                if (!enabled && filler == null) {
                    // Line numbering is hidden, so keep a placeholder in its gutter slot:
                    filler = Utils.createFiller();
                    gutter.add(filler, 0);
                }

                // Let the menu items re-read the 'line-numbering-enabled' preference:
                Iterator i = preferencesListeners.iterator();
                while (i.hasNext()) ((PreferenceChangeListener) i.next()).preferenceChange(null);
            }


            void createLineNumberPane() {

                lineNumberPane = new LineNumberPane();
                lineNumberPane.setAlign(SwingConstants.RIGHT);

                Font font = UIManager.getFont("TextPane.font");
                // Makes the numbers 95% of the text pane font size, for example 12pt becomes
                // 11.4pt.
                font = font.deriveFont(Font.PLAIN, font.getSize() * .95f);
                lineNumberPane.setFont(font);

                lineNumberPane.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), .85));
                lineNumberPane.setForeground((Color) preferencesNode.get("line-numbering-color"));
            }

        }

        Installer installer = new Installer();
        // Applies the current preferences before listening, so the gutter slot is filled
        // immediately.
        installer.preferenceChange(null);

        preferencesNode.addPreferenceChangeListener(installer);
        // When a Disposables is given, the installer is detached from the node on disposal.
        if (disposables != null)
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, installer));
    }


    /**
     * Each call builds a new check box with a 10-pixel left inset and a fixed height of 20 pixels.
     * Its Updater writes the selection into the preference and reads it back when notified.
     */
    public JMenuItem createMenuElement() {

        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText("editor.line-numbering-enabled"));
        item.setBorder(new EmptyBorder(0, 10, 0, 0));
        item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));

        class Updater implements ChangeListener, PreferenceChangeListener {

            public void stateChanged(ChangeEvent e) {
                // ChangeEvents also arrive for arming and rollover, so this may store an unchanged
                // value; updateEnabled ignores values that have not changed.
                preferencesNode.put("line-numbering-enabled", item.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }


            public void preferenceChange(PreferenceChangeEvent e) {
                item.setSelected(preferencesNode.getBoolean("line-numbering-enabled", false));
            }
        }

        Updater updater = new Updater();
        updater.preferenceChange(null);
        item.addChangeListener(updater);
        // The updater is not registered on the preference node itself, so it is refreshed only by
        // the installer's loop in updateEnabled.
        preferencesListeners.add(updater);

        return item;
    }

}
