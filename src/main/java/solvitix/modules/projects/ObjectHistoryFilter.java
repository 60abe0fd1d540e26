/*
 * Filters designer history entries either by one object or by one object type, using a pane of two
 * check boxes each paired with a combo box. getQuery turns the checked box into a query on the
 * entry's objectPool and objectID attributes. Every check box or combo change is passed on as a
 * change event through stateChanged. The object combo is empty and disabled until setObject fills
 * it with a single id. When one box is turned on while the other is already checked, stateChanged
 * unchecks the one checked earlier.
 */
package solvitix.modules.projects;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.project.PalioEnvironment;
import solvitix.util.Language;

import palio.application.filters.AbstractFilter;
import palio.application.gui.Swing;
import palio.services.designer.PalioMetaData;

import torn.gui.DataModels;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

public class ObjectHistoryFilter extends AbstractFilter implements ChangeListener, ActionListener
{
    @Override
    public OmeaPool getPool() { return PalioMetaData.designerHistory(); }

    private final String title;

    private final JCheckBox useOnlySelected;
    private final JCheckBox useOnlyTypes;

    /**
     * Holds at most the one id given by setObject. It stays disabled, so the user cannot pick
     * another object here.
     */
    private final JComboBox selectedObject;
    private final JComboBox selectedType;

    private final JComponent pane;


    public ObjectHistoryFilter(PalioEnvironment environment, String title)
    {
        this.title = title;

        useOnlySelected = new JCheckBox(Language.getText("designer-history.only-object") + ':');
        selectedObject  = new JComboBox<>();
        selectedObject.setRenderer(environment.listCellRenderer());
        selectedObject.setEnabled(false);

        useOnlyTypes    = new JCheckBox(Language.getText("designer-history.only-type") + ':');
        // Each combo item is one row of getFilterablePools, so getSelectedItem returns an Object[]
        // row.
        selectedType    = new JComboBox<>(getFilterablePools());

        ObjectContentModel filterablePoolsContent = getFilterablePoolsContent();
        selectedType.setRenderer(SwingModels.createListRenderer(new ObjectContentModel[] { filterablePoolsContent }));

        pane = Swing.borderVertical(8,
            Swing.boxVertical(new Component[] {
                Swing.borderHorizontal(8, useOnlySelected, selectedObject, null),
                Swing.borderHorizontal(8, useOnlyTypes,    selectedType,   null)
            }),
            null,
            null);


        // Check box changes and combo actions both end in stateChanged, so every edit fires this
        // filter's change event.
        useOnlySelected.addChangeListener(this);
        useOnlyTypes.addChangeListener(this);
        selectedObject.addActionListener(this);
        selectedType.addActionListener(this);
    }


    // Each entry: pool id, icon resource, title
    private Object[][] getFilterablePools()
    {
        // The first element is compared with the entries' objectPool in getQuery; for example, the
        // pages row matches entries whose objectPool is "pages".
        return new Object[][] {
            { "types",   "small/folder.gif",      Language.getText("types.title")      },
            { "objects", "cool/objects.gif",      Language.getText("objects.module-title") },
            { "pages",   "cool/page.gif",         Language.getText("pages.module-title") },
            { "privs",   "cool/key.gif",          Language.getText("privs.module-title")   },
            { "roles",   "cool/roles.gif",        Language.getText("roles.module-title")   },
            { "media",   "cool/picture.gif",      Language.getText("media.title")      },
            { "tasks",   "cool/tasks.gif",        Language.getText("tasks.title")      },
            { "globals", "cool/parameters.gif",   Language.getText("globals.title")    }
        };
    }


    /**
     * Renders a row from its icon resource name at index 1, loaded through ResourceManager, and
     * its title at index 2. Index 0 is used only for querying.
     */
    private ObjectContentModel<Object[]> getFilterablePoolsContent()
    {
        DefaultContentModel<Object[]> content = new DefaultContentModel<>(Spaces.javaClass(Object[].class));
        content.add("icon", new StaticFunction<Object[], Icon>(Spaces.javaClass(Object[].class), Spaces.javaClass(Icon.class))
        {
            public Icon getResult(Object[] object)
            {
                return ResourceManager.getIcon((String) object[1]);
            }
        });
        content.add("title", new StaticFunction<Object[], String>(Spaces.javaClass(Object[].class), Spaces.string())
        {
            public String getResult(Object[] object)
            {
                return (String) object[2];
            }
        });
        return content;
    }

    /**
     * Checks the object box, swaps in a one-item combo model and unchecks the type box. These
     * check box changes reach stateChanged and fire change events.
     */
    public void setObject(OmeaObjectId object)
    {
        useOnlySelected.setSelected(true);
        selectedObject.setModel(DataModels.createComboBoxModel(new Object[] { object }));
        selectedObject.setSelectedItem(object);
        useOnlyTypes.setSelected(false);
    }

    /**
     * The object box takes precedence over the type box. An empty selection in either mode, or
     * neither box checked, gives a query matching every history entry.
     */
    public Query getQuery()
    {
        if (useOnlySelected.isSelected())
        {
            OmeaObjectId selectedObject = (OmeaObjectId) this.selectedObject.getSelectedItem();
            if (selectedObject == null) return Queries.all(getPool());
            // Matches entries whose objectPool equals the id of the object's pool and whose
            // objectID equals the object formatted by JavaUtils.format.
            return Queries.and(
                Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectPool"), OmeaFunctions.fixed(selectedObject.getPool().getId())),
                Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectID"),   OmeaFunctions.fixed(JavaUtils.format(selectedObject)))
            );
        }

        if (useOnlyTypes.isSelected())
        {
            Object[] selectedType = (Object[]) this.selectedType.getSelectedItem();

            if (selectedType == null) return Queries.all(getPool());

            return Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectPool"), OmeaFunctions.fixed(selectedType[0]));
        }

        return Queries.all(getPool());
    }

    public String getTitle() { return title; }
    public Component getPane() { return pane; }


    /**
     * Record which box was checked at the last change that did not leave both boxes checked.
     * stateChanged uses them to decide which box to uncheck.
     */
    private boolean wasSelected = false;
    private boolean wasTypes = false;

    // Keeps the two check boxes mutually exclusive: the previously checked one is unchecked
    public void stateChanged(ChangeEvent e)
    {
        // Example: only the object box is checked (wasSelected true), and the user checks the type
        // box. Both are now set, so the object box is unchecked and its flag cleared; that
        // setSelected triggers a nested stateChanged, which records wasTypes as true. If neither
        // flag is set, both boxes stay checked and getQuery uses the object box.
        if (useOnlySelected.isSelected() && useOnlyTypes.isSelected())
        {
            if (wasSelected)
            {
                useOnlySelected.setSelected(false);
                wasSelected = false;
            }
            else if (wasTypes)
            {
                useOnlyTypes.setSelected(false);
                wasTypes = false;
            }
        }
        else
        {
            wasSelected = useOnlySelected.isSelected();
            wasTypes = useOnlyTypes.isSelected();
        }

        // Fired in every branch, including the nested calls caused by unchecking a box.
        fireChangeEvent(e);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Combo selections reuse stateChanged, with the combo as the event source.
        stateChanged(new ChangeEvent(e.getSource()));
    }

    /**
     * Only the check boxes are reset; the combos keep their items and selection. getQuery then
     * matches all entries until a box is checked again.
     */
    public void clear()
    {
        useOnlySelected.setSelected(false);
        useOnlyTypes.setSelected(false);
    }
}
