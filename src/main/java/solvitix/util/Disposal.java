/*
 * Each factory method captures a target and a listener or argument in final variables and returns
 * a Disposable whose dispose undoes that one registration or, for clearContentDisposal, empties
 * the collection. Nothing happens until dispose is called, and calling it again repeats the same
 * call. Several methods invoke the removal by method name through Dynamic.invoke on a plain
 * Object, so the target needs a matching method, and a mismatch shows up only when dispose runs.
 */
package solvitix.util;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.dynamic.Dynamic;
import torn.editor.context.EditContext;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class Disposal {
    /**
     * Removes a listener registered on the node as a whole; the overload taking a key removes one
     * registered for that single key.
     */
    public static Disposable preferenceChangeListenerDisposal(final Preferences preferenceNode, final PreferenceChangeListener listener) {
        return new Disposable() {
            public void dispose() { preferenceNode.removePreferenceChangeListener(listener); }
        };
    }

    public static Disposable preferenceHierarchyChangeListenerDisposal(
            final Preferences preferenceNode, final HierarchyChangeListener listener
    ) {
        return new Disposable() {
            public void dispose() { preferenceNode.removeHierarchyChangeListener(listener); }
        };
    }

    public static Disposable preferenceChangeListenerDisposal(
            final Preferences preferenceNode, final String key, final PreferenceChangeListener listener
    ) {
        return new Disposable() {
            public void dispose() { preferenceNode.removePreferenceChangeListener(key,listener); }
        };
    }

    /**
     * Calls removePropertyChangeListener(key, listener) by name, so any target with that
     * two-argument method fits.
     */
    public static Disposable propertyChangeListenerDisposal(
            final Object target, final String key, final PreferenceChangeListener listener
    ) {
        return new Disposable() {
            public void dispose() {
                Dynamic.invoke(target,"removePropertyChangeListener",new Object [] {key, listener});
            }
        };
    }

    public static Disposable documentListenerDisposal(
            final Document document, final DocumentListener listener
    ) {
        return new Disposable() {
            public void dispose() { document.removeDocumentListener(listener); }
        };
    }

    /**
     * Removes the listener from the static WorkspaceManager rather than from an instance.
     */
    public static Disposable contextListenerDisposal(final WorkspaceListener listener) {
        return new Disposable() {
            public void dispose() { WorkspaceManager.removeWorkspaceListener(listener); }
        };
    }

    /**
     * Calls removeChangeListener by name with the listener as the only argument.
     */
    public static Disposable changetListenerDisposal(
            final Object target, final ChangeListener listener
    ) {
        return new Disposable() {
            public void dispose() { Dynamic.invoke(target,"removeChangeListener",new Object [] { listener }); }
        };
    }

    public static Disposable modificationStateListenerDisposal(
            final EditContext editContext, final ChangeListener listener
    ) {
        return new Disposable() {
            public void dispose() { editContext.removeModificationStateListener(listener); }
        };
    }

    /**
     * Clears the caller's collection itself, so its content is gone for every holder of that
     * collection.
     */
    public static Disposable clearContentDisposal(final Collection collection) {
        return new Disposable() {
            public void dispose() { collection.clear(); }
        };
    }

    /**
     * Calls the target's own no-argument dispose by name.
     */
    public static Disposable genericDisposal(final Object target) {
        return new Disposable() {
            public void dispose() { Dynamic.invoke(target,"dispose"); }
        };
    }

    /**
     * The same arg object is handed to the target's uninstall on every dispose call.
     */
    public static Disposable uninstallDisposal(final Object target, final Object arg) {
        return new Disposable() {
            public void dispose() { Dynamic.invoke(target,"uninstall",new Object [] {arg}); }
        };
    }

    public static Disposable ancestorListenerDisposal(
            final JComponent component, final AncestorListener listener
    ) {
        return new Disposable() {
            public void dispose() { component.removeAncestorListener(listener); }
        };
    }
}
