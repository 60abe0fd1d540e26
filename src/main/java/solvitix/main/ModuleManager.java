/*
 * Registers the application's modules and opens them. Each ModuleProxy records a module's id,
 * names, class, icon and key stroke, and adds itself to a registry kept in creation order. The
 * static block creates every proxy when the class is first used. An InstanceModule builds one
 * module per session on demand through reflection, shows it in that session's MainFrame, and
 * disposes it when the session is removed. canBeShown decides from the user's kind and roles which
 * modules that user is offered.
 */
package solvitix.main;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import torn.dynamic.Dynamic;
import torn.util.ResourceManager;

public class ModuleManager
{

	public static abstract class ModuleProxy
	{
		protected final String id;
		protected final String shortName;
		protected final String longName;
		protected final String className;
		protected final String iconName;
		protected final KeyStroke keyStroke;

		ModuleProxy(String id, String shortName, String longName,
			String className, String iconName, KeyStroke keyStroke)
		{
			this.id = id;
			this.shortName = shortName;
			this.longName = longName;
			this.className = className;
			this.iconName = iconName;
			this.keyStroke = keyStroke;
			// Registration happens in the base constructor, so every proxy ever created lands in
			// the registry. A later proxy with the same id replaces the earlier one but keeps its
			// position.
			proxies.put(id, this);
		}

		public String getId() { return id; }
		/**
		 * The icon is loaded through ResourceManager on each call, and is null when no icon name
		 * was given.
		 */
		public Icon getIcon() { return iconName == null ? null : ResourceManager.getIcon(iconName); }
		public KeyStroke getKeyStroke() { return keyStroke; }
		public String getShortName() { return shortName; }
		public String getLongName() { return longName; }

		public abstract Module getModule(Session context);
		public abstract Module open(Session context);

		protected abstract boolean canBeShown(PalioUser user);
	}

	/**
	 * Insertion order is kept, so getAllModules returns modules in the order the static block
	 * creates them, and that becomes the tool bar order.
	 */
	private final static LinkedHashMap<String, ModuleProxy> proxies =
		new LinkedHashMap<String, ModuleProxy>(7);

	/**
	 * Returns the map's live values view rather than a copy.
	 */
	public static Collection<ModuleProxy> getAllModules() { return proxies.values(); }


	static final class InstanceModule extends ModuleProxy
		implements WorkspaceListener
	{
		/**
		 * Keyed by session, so each session gets its own module instance, created on the first
		 * getModule call.
		 */
		private final HashMap moduleCache = new HashMap(7);
		private final String[] roles;
		private final boolean admin;

		InstanceModule(String id, String shortName, String longName,
			String className, String iconName, KeyStroke keyStroke,
			boolean admin, String ... roles)
		{
			super(id, shortName, longName, className, iconName, keyStroke);
			// Every proxy listens to the workspace, so it can dispose its modules when their
			// session goes away.
			WorkspaceManager.addWorkspaceListener(this);
			this.roles = roles;
			this.admin = admin;
		}

		public Module getModule(Session context)
		{
			Module module = (Module) moduleCache.get(context);
			if (module == null)
				{
				// The session is passed as the only constructor argument to the class named by
				// className, and the result is cast to Module.
				module = (Module) Dynamic.instantiate(className, Module.class, new Object[] { context });
				moduleCache.put(context, module);
				}
			return module;
		}

		public void sessionAdded(CommonsSession context) {}
		public void activeSessionChanged(CommonsSession oldContext, CommonsSession newContext) {}

		public void sessionRemoved(CommonsSession context)
		{
			Module module = (Module) moduleCache.get(context);
			if (module != null)
			{
				// Disposal releases the module's registered disposables; removing the entry also
				// drops the cache's hold on the session.
				module.dispose();
				moduleCache.remove(context);
			}
		}

		public Module open(Session context)
		{
			// Needs the session's MainFrame to exist already, since getFrame is dereferenced
			// directly. The module caches its content pane and menu, so reopening reuses them.
			Module module = getModule(context);
			MainFrame.getFrame(context).activateModule(
				module.getTitle(), module.getContentPane(), module.getMenuBar());
			module.requestFocus();
			return module;
		}

		protected boolean canBeShown(PalioUser user)
		{
			// Admin users see exactly the modules flagged admin, whatever the roles. Designers
			// need one of the listed roles, as hasAnyRole decides, and any other user kind sees
			// nothing. For example, PROJECT_MANAGER is hidden from an admin and offered to a
			// designer holding "designer".
			if (user instanceof AdminUser) return admin;
			if (user instanceof DesignerUser) return ((DesignerUser)user).hasAnyRole(roles);
			return false;
		}

	}

