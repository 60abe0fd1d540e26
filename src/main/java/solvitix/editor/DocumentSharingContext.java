/*
 * Keeps one Document per item ID in documentCache, and every editor asking for the same ID gets
 * the same instance. Each Share switches between a weak reference and a strong reference as the
 * EditContext listener reports items as modified, saved, revoked, reloaded or deleted. A
 * preference listener rebuilds the shared tokenizer when CSS highlighting is toggled and pushes it
 * into every live document. The constructor registers both listeners, and dispose must be called
 * to unregister them.
 */
package solvitix.editor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.project.Session;
import solvitix.util.Utils;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

/** Provides one set of documents, that is shared between
 *  several editors. Unmodified documents are held only weakly,
 *  modified ones are held strongly until their changes are
 *  saved or revoked.
 */
public class DocumentSharingContext implements Disposable {
    
    private final Session context;
    private final StyleContext styleContext;
    private final EditContext editContext;

    /**
     * Maps item ID to Share. Entries whose documents have been garbage-collected are pruned
     * lazily, by the tokenizer update, by dirty, by the clear methods and by replacement in
     * getSharedDocument.
     */
    private final HashMap/*<Object, Share>*/ documentCache =
        new HashMap(53);


    /*
     * Simple data holder for one shared document.
     */
    static final class Share {

        final Object itemID;
        /**
         * Holds a WeakReference to the Document while modified is false and the Document itself
         * while modified is true, and the flag decides which cast is valid.
         */
        Object ref_document;
        boolean modified;
        
        Share(Object itemID, Document document) {
            this.itemID = itemID;
            this.ref_document = new WeakReference(document);
            this.modified = false;
        }
        
        /**
         * Pins the document strongly. It returns false only when the weakly held document has
         * already been collected, which tells the caller to drop the entry. A share that is
         * already modified stays as it is and returns true.
         */
        boolean dirty() { 
            if ( !modified ) {
                ref_document = ((WeakReference)ref_document).get();
                modified = true;
                return (ref_document != null);
            }
            return true;
        }

        /**
         * Clears the undo history and falls back to weak holding. It returns false when the share
         * was not modified, and every caller then removes the entry from the cache.
         */
        boolean clear() { 
            if ( modified ) {
                UndoRedoFeature.clear((Document)ref_document);
                ref_document = new WeakReference(ref_document);
                modified = false;
                return true;
            }
            return false;
        }

        /**
         * Returns null only when the document is weakly held and has been collected.
         */
        Document getDocument() {
            return modified ? 
                (Document)ref_document :
                (Document)((WeakReference)ref_document).get();
        }

    }

    
    /*
     * For items like this:
     *
     *  - when 'itemID' is null (no document is opened).
     */
    final static class EmptyDocument extends SyntaxDocument {
        
        /**
         * The overrides ignore edits and listener registration, so the single shared instance
         * never changes and never keeps listeners alive.
         */
        public EmptyDocument() {}
        
        public void remove(int offs, int len) {}

        public void insertString(int offs, String str, AttributeSet attr) {}
        
        public void addDocumentListener(DocumentListener l) {}

        public void removeDocumentListener(DocumentListener l) {}
        
    }

    private final static Document emptyDocument =
        new EmptyDocument();

    private final static Preferences featuresEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/features");

    private final static Preferences miscEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/misc");


    public DocumentSharingContext(Session context,
                                  StyleContext styleContext,
                                  EditContext editContext) {
        this.context = context;
        this.styleContext = styleContext;
        this.editContext = editContext;
        
        // The call passes a null event, which the listener never reads, so that the tokenizer is
        // set before any document is created. The listener field is already assigned here because
        // instance field initializers run before the constructor body.
        tokenizerUpdater.preferenceChange(null);
        featuresEditorPreferences.addPreferenceChangeListener(
            "css-syntax-highlighting-enabled", tokenizerUpdater);
        
        editContext.addEditContextListener(editHandler);
    }

    
    /** Returns document shared under given 'itemId'. If there is
     *  no document associated with given 'itemId', the 'text'
     *  parameter is used to fill in document's content. While the
     *  document is still held, multiple calls with same 'itemId'
     *  return the same <code>Document</code> object. <code>null</code>
     *  value of 'itemId' is OK, but returned <code>Document</code>
     *  ignores all edits.
     */
    public Document getSharedDocument(Object itemID, String text) {
        if ( itemID == null )
            return emptyDocument;

        Document document;
        Share share = (Share)documentCache.get(itemID);
        
        // A missing share, or one whose document was collected, gets a fresh SyntaxDocument filled
        // with text. The new Share replaces the stale entry and starts out weakly held and
        // unmodified.
        if ( share == null || (document = share.getDocument()) == null) {
            document = new SyntaxDocument(styleContext, tokenizer);
            Utils.setText(document, text);
            documentCache.put(itemID, new Share(itemID, document));
        } 
        
        return document;
    }

