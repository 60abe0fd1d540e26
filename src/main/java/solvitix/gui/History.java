/*
 * Keeps a back/forward list of the objects selected in a selector and offers two actions that move
 * through it. Each selection change is recorded after the current position, cutting off any
 * forward entries. Moving back or forward asks the browser to show the stored object. The
 * selection change that follows is ignored because it equals the current entry.
 */
package solvitix.gui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import solvitix.editor.BrowseRequestHandler;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.ResourceManager;

/**
 * Historia przegladanych obiektow (wstecz / dalej) na podstawie zaznaczen selektora.
 */
public class History
{
	private final BrowseRequestHandler browser;
	private final ArrayList<Object> items = new ArrayList<>();
	/**
	 * This is -1 only while the list is empty; otherwise it indexes the entry being shown.
	 */
	private int current = -1;
	/**
	 * At most this many entries are kept; setMaxItems never lets the limit fall below 1.
	 */
	private int maxItems = 20;

	private final Action back = new AbstractAction( Language.getText("history.back"), ResourceManager.getIcon("small/back.gif") )
	{
		public void actionPerformed( ActionEvent e ) { go( current - 1 ); }
	};

	private final Action forward = new AbstractAction( Language.getText("history.forward"), ResourceManager.getIcon("small/forward.gif") )
	{
		public void actionPerformed( ActionEvent e ) { go( current + 1 ); }
	};

	private History( Selector selector, BrowseRequestHandler browser )
	{
		this.browser = browser;
		back.putValue( Action.SHORT_DESCRIPTION, Language.getText("history.back-description") );
		forward.putValue( Action.SHORT_DESCRIPTION, Language.getText("history.forward-description") );
		selector.addObjectSelectionListener( new SelectedObjectListener()
		{
			public void selectedObjectChanged( Object previous, Object next ) { record( next ); }
		});
		// The selection at creation time becomes the first entry, if there is one.
		record( selector.getSelectedItem() );
		updateActions();
	}

	public static History createHistory( Session session, Selector selector, BrowseRequestHandler browser )
	{
		return new History( selector, browser );
	}

	public void setMaxItems( int maxItems )
	{
		this.maxItems = Math.max( 1, maxItems );
		trim();
		updateActions();
	}

	/**
	 * @return { wstecz, dalej }
	 */
	public Action[] createActions()
	{
		return new Action[] { back, forward };
	}

	private void record( Object item )
	{
		// przejscia wywolane przez historie trafiaja na biezaca pozycje
		if( item == null || ( current >= 0 && item.equals( items.get( current ) ) ) )
			return;
		// Forward entries are dropped. For example, with [A, B, C] while at A, selecting D leaves
		// [A, D].
		while( items.size() > current + 1 )
			items.remove( items.size() - 1 );
		items.add( item );
		current = items.size() - 1;
		trim();
		updateActions();
	}

	private void trim()
	{
		// The oldest entries go first and current shifts with them. With 5 entries at index 1 and
		// a new limit of 2, three entries are removed and current falls to -2, so it is clamped to
		// 0.
		while( items.size() > maxItems )
		{
			items.remove( 0 );
			current--;
		}
		if( current < 0 && !items.isEmpty() ) current = 0;
	}

	private void go( int index )
	{
		if( index < 0 || index >= items.size() ) return;
		// current is updated before browse, so the selection change that browse causes matches the
		// current entry and is not recorded a second time.
		current = index;
		updateActions();
		browser.browse( "object", items.get( index ) );
	}

	private void updateActions()
	{
		back.setEnabled( current > 0 );
		forward.setEnabled( current < items.size() - 1 );
	}
}
