package solvitix.modules.object;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import solvitix.project.PalioEnvironment;
import solvitix.util.Data;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.gui.Borders;
import palio.application.util.CommonsLanguage;

import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.util.Disposable;

/**
 * This class displays the properties of the given object.
 */
public class ObjectPropertiesEditor extends JPanel implements Editor, Disposable
{
    // Editor's context.
    // =======
    private EditContext editContext;
    /**
     * The single bridge registered with the edit context; dispose unregisters this same instance,
     * so it must not be replaced after construction.
     */
    private final Bridge bridge;
    /**
     * Null means nothing is being edited; clearContent relies on this to skip redundant clearing.
     */
    private Object      editedItemID;


    /**
     * Constructor of the Editor.
     */
    public ObjectPropertiesEditor(PalioEnvironment context, EditContext editContext)
    {
        super(new BorderLayout());

        // Components creation.
        // ====================
        this.editContext = editContext;
        // Passing false shows the type as a visible choice field rather than the hidden field used
        // when createUsage is true.
        Form form = createAttributesForm(context, /*createUsage*/false);
        bridge = new Bridge(form);
        editContext.register(bridge);
        add(form.getPane(), BorderLayout.CENTER);
    }


    /**
     * Bridges editors with input controls.
     */
    final class Bridge extends AbstractEditor implements FormListener
    {
        final Form form;

        Bridge(Form form)
        {
            this.form = form;
            // The form stays disabled until setContent receives non-null content, so nothing can
            // be typed before an item is loaded.
            form.setEnabled(false);
            form.addFormListener(this);
        }

        // AbstractEditor methods.
        // -----------------------
        /**
         * Returns PROPERTIES content type.
         */
        @Override
        public String getContentType()
        {
            return "PROPERTIES";
        }

        /**
         * Returns the item edited in this editor. Can be null.
         */
        @Override
        public Object getEditedItem()
        {
            return editedItemID;
        }

        /**
         * Returns updated version of the edited item.
         */
        @Override
        public Object getContent()
        {
            return new Data(form);
        }

        /**
         * Clears the edited item and the form, and disables the form.
         */
        @Override
        public void clearContent()
        {
            // Repeated clears when nothing is edited leave the form untouched.
            if (editedItemID != null)
            {
                editedItemID = null;
                form.clear();
                form.setEnabled(false);
            }
        }

        /**
         * Stores selected object into the Editor. Sets updated content to this editor.
         */
        @Override
        public void setContent(Object itemID, Object newContent)
        {
            // The id is stored even when the content is null, so getEditedItem can return an id
            // while the form is empty and disabled.
            editedItemID = itemID;

            if (newContent != null)
            {
                // The new content is stored into the form.
                form.importData((Data) newContent);
                // The form is enabled only after the import, so users never edit stale values.
                form.setEnabled(true);
            }
            else
            {
                form.clear();
                form.setEnabled(false);
            }
        }

        // FormListener methods.
        // ---------------------
        /**
         * is called after new field was added into the form.
         */
        @Override
        public void fieldAdded(FormEvent formEvent) { /* nothing */ }

        /**
         * is called after form was changed.
         * It just forwards this event to the editor.
         */
        @Override
        public void dataChanged(FormEvent e)
        {
            // Every field change marks the editor's content as changed in the edit context.
            fireContentChanged();
        }
    }


    /**
     * Creates form with attributes associated with the type, code, name and description.
     */
    public static Form createAttributesForm(PalioEnvironment context, boolean createUsage)
    {
        StandardForm form = new StandardForm();

        if (createUsage)
        {
            // The type is kept only as a hidden field.
            form.addInvisibleField("type");
        }
        else
        {
            Shared.addChoiceField(context, form, "type", Language.getText("types.single"), "types", true);
        }
        form.addStringField    ("name",        CommonsLanguage.getText("generics.name"), 2);
        form.addStringField    ("code",        CommonsLanguage.getText("generics.code"), 2);
        form.addTextAreaField  ("description", CommonsLanguage.getText("generics.description"), 6, 1152);
        form.addYesNoField     ("compression", Language.getText("objects.compression"));
        form.addBevelSeparator ();
        form.getPane().setBorder(Borders.empty4Pixels);

        // Add validators for name, code and description attributes.
        form.addFieldValidator("name",        FieldValidators.notNull());
        // Name is required and limited to 100 characters; code below is required and limited to
        // 256.
        form.addFieldValidator("name",        FieldValidators.maxChars(100));
        form.addFieldValidator("code",        FieldValidators.notNull());
        form.addFieldValidator("code",        FieldValidators.maxChars(256));
        form.addFieldValidator("description", FieldValidators.maxChars(1000));
        return form;
    }


    // Editor interface.
    // =================
    /**
     * Terminates all editor's activities. It also releases the editing context.
     */
    public void dispose()
    {
        editContext.unregister(bridge);
    }


    /**
     * Cancels editing before finishing it.
     */
    public void cancelEditing()
    {
        // Nothing to do.
    }


    /**
     * Returns editor's pane. There cannot return null.
     */
    public Component getPane()
    {
        return this;
    }


    /**
     * Applies the given item to the editor. On a storage error the edited item is cleared.
     */
    public void startEditing(Object item)
    {
        try
        {
            editContext.setEditedItem(bridge, item);
        }
        catch (StorageException ex)
        {
            // A storage failure is not propagated; the edited item is cleared instead so the
            // editor is left empty.
            editContext.clearEditedItem(bridge);
        }
    }

    /**
     * Finishes editing and clears the edited item.
     */
    public void stopEditing()
    {
        editContext.clearEditedItem(bridge);
    }
}
