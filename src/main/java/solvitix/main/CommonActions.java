/*
 * Holds application-wide Swing actions and builds the application and help menus from them. The
 * about, exit and log actions are static and shared by every frame. They reach their targets by
 * class and method name, so renaming about, maybeExit or showLogFrame breaks them at run time
 * rather than at compile time. Only the refresh action is built per call, bound to one session.
 */
package solvitix.main;

import javax.swing.Action;
import javax.swing.JMenu;

import solvitix.about.AboutBox;
import solvitix.util.Language;

import palio.application.session.CommonsSession;
import palio.application.util.CommonsLanguage;

import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Application wide actions. Implementation depends on 'session' aspects.
 */
public class CommonActions
{

/**
 * Application menu.
 */
	public static JMenu createAppMenu(CommonsSession context)
	{
		// The refresh entry is created fresh for the given session, while the log and exit entries
		// are the shared static actions.
		return GUIUtils.createMenu(Language.getText("app.title"),
			new Object[] { action_showErrors, action_refresh(context), "-", action_exit });
	}

/**
 * Help menu.
 */
	public static JMenu createHelpMenu()
	{
		return GUIUtils.createMenu(Language.getText("help.title"),
			new Object[] { action_about });
	}

/**
 * Environment.
 */
	private static Action action_about = new GenericAction(Language.getText("app.about.title"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/inform.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("cool/help.gif")),
				new StaticInvocation("solvitix.main.CommonActions", "about"));
	private static Action action_exit = new GenericAction(Language.getText("app.exit"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/thumb-down.gif")),
				new StaticInvocation("solvitix.Application", "maybeExit"));
	private static Action action_showErrors = new GenericAction(CommonsLanguage.getText("log-history.title"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
				new StaticInvocation("palio.application.log.LogFrame", "showLogFrame"));

/**
 * Session.
 */
	private static Action action_refresh(CommonsSession context)
		{
		// A new action for each menu, so each frame's refresh calls refreshData on its own session
		// through reflection.
		return new GenericAction(Language.getText("app.refresh-all"),
			new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
				new MethodInvocation(context, "refreshData"));
		}

	/**
	 * Returns the shared instance, so every caller gets the same action object.
	 */
	public static Action getAboutAction()
	{
		return action_about;
	}


/**
 * Displays application about box.
 */
	private static AboutBox aboutBox = null;
	public static void about()
	{
		// The about box is created on first use, and the same instance is shown on every later
		// call.
		if (aboutBox == null) aboutBox = new AboutBox();
		aboutBox.show();
	}

}
