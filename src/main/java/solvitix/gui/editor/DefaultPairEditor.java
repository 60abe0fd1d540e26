/*
 * Shows and edits the pairs of a pair pool that belong to the object selected in a master
 * selector. A filtered pair set follows the master's selection and is mapped to the objects on the
 * shown side. getPane builds the sorted list once, with add, remove and refresh actions. Adding
 * goes through a chooser window that is kept between calls and, like removing, ends in change,
 * which creates or deletes one pair in its own transaction on a background process.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.project.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonList;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.SelectionFrame;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Factory;
import torn.gui.GUIUtils;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.AccessedSetModel2;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

/**
 * Edytor powiazan z poola par: lista obiektow strony 'shownRef' z par,
 * ktorych strona 'masterRef' to obiekt zaznaczony w selektorze nadrzednym.
 */
public class DefaultPairEditor
{
	private final String title;
	private final PalioEnvironment env;
	private final PairPool pairPool;
	private final OmeaPool shownPool;
	private final boolean shownIsLeft;
	private final Selector master;
	private final SimpleSetModel pairs;
	private final OmeaObjectSetModel shown;
	private ListSelector selector;
	private Component pane;

	public DefaultPairEditor( String title, PalioEnvironment env, String pairPoolName,
		String shownRef, final String masterRef, Selector master )
	{
		this.title = title;
		this.env = env;
		this.master = master;
		this.pairPool = (PairPool)env.pool( pairPoolName );
		this.shownPool = OmeaFunctions.reference( pairPool, shownRef ).getResultPool();
		// Tells change in which order to pass the shown object and the master object to
		// getObjectId.
		this.shownIsLeft = shownPool.equals( pairPool.getLeftPool() );

		// Starts with a query that matches nothing, so the list stays empty until a master object
		// is selected.
		pairs = new SimpleSetModel( env.context(), Queries.none( pairPool ) );
		master.addObjectSelectionListener( new SelectedObjectListener()
		{
			public void selectedObjectChanged( Object previous, Object next )
			{
				// On each selection change the pairs are refiltered to those whose masterRef side
				// is the new object; clearing the selection empties the list.
				if( next != null ) pairs.setFilter( Queries.refAccess( pairPool, masterRef, (OmeaObjectId)next ) );
				else pairs.setEmptyFilter();
			}
		});
		// The listener reacts only to later changes, so an object already selected when the editor
		// is built is applied here by hand.
		OmeaObjectId selected = (OmeaObjectId)master.getSelectedItem();
		if( selected != null ) pairs.setFilter( Queries.refAccess( pairPool, masterRef, selected ) );
		// Turns each pair of the filtered set into the object on its shownRef side; this is the
		// set the list shows and that change checks for duplicates.
		shown = new AccessedSetModel2( pairs, shownRef );
	}

	public Component getPane()
	{
		if( pane == null ) pane = createPane();
		return pane;
	}

	private Component createPane()
	{
		// Content is built over all objects of the shown pool and supplies the title slot the rows
		// are sorted by.
		ObjectContentModel content = env.createDefaultContent( env.all( shownPool.getId() ), false );
		ObjectListModel list = Lists.set(
			shown, content.extractSlot( "title" ), Comparators.default_ascending );
		CommonList jList = new CommonList( SwingModels.createList( list, content ) );
		jList.setCellRenderer( env.listCellRenderer() );
		jList.setVisibleRowCount( 6 );

		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( list, content );
		selector = new ListSelector( jList, new ObjectTransferBorder( new JScrollPane( jList ), allTransfers ),
			list, shown );
		Messages.showTransferErrors( selector.getPane(), allTransfers );
		selector.setAutoSelectionEnabled( false );

		Action addAction = new AbstractAction( Language.getText("pairs.add"), ResourceManager.getIcon("cool/plus.gif") )
		{
			public void actionPerformed( ActionEvent e ) { chooseAndAdd(); }
		};
		addAction.putValue( Action.SHORT_DESCRIPTION, Language.getText("pairs.add-description") );
		Action removeAction = new AbstractAction( Language.getText("pairs.remove"), ResourceManager.getIcon("small/remove.gif") )
		{
			public void actionPerformed( ActionEvent e )
			{
				OmeaObjectId item = (OmeaObjectId)selector.getSelectedItem();
				if( item != null ) change( item, false );
			}
		};
		removeAction.putValue( Action.SHORT_DESCRIPTION, Language.getText("pairs.remove-description") );
		// Adding needs a master object and removing needs a selected row, so each action is
		// enabled only while its own selector has a selection.
		ActionBuilder.enableWhenItemSelected( master, addAction );
		ActionBuilder.enableWhenItemSelected( selector, removeAction );

		return MenuFactory.appendSmallTopMenu( selector, title,
			new Object[] { addAction, removeAction },
			new Object[] { ActionBuilder.defaultRefreshAction( pairs ) }
		).getPane();
	}

