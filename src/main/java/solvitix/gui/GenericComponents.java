/*
 * Builds the standard GUI pieces for browsing object pools: table, list and tree selectors over an
 * object-set model, and a split pane that ties a selector to an editor. Each selector is built the
 * same way. A content model supplies slot values and a list or tree model orders the objects. The
 * Swing control is wrapped in a scroll pane inside an ObjectTransferBorder, and transfer errors
 * are reported over the selector's pane. Table selectors can also get a small top bar with create,
 * delete, edit and refresh actions through MenuFactory.
 */
package solvitix.gui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import solvitix.main.ModuleManager;
import solvitix.project.PalioEnvironment;
import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.editors.Editors;
import palio.application.gui.CommonList;
import palio.application.gui.CommonTable;
import palio.application.gui.CommonTree;
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Factory;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

/**
 * Typowe zestawy komponentow: selektory obiektow EO i panel selektor + edytor.
 */
public class GenericComponents
{
	/**
	 * Selektor z lewej, edytor z prawej; edytor sledzi zaznaczenie selektora.
	 */
	public static Container createSelectorEditorPane( Selector selector, Editor editor, float ratio )
	{
		// The connection is made first so the editor follows the selector's selection. The ratio
		// sets how the split is divided between the two panes.
		Editors.connectSelectorToEditor( editor, selector );
		return Utils.createHorizontalSplit( selector.getPane(), editor.getPane(), ratio );
	}

	/**
	 * Tabela obiektow poola z akcjami tworzenia, usuwania, edycji i odswiezania.
	 * @param editFormFactory formularz edycji; null = formularz tworzenia
	 * @param extraActions dodatkowe akcje paska; moze byc null
	 * @param columns kolumny; null = ID, kod, nazwa, wartosc i opis (te, ktore pool ma)
	 */
	public static Selector createPalioTableSelectionPane( PalioEnvironment env, String title, OmeaObjectSetModel items,
		Factory createFormFactory, Factory editFormFactory, Object[] extraActions, ColumnsConfiguration columns )
	{
		// The bare table is built first and then handed to appendPalioTableActions; the caller
		// receives whatever selector that method returns.
		return appendPalioTableActions( createPalioTableSelector( env, items, columns ), env, title, items,
			createFormFactory, editFormFactory, extraActions );
	}

	/**
	 * Sama tabela obiektow poola (bez akcji).
	 * @param columns kolumny; null = ID, kod, nazwa i opis (te, ktore pool ma)
	 */
	public static TableSelector createPalioTableSelector( PalioEnvironment env, OmeaObjectSetModel items, ColumnsConfiguration columns )
	{
		OmeaPool pool = items.getPool();
		OmeaContentModel content = env.createDefaultContent( items, false );
		// The "id" slot always holds the object's key. The name, value and description slots are
		// added only for the attributes the pool has.
		content.add( "id", OmeaFunctions.key( pool ) );
		for( String attribute : new String[] { "name", "value", "description" } )
			if( pool.isAttribute( attribute ) )
				content.add( attribute, OmeaFunctions.attribute( pool, attribute ) );
		if( columns == null )
			columns = defaultColumns( pool );

		// Rows are the set's objects, sorted ascending by the content's "title" slot.
		ObjectListModel list = Lists.set( items, content.extractSlot( "title" ), Comparators.default_ascending );
		CommonTable table = new CommonTable( list, content, columns );
		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( content, list );
		TableSelector selector = new TableSelector( table,
			new ObjectTransferBorder( new JScrollPane( table ), allTransfers ), list, items );
		Messages.showTransferErrors( selector.getPane(), allTransfers );
		// Auto selection is always off for tables, while the list and tree builders let the caller
		// choose.
		selector.setAutoSelectionEnabled( false );
		return selector;
	}

	/**
	 * Dokleja nad selektorem tabeli akcje tworzenia, usuwania, edycji i odswiezania.
	 */
	public static Selector appendPalioTableActions( Selector selector, PalioEnvironment env, String title, OmeaObjectSetModel items,
		Factory createFormFactory, Factory editFormFactory, Object[] extraActions )
	{
		OmeaPool pool = items.getPool();
		ActionLocale locale = new DefaultActionLocale( pool.getId() );
		ArrayList<Object> actions = new ArrayList<Object>();
		// Actions appear in this order: create (only with a create form), delete (always), edit,
		// then any extras. Refresh sits alone on the right side of the bar.
		if( createFormFactory != null )
			actions.add( ActionBuilder.action_create_form( selector, pool.getId(), env, createFormFactory, locale ) );
		actions.add( ActionBuilder.action_delete_selected( selector, env, locale ) );
		// Edit falls back to the create form. With a create factory and a null edit factory, both
		// actions open the create form. With both factories null, there is neither a create nor an
		// edit action.
		Factory editFactory = editFormFactory != null ? editFormFactory : createFormFactory;
		if( editFactory != null )
			actions.add( ActionBuilder.action_edit_form( selector, pool.getId(), env, editFactory, locale ) );
		if( extraActions != null )
			actions.addAll( Arrays.asList( extraActions ) );

		return MenuFactory.appendSmallTopMenu( selector, title, actions.toArray(),
			new Object[] { ActionBuilder.defaultRefreshAction( items ) } );
	}

