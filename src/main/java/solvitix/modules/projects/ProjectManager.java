package solvitix.modules.projects;

import java.awt.Container;

import javax.swing.JSplitPane;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Swing;

import torn.omea.gui.selectors.Selector;

/**
 * Projekt: historia zmian projektantow u gory, latki z edytorem u dolu.
 * Selektory powstaja od razu, bo DesignerHistory.showObjectHistory dziala dopiero po createSelector.
 */
public
class ProjectManager extends Module
{
	private final Selector historySelector = session.palio().history().createSelector();
	private final Selector patchSelector = session.palio().patches().createSelector( true );

	public
	ProjectManager( Session context )
	{
		super( context, "PROJECT_MANAGER", Language.getText("project.module-title") );
	}

	public Container
	createContentPane()
	{
		JSplitPane split = Swing.splitVertical( historySelector.getPane(), patchSelector.getPane() );
		split.setResizeWeight( 0.7 );
		return split;
	}

	public void
	requestFocus()
	{
		historySelector.getControl().requestFocus();
	}
}