	/**
	 * Module registration; each proxy registers itself on creation.
	 */
	static
	{
		// Creation order here sets the tool bar order. The boolean marks admin modules, and the
		// trailing strings are the designer roles that unlock each module.
		new InstanceModule("PROJECT_MANAGER",
			Language.getText("project.module-title"),
			Language.getText("project.module-description"),
			"solvitix.modules.projects.ProjectManager",
			"icon/designer16x16.gif", null, false, "designer");
		new InstanceModule("OBJECT_MANAGER",
			Language.getText("objects.module-title"),
			Language.getText("objects.module-description"),
			"solvitix.modules.ObjectManager",
			"cool/objects.gif", KeyStroke.getKeyStroke('1', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer", "designer-readonly");
		new InstanceModule("PAGE_MANAGER",
			Language.getText("pages.module-title"),
			Language.getText("pages.module-description"),
			"solvitix.modules.PageManager",
			"cool/page.gif", KeyStroke.getKeyStroke('2', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer", "designer-readonly");
		new InstanceModule("PRIVILEDGES_MANAGER",
			Language.getText("privs.module-title"),
			Language.getText("privs.module-description"),
			"solvitix.modules.PriviledgesManager",
			"cool/key.gif", KeyStroke.getKeyStroke('3', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer", "designer-readonly");
		new InstanceModule("ROLES_MANAGER",
			Language.getText("roles.module-title"),
			Language.getText("roles.module-description"),
			"solvitix.modules.RolesManager",
			"cool/roles.gif", KeyStroke.getKeyStroke('4', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer", "designer-readonly");
		new InstanceModule("TASKS_MANAGER",
			Language.getText("tasks.module-title"),
			Language.getText("tasks.module-description"),
			"solvitix.modules.tasks.TasksManager",
			"cool/tasks.gif", KeyStroke.getKeyStroke('5', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer", "designer-readonly", "task-manager");
		new InstanceModule("GlOBALS_MANAGER",
			Language.getText("globals.module-title"),
			Language.getText("globals.module-description"),
			"solvitix.modules.GlobalsManager",
			"cool/parameters.gif", KeyStroke.getKeyStroke('6', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer", "designer-readonly");
		new InstanceModule("CONNECTORS_MANAGER",
			Language.getText("connectors.module-title"),
			Language.getText("connectors.module-description"),
			"solvitix.modules.ConnectorsManager",
			"cool/parameters.gif", KeyStroke.getKeyStroke('7', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"designer");
		new InstanceModule("VERSION_MANAGER",
			Language.getText("versions.local.module-title"),
			Language.getText("versions.local.module-description"),
			"solvitix.modules.VersionManager",
			"cool/pages.gif", KeyStroke.getKeyStroke('8', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"versioner", "versioner-readonly");
		new InstanceModule("VERSION_SOURCE_MANAGER",
			Language.getText("versions.source.module-title"),
			Language.getText("versions.source.module-description"),
			"solvitix.modules.VersionSourceManager",
			"cool/pages.gif", KeyStroke.getKeyStroke('9', java.awt.event.KeyEvent.ALT_DOWN_MASK), false,
			"versioner");
		// The only module flagged admin, and it lists no roles.
		new InstanceModule("DS_USERS_MANAGER",
			Language.getText("users.module-title"),
			Language.getText("users.module-description"),
			"solvitix.modules.DesignerUsersManager",
			"cool/roles.gif", KeyStroke.getKeyStroke('1', java.awt.event.KeyEvent.ALT_DOWN_MASK), true);
	}

	private static ModuleProxy getProxy(String id)
	{
		ModuleProxy module = proxies.get(id);
		// Unknown ids fail at once with NoSuchElementException instead of yielding null.
		if (module == null)
			throw new NoSuchElementException("No module exists with id : " + id);
		return module;
	}

	static CommonFrame getFrameForModule(Session session, String id)
	{
		return MainFrame.getFrame(session);
	}


	/**
	 * Fails for unknown ids and needs the session's frame, as described for open.
	 */
	public static Module openModule(Session session, String id)
		{ return getProxy(id).open(session); }

	static Action openModuleAction(final Session session, final String id, boolean shortDescription)
	{
		// For example, OBJECT_MANAGER with shortDescription true gives an action named by its
		// short name, with the long name as tooltip, its icon and the Alt+1 accelerator.
		// PROJECT_MANAGER gets no accelerator because its key stroke is null.
		ModuleProxy moduleProxy = getProxy(id);
		Icon icon = moduleProxy.getIcon();
		KeyStroke stroke = moduleProxy.getKeyStroke();

		AbstractAction action = new AbstractAction()
		{
			// The session and id are captured, so each button opens its module in the session it
			// was made for.
			public void actionPerformed(ActionEvent event)
				{ openModule(session, id); }
		};

		action.putValue(Action.NAME, shortDescription ?
			moduleProxy.getShortName() : moduleProxy.getLongName());
		action.putValue(Action.SHORT_DESCRIPTION, moduleProxy.getLongName());
		if (icon != null)
			action.putValue(Action.SMALL_ICON, icon);
		if (stroke != null)
			action.putValue(Action.ACCELERATOR_KEY, stroke);
		return action;
	}

}
