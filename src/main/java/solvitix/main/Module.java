package solvitix.main;

import java.awt.Component;
import java.awt.Container;

import solvitix.project.Session;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Swing;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * Generic module interface.
 *
 */
public abstract class Module implements Disposable
{

/**
 * Disposables.
 */
	protected final Disposables disposables = new Disposables();

/**
 * Disposes all registered disposables.
 */
	public void dispose() { disposables.disposeAll(); }

	private final String title;
	private final String id;

	protected final Session session;

	public Module(Session context, String id, String title)
		{ this.session = context; this.id = id; this.title = title; }

	public String getId() { return id; }
	public String getTitle() { return title; }

/**
 * Empty by default.
 */
	protected Component createToolBar() { return null; }


/**
 * Menu bar.
 * Generally, contents of menu bar must be stable among any state
 * during lifecycle of 'this' instance.
 * Empty by default.
 */
	private Component[] menuBar;
	protected Component[] createMenuBar() { return null; }
	public Component[] getMenuBar()
	{
		// A null result is not cached, so createMenuBar runs again on each call until it returns
		// menus.
		if (menuBar == null) menuBar = createMenuBar();
		return menuBar;
	}


/**
 * Content pane, with the tool bar on top if there is one.
 * After creation is added a listener for l&f change.
 * @see #createContentPane()
 */
	private Container contentPane;
	public abstract Container createContentPane();
	/**
	 * Returns null if the session has no frame yet.
	 */
	protected CommonFrame getFrame() { return MainFrame.getFrame(session); }
	public Container getContentPane()
	{
		// Built once. The tool bar, if any, wraps the content, and the look-and-feel handler is
		// tied to disposables so dispose() removes it.
		if (contentPane == null)
		{
			contentPane = createContentPane();
			Component toolBar = createToolBar();
			if (toolBar != null)
				contentPane = Swing.borderVertical(0, toolBar, contentPane, null);
			CommonUIManager.installLookAndFeelHandler(contentPane, disposables);
		}
		return contentPane;
	}

	/**
	 * Allow to connect some action needed after opening a frame.
	 */
	public void requestFocus() { }

	/**
	 * Force this module to be visible.
	 */
	public void open() { ModuleManager.openModule(session, id); }


	public Session getSession() { return session; }

}
