/*
 * Lists the versions taken from session.versionerSource() in a selection pane, with no toolbar,
 * and lets navigation select one of them.
 */
package solvitix.modules;

import java.awt.Container;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

public
class VersionSourceManager extends Module implements Navigable
{
	private final Selector versionSelector;

	public
	VersionSourceManager( Session context )
	{
		super( context, "VERSION_SOURCE_MANAGER", Language.getText("versions.source.module-title") );
		versionSelector = session.versionerSource().versions().createSelectionPane( true );
	}

	public Container
	createContentPane()
	{
		return versionSelector.getPane();
	}

	public void
	requestFocus()
	{
		versionSelector.getControl().requestFocus();
	}

	/**
	 * {@inheritDoc}
	 */
	public void showItem( Object item )
	{
		// Items other than OmeaObjectId are ignored, and a vetoed selection is dropped silently.
		if( item instanceof OmeaObjectId )
		{
			try
			{ versionSelector.setSelectedItem( item ); }
			catch( VetoException e ) {}
		}
	}
}