	private static ColumnsConfiguration defaultColumns( OmeaPool pool )
	{
		// ID is always the first column. Code, name, value and description follow in that order,
		// each only when the pool has the attribute. For example, a pool with only name and
		// description gets the columns ID, name and description.
		ArrayList<ColumnsConfiguration.Column> columns = new ArrayList<ColumnsConfiguration.Column>();
		columns.add( new ColumnsConfiguration.Column( "id", "ID", -1, 60, 120 ) );
		if( pool.isAttribute( "code" ) )
			columns.add( new ColumnsConfiguration.Column( "code", CommonsLanguage.getText("generics.code") ) );
		if( pool.isAttribute( "name" ) )
			columns.add( new ColumnsConfiguration.Column( "name", CommonsLanguage.getText("generics.name") ) );
		if( pool.isAttribute( "value" ) )
			columns.add( new ColumnsConfiguration.Column( "value", Language.getText("generics.value") ) );
		if( pool.isAttribute( "description" ) )
			columns.add( new ColumnsConfiguration.Column( "description", CommonsLanguage.getText("generics.description") ) );
		return new ColumnsConfiguration( columns.toArray( new ColumnsConfiguration.Column[columns.size()] ) );
	}

	/**
	 * Lista obiektow zbioru, sortowana po tytule, rysowana rendererem srodowiska.
	 */
	public static ListSelector createDefaultListSelector( PalioEnvironment env, ObjectSetModel items, boolean autoSelection )
	{
		ObjectContentModel content = env.createDefaultContent( items, false );
		// The ordering is the same as in the table: ascending by the "title" slot.
		ObjectListModel list = Lists.set( items, content.extractSlot( "title" ), Comparators.default_ascending );
		CommonList jList = new CommonList( SwingModels.createList( list, content ) );
		// Cells are drawn by the environment's list renderer.
		jList.setCellRenderer( env.listCellRenderer() );

		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( list, content );
		ListSelector selector = new ListSelector( jList,
			new ObjectTransferBorder( new JScrollPane( jList ), allTransfers ), list, items );
		Messages.showTransferErrors( selector.getPane(), allTransfers );
		selector.setAutoSelectionEnabled( autoSelection );
		return selector;
	}

	/**
	 * Drzewo obiektow zbioru.
	 * @param content tresc wezlow; null = domyslna tresc srodowiska
	 */
	public static TreeSelector createDefaultTreeSelector( PalioEnvironment env, OmeaObjectSetModel items,
		ObjectTreeModel tree, ObjectContentModel content, boolean autoSelection )
	{
		// A caller-given content serves both as the node values and as the source of the renderer.
		// Otherwise the environment's default content, created with true unlike in the list and
		// table, is paired with the environment's tree renderer.
		ObjectContentModel treeContent = content != null ? content : env.createDefaultContent( items, true );
		CommonTree jTree = new CommonTree( tree, treeContent );
		jTree.setShowsRootHandles( true );
		// The root is hidden and root handles are shown, so the top-level nodes appear as
		// expandable entries.
		jTree.setRootVisible( false );
		jTree.setCellRenderer( content != null ? SwingModels.createTreeRenderer( content ) : env.treeCellRenderer() );

		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( treeContent, tree );
		TreeSelector selector = new TreeSelector( jTree,
			new ObjectTransferBorder( new JScrollPane( jTree ), allTransfers ), tree, items );
		Messages.showTransferErrors( selector.getPane(), allTransfers );
		selector.setAutoSelectionEnabled( autoSelection );
		return selector;
	}

	/**
	 * Pozycja menu otwierajaca historie zmian zaznaczonego obiektu w module projektu.
	 */
	public static JMenuItem createShowElementHistoryMenuItem( final Session session, final Selector selector )
	{
		JMenuItem item = new JMenuItem( Language.getText("designer-history.show-element-history"),
			ResourceManager.getIcon("small/history.gif") );
		item.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Object selected = selector.getSelectedItem();
				// Nothing happens when nothing is selected or the selection is not an
				// OmeaObjectId.
				if( !( selected instanceof OmeaObjectId ) ) return;
				// The project manager module is opened before its history is asked to show the
				// object.
				ModuleManager.openModule( session, "PROJECT_MANAGER" );
				session.palio().history().showObjectHistory( (OmeaObjectId)selected );
			}
		});
		return item;
	}
}
