/*
 * Lists the local versions taken from session.versioner() in one selection pane and lets
 * navigation select a version. The toolbar carries a single action that uploads and executes a
 * portal file, built with the session and this module's frame.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;

import solvitix.main.Module;
import solvitix.portal.UploadAndExecutePortalFileAction;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Swing;
import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

public
class VersionManager extends Module implements Navigable
{
	private final Selector versionSelector;

	public
	VersionManager( Session context )
	{
		super( context, "VERSION_MANAGER", Language.getText("versions.local.module-title") );
		versionSelector = session.versioner().versions().createSelectionPane( true );
	}

	public Container
	createContentPane()
	{
		return versionSelector.getPane();
	}

	public Component
	createToolBar()
	{
		Object[] toolBarData = new Object[]
		{
			new UploadAndExecutePortalFileAction( session, getFrame() )
		};

		return Swing.toolBar( false, false, toolBarData );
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
		// Only OmeaObjectId items are selected and any other item is ignored. A VetoException from
		// the selector is swallowed, so a refused selection does not reach the caller.
		if( item instanceof OmeaObjectId )
		{
			try
			{ versionSelector.setSelectedItem( item ); }
			catch( VetoException e ) {}
		}
	}
}
