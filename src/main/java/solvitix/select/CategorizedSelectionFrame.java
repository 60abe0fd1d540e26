/*
 * Lets the user pick one item of a named pool. A types tree on the left filters the item list on
 * the right, and the insert button or a double click on the list passes the selected item to
 * select. The list starts with every item of the pool and is refiltered on each change of type
 * selection. Cancel closes the frame.
 */
package solvitix.select;

import solvitix.gui.GenericComponents;
import solvitix.project.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.SelectionFrame;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Chooses an item of the pool ("objects" or "pages") under the types tree: the items of the
 * selected type (a page by the type of its body object), or all of them when no type is selected.
 */
public class CategorizedSelectionFrame extends SelectionFrame
{
	private final OmeaPool pool;
	private final String typePath;
	private final SimpleSetModel items;
	private final Selector typeSelector;
	private final ListSelector itemSelector;

	public CategorizedSelectionFrame( PalioEnvironment env, String poolName )
	{
		super( Language.getText( poolName + ".module-title" ) );
		pool = env.pool( poolName );
		// Pages carry their type on their body object, so they are filtered through body.type,
		// while any other pool uses its own type attribute.
		typePath = "pages".equals( poolName ) ? "body.type" : "type";
		items = new SimpleSetModel( env.context(), Queries.all( pool ) );
		typeSelector = GenericComponents.createDefaultTreeSelector( env, env.all("types"), env.typeTree(), null, false );
		itemSelector = GenericComponents.createDefaultListSelector( env, items, false );
		// Runs on each selection change, and sets the filter back to all items when the selection
		// becomes null.
		typeSelector.addObjectSelectionListener( new SelectedObjectListener()
		{
			public void selectedObjectChanged( Object previous, Object next ) { showItemsOfSelectedType(); }
		});

		GenericAction selectAction = new GenericAction( CommonsLanguage.getText("generics.insert"),
			new Property( "SmallIcon", ResourceManager.getIcon("basic/ok.gif") ), new MethodInvocation( this, "selectItem" ) );
		GenericAction cancelAction = new GenericAction( CommonsLanguage.getText("generics.cancel"),
			new Property( "SmallIcon", ResourceManager.getIcon("basic/cancel.gif") ), new MethodInvocation( this, "close" ) );
		ButtonPane buttonBar = GUIUtils.createButtonBar( true, new Object[] { selectAction, cancelAction } );
		buttonBar.setAllButtonsHaveEqualSize( true );
		buttonBar.setBorder( Borders.empty6Pixels );
		// The types tree takes 40% of the width, and the button bar sits below the split.
		setContentPane( Swing.borderVertical( 0, null,
			Utils.createHorizontalSplit( typeSelector.getPane(), itemSelector.getPane(), 0.4f ), buttonBar ) );
		Utils.onDoubleClick( itemSelector.getControl(), selectAction );
		// The size is set before centering so the frame is centered at its final size.
		setSize( 600, 450 );
		GUIUtils.centerOnScreen( this );
	}

	private void
	showItemsOfSelectedType()
	{
		Object type = typeSelector.getSelectedItem();
		// With a type selected, keeps the items whose typePath reference equals it; for pages,
		// those whose body has that type.
		items.setFilter( type == null ? Queries.all( pool )
			: Queries.refAccess( OmeaFunctions.path( pool, typePath ), (OmeaObjectId)type ) );
	}

	public void
	selectItem()
	{
		Object item = itemSelector.getSelectedItem();
		// With nothing selected the action does nothing and the frame stays open.
		if( item != null )
			select( item );
	}
}
