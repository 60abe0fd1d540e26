/*
 * Builds a menu with an open action for each module that the session's user may see, in the order
 * ModuleManager lists them.
 */
package solvitix.main;

import javax.swing.JMenu;

import solvitix.project.Session;
import solvitix.util.Language;

/**
 * Menu "Przejdz do": moduly dostepne dla uzytkownika sesji.
 */
public class Navigation
{
	public static JMenu createJumpToMenu( Session session )
	{
		JMenu menu = new JMenu( Language.getText("navigation.jump-to") );
		for( ModuleManager.ModuleProxy module : ModuleManager.getAllModules() )
			if( module.canBeShown( session.getUser() ) )
				menu.add( ModuleManager.openModuleAction( session, module.getId(), false ) );
		return menu;
	}
}