	//-------------------------------------------------------------------

	private WindowPopupProxy chooser = null;

	private void chooseAndAdd()
	{
		if( master.getSelectedItem() == null ) return;
		// The proxy is created on the first add and kept in the field, so later adds reuse it; its
		// window lists all objects of the shown pool.
		if( chooser == null )
			chooser = WindowPopupManager.reuseOneWindow( new Factory()
			{
				public Object createObject()
				{
					return new GenericSelectionFrame( GenericComponents.createDefaultListSelector(
						env, env.all( shownPool.getId() ), false ), title );
				}
			});
		// Before each popup the window gets a delegate that adds the chosen object, a parent frame
		// taken from this editor's pane, and a centred position.
		WindowPopupManager.decorateProxy( chooser, new WindowPopupHandler()
		{
			public void prepareWindow( Window window )
			{
				SelectionFrame frame = (SelectionFrame)window;
				frame.setSelectionDelegate( new SelectionDelegate()
				{
					public void objectSelected( Object object )
					{
						if( object != null ) change( (OmeaObjectId)object, true );
					}
				});
				frame.setParentFrameFromComponent( pane );
				GUIUtils.centerOnScreen( frame );
			}
		}).popupWindow();
	}

	/**
	 * Tworzy albo usuwa pare (zaznaczony obiekt nadrzedny, item) we wlasnej transakcji.
	 */
	private void change( final OmeaObjectId item, final boolean create )
	{
		final OmeaObjectId owner = (OmeaObjectId)master.getSelectedItem();
		// Nothing happens without an owner, and adding an object the list already shows is
		// skipped, for example choosing a role the selected user already has.
		if( owner == null || ( create && shown.containsObject( item ) ) ) return;
		// With shownRef role and masterRef user, as in the users module, a roles pool on the left
		// side gives getObjectId(role, user), otherwise getObjectId(user, role).
		final OmeaObjectId pairId = shownIsLeft ? pairPool.getObjectId( item, owner ) : pairPool.getObjectId( owner, item );

		new MonitoredBackgroundProcess( "Pair change process", false, pane,
			Language.getText( create ? "pairs.add-please-wait" : "pairs.remove-please-wait" ) )
		{
			public void performProcess()
			{
				TransactionContext context = new TransactionContext( env.context() );
				try
				{
					// A pair exists by being permanent: creating makes a new transitory object for
					// the pair id permanent, while removing turns the existing pair back into a
					// transitory one.
					if( create ) context.newTransitoryObject( Queries.is( pairId ) ).makePermanent();
					else context.getEditable( pairId ).makeTransitory();
					context.commit();
				}
				catch( final OmeaException ex )
				{
					// On failure the whole transaction is rolled back and the error is shown
					// through the GUI thread, since performProcess runs on the background process.
					context.rollback();
					executeGUI_anyway( new Runnable() { public void run() { Messages.showErrorMessage( ex ); } } );
				}
			}
		}.start();
	}
}
