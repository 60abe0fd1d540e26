/*
 * Copies the "line-wrap-enabled" preference, with a caller-supplied default, into the text
 * component's "lineWrap" client property, and offers check-box menu items bound to that
 * preference. One listener registered for that key updates the property and then forwards the
 * event to the updaters of all menu items made so far. Each menu item writes its selection back
 * into the preference, so a toggle passes through the preference to both the component and the
 * other items.
 */
package solvitix.editor.features;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

public class LineWrapFeature implements MenuCapable {

    private final Preferences preferencesNode;

    private final boolean defaultValue;

    private final WeakCollection preferencesListeners = new WeakCollection(new ArrayList());


    public LineWrapFeature(final JTextComponent textComponent,
                           final Preferences preferencesNode,
                           final boolean defaultValue,
                           final Disposables disposables) {

        this.preferencesNode = preferencesNode;
        this.defaultValue = defaultValue;

        PreferenceChangeListener updater = new PreferenceChangeListener() {
            public void preferenceChange(PreferenceChangeEvent e) {
                // The value is boxed so it can be compared with the client property; the property
                // is written only when it differs, for example when it is still unset (null) on
                // the first run.
                Boolean lineWrapEnabled = preferencesNode.getBoolean("line-wrap-enabled", defaultValue) ? Boolean.TRUE : Boolean.FALSE;
                if (!lineWrapEnabled.equals(textComponent.getClientProperty("lineWrap"))) {
                    textComponent.putClientProperty("lineWrap", lineWrapEnabled);
                }

                Iterator i = preferencesListeners.iterator();
                while (i.hasNext()) ((PreferenceChangeListener) i.next()).preferenceChange(e);
            }
        };
        // Syncs the client property once before the listener is registered.
        updater.preferenceChange(null);

        preferencesNode.addPreferenceChangeListener("line-wrap-enabled", updater);
        if (disposables != null)
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "line-wrap-enabled", updater));
    }


    public JMenuItem createMenuElement() {

        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText("editor.line-wrap-enabled"));
        item.setBorder(new EmptyBorder(0, 10, 0, 0));
        item.setPreferredSize(new Dimension(item.getPreferredSize().width, 20));

        class Updater implements ChangeListener, PreferenceChangeListener {

            public void stateChanged(ChangeEvent e) {
                // Fires for arming and rollover as well as selection, so an unchanged value may be
                // stored; the listener above then leaves the property alone.
                preferencesNode.put("line-wrap-enabled", item.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }


            public void preferenceChange(PreferenceChangeEvent e) {
                item.setSelected(preferencesNode.getBoolean("line-wrap-enabled", defaultValue));
            }
        }

        Updater updater = new Updater();
        // Sets the initial check mark from the preference before listening to the item.
        updater.preferenceChange(null);
        item.addChangeListener(updater);
        preferencesListeners.add(updater);

        return item;
    }

}
