/*
 * Builds the bar at the top of each main frame. A fixed tool bar on the east side holds the
 * sessions and preferences actions. Once a session is set, a second tool bar holds one button for
 * each module the session's user may open. setSession is called once with null from the
 * constructor and may be called once more with the real session.
 */
package solvitix.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;

import solvitix.modules.start.SessionsPane;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.Swing;

import torn.dynamic.Dynamic;
import torn.util.ResourceManager;

class ApplicationMenu extends JPanel
{

	public ApplicationMenu()
	{
		super(new BorderLayout());
		setBorder(Borders.empty2Pixels);
		this.sessionsAction = SessionsPane.getSessionsAction();
		add(
			Swing.toolBar(true, false,
				new Object[] { sessionsAction, preferencesAction() }), BorderLayout.EAST);
		// Binds the sessions action to no session, and leaves the field null so that a later
		// single call with a real session passes the assertion in setSession.
		setSession(null);
		// Touching ModuleManager runs its static block, which registers every module proxy before
		// any session is set.
		ModuleManager.getAllModules();	// Force modules registration
	}

/**
 * Actions.
 */
	private final SessionsPane.SessionAction sessionsAction;


/**
 * Current session manager.
 */
	private Session session = null;
	public Session getSession() { return session; }
	public void setSession(Session session)
	{
		// With assertions enabled, a second non-null session fails here, so each menu is bound to
		// at most one session.
		assert (this.session == null);
		this.session = session;

		//
		// Update action state.
		//

		this.sessionsAction.setSession(session);

		//
		// Update session-dependent elements.
		//

		if (session != null)
		{
			// Modules
			ArrayList<ModuleManager.ModuleProxy> selected =
				new ArrayList<ModuleManager.ModuleProxy>();
			// Buttons follow registration order, and only modules the session's user may see get
			// one.
			for (ModuleManager.ModuleProxy module : ModuleManager.getAllModules())
				if (module.canBeShown(session.getUser()))
					selected.add(module);

			Object[] actions = new Object[selected.size()];
			for (int i = selected.size() - 1 ; i >= 0 ; i--)
				actions[i] = ModuleManager.openModuleAction(this.session, selected.get(i).getId(), true);
			// Added without a constraint, so BorderLayout puts this bar in the centre, beside the
			// east bar.
			add(Swing.toolBar(true, false, actions));
			revalidate();
		}
	}

	public Dimension getMaximumSize()
	{
		// The height is pinned to the preferred height, so a layout that honours maximum sizes can
		// widen the bar but never stretch it vertically.
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

/**
 * Configuration editor.
 */
	private AbstractAction preferencesAction = null;
	public Action preferencesAction()
	{
		// Built lazily once and reused; the constructor already calls this, so the cached action
		// backs the tool bar button.
		if (preferencesAction == null)
		{
			preferencesAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent event)
					{ Dynamic.instantiate("solvitix.modules.PreferencesEditor", JFrame.class); }
			};
			preferencesAction.putValue(Action.NAME, Language.getText("prefs.module-title"));
			preferencesAction.putValue(Action.SHORT_DESCRIPTION, Language.getText("prefs.module-description"));
			preferencesAction.putValue(Action.SMALL_ICON, ResourceManager.getIcon("cool/config.gif"));
		}
		return preferencesAction;
	}

}
