package solvitix.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import palio.application.gui.Swing;

import torn.omea.gui.ComponentFactory;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;

/**
 * Menu doklejane do selektorow.
 */
public class MenuFactory
{
	/**
	 * Dodaje nad selektorem maly pasek: akcje z lewej, tytul, akcje z prawej.
	 * @param leftActions moze byc null
	 * @param rightActions moze byc null
	 */
	public static Selector appendSmallTopMenu( Selector selector, String title, Object[] leftActions, Object[] rightActions )
	{
		JLabel header = new JLabel( title );
		header.setHorizontalAlignment( JLabel.CENTER );
		JPanel top = Swing.borderHorizontal( 2,
			leftActions == null ? null : Swing.toolBar( false, false, leftActions ),
			header,
			rightActions == null ? null : Swing.toolBar( false, false, rightActions )
		);
		return ComponentFactory.replaceSelectorPane( selector,
			Swing.borderVertical( 2, top, selector.getPane(), null ) );
	}

	/**
	 * Menu kontekstowe drzewa: prawy przycisk zaznacza wezel pod kursorem
	 * i pokazuje menu dla wybranego obiektu.
	 */
	public abstract static class TreeMenuHandler extends MouseAdapter
	{
		private final TreeSelector selector;

		public TreeMenuHandler( TreeSelector selector )
		{
			this.selector = selector;
		}

		protected abstract JPopupMenu createMenuForObject( Object object );

		public void mousePressed( MouseEvent e ) { maybeShowMenu( e ); }
		public void mouseReleased( MouseEvent e ) { maybeShowMenu( e ); }

		private void maybeShowMenu( MouseEvent e )
		{
			if( !e.isPopupTrigger() ) return;
			if( e.getComponent() instanceof JTree )
			{
				JTree tree = (JTree)e.getComponent();
				TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
				if( path == null ) return;
				tree.setSelectionPath( path );
			}
			Object object = selector.getSelectedItem();
			if( object == null ) return;
			JPopupMenu menu = createMenuForObject( object );
			if( menu != null )
				menu.show( e.getComponent(), e.getX(), e.getY() );
		}
	}
}