    private Tokenizer tokenizer;

    
    /**
     * Rebuilds the tokenizer from the session's JPalio flag and the CSS preference, which defaults
     * to true.
     */
    private final PreferenceChangeListener tokenizerUpdater =
        new PreferenceChangeListener() {
            public void preferenceChange(PreferenceChangeEvent e) {
                boolean cssEnabled =
                    featuresEditorPreferences.getBoolean(
                        "css-syntax-highlighting-enabled", true);
                
                tokenizer = SyntaxHighlightingFeature.getPalioTokenizer(
                    context.isJPalio(), cssEnabled);

                // Applies the new tokenizer to every document still alive and removes the shares
                // whose documents were collected.
                Iterator i = documentCache.values().iterator();
                while ( i.hasNext() ) {
                    Share share = (Share)i.next();
                    
                    Document document;
                    if ( (document = share.getDocument()) != null )
                        ((SyntaxDocument)document).setTokenizer(tokenizer);
                    else i.remove();
                }

            } // preferenceChange(...)
        };

    
    private static boolean undoAfterSaveEnabled() {
        return
            miscEditorPreferences.getBoolean("undo-after-save-enabled", true);
    }
    
    
    /**
     * Revokes always clear the affected shares. Saves clear them only when
     * "undo-after-save-enabled" is false, so by default a saved document stays strongly held with
     * its undo history. Modification pins the document.
     */
    private final EditContextListener editHandler = new EditContextListener () {
            public void allChangesRevoked(EditContextEvent e) { clear(); }
            public void allChangesSaved(EditContextEvent e)
            {
                if ( !undoAfterSaveEnabled() ) clear();
            }
            public void allItemsReloaded(EditContextEvent e)
            { clearUnmodified(); }
            
            public void changesRevoked(EditContextEvent e)
            { clear(e.getItem()); }
            public void changesSaved(EditContextEvent e)
            {
                if ( !undoAfterSaveEnabled() ) clear(e.getItem());
            }
            public void itemDeleted(EditContextEvent e)
            { clear(e.getItem()); }
            public void itemReloaded(EditContextEvent e) { }
            public void itemModified(EditContextEvent e)
            { dirty(e.getItem()); }
        };


    /**
     * For each item the edit context no longer reports as modified, a pinned share is released
     * with its undo history cleared. A share that was already weak is removed from the cache.
     * Removal goes through the key iterator, so the loop stays valid.
     */
    private void clearUnmodified() {
        Iterator i = documentCache.keySet().iterator();
        while (i.hasNext()) {
            Object itemID = i.next();
        
            if ( !editContext.isItemModified(itemID) ) {
                Share share = (Share)documentCache.get(itemID);
                if ( share != null && !share.clear() ) i.remove();
            }
        }
    }

    /**
     * Applies Share.clear to every entry and removes the entries that were not modified.
     */
    private void clear() {
        Iterator i = documentCache.values().iterator();
        while (i.hasNext()) {
            if ( !((Share)i.next()).clear() ) i.remove();
        }
    }
    
    private void clear(Object itemID) {
        Share share = (Share)documentCache.get(itemID);
        if ( share != null && !share.clear() ) documentCache.remove(itemID);         
    }
    
    /**
     * Pins the item's document, or removes the entry if it was already collected.
     */
    private void dirty(Object itemID) {
        Share share = (Share)documentCache.get(itemID);
        if ( share != null && !share.dirty() ) documentCache.remove(itemID);
    }
    
    /**
     * Only unregisters the two listeners, and the cache itself is left as it is.
     */
    public void dispose() {
        featuresEditorPreferences.removePreferenceChangeListener(
            "css-syntax-highlighting-enabled", tokenizerUpdater);
        editContext.removeEditContextListener(editHandler);
    }

}
