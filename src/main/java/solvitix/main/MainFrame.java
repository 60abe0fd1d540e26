/*
 * Manages the top-level windows: one per workspace session, plus at most one empty frame kept in
 * the map under a null key while no session is bound. The listener installed by
 * installFrameHandler creates or reuses a frame when a session becomes active. It binds the
 * frame's ApplicationMenu to that session and builds its menu bar. Modules then call
 * activateModule to swap the desktop content and splice their own menus in. close() ends the
 * frame's session and exits the application once no frame is left.
 */
package solvitix.main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

import solvitix.Application;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonFrame;
import palio.application.gui.Swing;
import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.Messages;
import palio.services.users.PalioUser;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

/**
 * Top-most frame of the application.
 * <p><b>Content:</b><ul>
 *  <li>menu: application menu and trailing "help" menu, module menus
 *   are dynamically added in the middle.
 *  <li>visual area: application menu tool bar and desktop showing
 *   the active module.
 * </ul>
 */
public class MainFrame extends CommonFrame
{

	private MainFrame()
	{
		super(Home.getApplicationTitle());
		this.desktop = new DesktopBackground();
		setContentPane(
			Swing.borderVertical(0, applicationMenu,
				desktop, null));
		GUIUtils.maximize(this);
		// Closing the window does nothing by itself; close() holds the logic for ending the
		// session and exiting.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	private final ApplicationMenu applicationMenu = new ApplicationMenu();
	private DesktopBackground desktop;
	private PalioUser user;

	private static final VetoableChangeListener doNotSelect =
		new VetoableChangeListener()
		{
			public void vetoableChange(java.beans.PropertyChangeEvent evt)
				throws java.beans.PropertyVetoException
			{
				if (evt.getPropertyName().equals(JInternalFrame.IS_SELECTED_PROPERTY))
					throw new PropertyVetoException(null, evt);
			}
		};

	private Component[] lastMenu = null;
	public void activateModule(String moduleTitle, Component frame, Component[] menu)
	{
		// Requires the frame to be bound to a session already, since the title reads the menu's
		// session name.
		setTitle(Home.getApplicationTitle() +
			" [" + applicationMenu.getSession().getName() + "] - " + moduleTitle);

		JMenuBar menuBar = getJMenuBar();
		// Menus of the previous module are removed first, so switching modules never piles up
		// entries.
		if (lastMenu != null) for (Component component : lastMenu) menuBar.remove(component);
		lastMenu = menu;
		if (lastMenu != null)
			for (Component component : lastMenu) menuBar.add(component, menuBar.getComponentCount() - 3);
		menuBar.validate();
		menuBar.repaint();

		this.desktop.setFrame(frame);
		this.desktop.validate();
		this.desktop.repaint();
	}

/**
 * Custom layer - tiles the background icon and hosts the active module.
 */
	private static final class DesktopBackground extends JComponent
	{
		private final Icon icon = ResourceManager.getIcon("background/lines.gif");
		private final int iconWidth = icon.getIconWidth();
		private final int iconHeight = icon.getIconHeight();

		public DesktopBackground()
		{
			setBackground(Color.white);
			setDoubleBuffered(false);
		}

		public void paintComponent(Graphics g)
		{
			Rectangle clip = g.getClipBounds();
			// Clip edges are rounded down to multiples of the icon size, so tiles stay aligned to
			// the component origin whatever region repaints. For example, clip x 50, width 100 and
			// icon width 20 give tiles from 40 through 140.
			int start_x = clip.x - clip.x % iconWidth;
			int start_y = clip.y - clip.y % iconHeight;
			int end_x = clip.x + clip.width - ((clip.x + clip.width) % iconWidth);
			int end_y = clip.y + clip.height - ((clip.y + clip.height) % iconHeight);
			for (int x = start_x ; x <= end_x ; x += iconWidth)
				for (int y = start_y ; y <= end_y ; y += iconHeight)
					icon.paintIcon(this, g, x, y);
		}


		private Component frame;
		/**
		 * The single hosted module component always fills the whole desktop.
		 */
		public void doLayout()
			{ if (frame != null) frame.setBounds(0, 0, getWidth(), getHeight()); }
		/**
		 * Revalidation started inside the hosted module stops here instead of climbing to the
		 * window.
		 */
		public boolean isValidateRoot()
			{ return true; }
		/**
		 * The previous module's component is removed, so only one is hosted at a time.
		 */
		public void setFrame(Component frame)
			{removeAll(); this.frame = frame; add(frame); }
		/**
		 * Reported opaque because paintComponent covers every clipped pixel with tiles.
		 */
		public boolean isOpaque()
			{ return true; }
	}

/**
 * Frames management.
 */
	private static HashMap<CommonsSession, MainFrame> frames =
		new HashMap<CommonsSession, MainFrame>();

	/**
	 * Returns null for a session whose frame has not been created yet or has already been removed.
	 */
	public static MainFrame getFrame(CommonsSession session)
	{
		return frames.get(session);
	}

	public static void installFrameHandler()
	{
		WorkspaceManager.addWorkspaceListener(new MainFrameHandler());
	}

	private static class MainFrameHandler implements WorkspaceListener
	{
		public void sessionAdded(CommonsSession context) { }

		public void sessionRemoved(CommonsSession context)
			{
			// Expects a frame for the removed session; the frame is disposed and dropped from the
			// map.
			MainFrame frame = frames.get(context);
			frame.dispose();
			frames.remove(context);
			}

		public void activeSessionChanged(CommonsSession oldContext, CommonsSession newContext)
			{
			if (newContext == null) return;

			// Change current frame.
			// A session logged on anew gets its frame built again: its user may differ.
			MainFrame frame = frames.get(newContext);
			// Same session with the same user, compared by identity, only brings the frame
			// forward. A different user causes the old frame to be disposed and a new one bound,
			// since the modules offered depend on the user.
			if (frame != null && frame.user == ((Session) newContext).getUser())
				{
				frame.toFront();
				return;
				}
			if (frame != null) frames.remove(newContext).dispose();

			// Reuse the empty frame if there is one.
			frame = frames.remove(null);
			// The empty frame, if there was one, has just been taken out from under the null key;
			// otherwise a new frame is made.
			if (frame == null) frame = new MainFrame();
			frames.put(newContext, frame);
			frame.user = ((Session) newContext).getUser();

			// An empty or new frame has only had setSession(null), so this single non-null call
			// passes the menu's assertion.
			frame.applicationMenu.setSession((Session) newContext);
			frame.setTitle(Home.getApplicationTitle() + " [" + newContext.getName() + "]");

			// Standard menu.
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(CommonActions.createAppMenu(newContext));
			menuBar.add(Navigation.createJumpToMenu((Session) newContext));
			// The glue pushes help to the right edge; these last three entries are what the count
			// - 3 index in activateModule relies on.
			menuBar.add(Box.createHorizontalGlue());
			menuBar.add(CommonActions.createHelpMenu());
			frame.setJMenuBar(menuBar);

			// Frame.
			frame.setVisible(true);
			}
	}

	public static void startEmptyFrame()
	{
		MainFrame emptyFrame = new MainFrame();
		// Kept under the null key until a session adopts it or it is closed.
		frames.put(null, emptyFrame);
		emptyFrame.setVisible(true);
	}

	public void close()
	{
		Session session = applicationMenu.getSession();
		if (session == null) // No session active.
		{
			dispose();
			frames.remove(null);
		}
		else
		{
			WorkspaceManager.closeSession(applicationMenu.getSession());
			// If no frame is left after the session closes and the user declines to exit, a fresh
			// empty frame keeps the application running.
			if (frames.isEmpty() && // Generic window is closed.
				!Messages.confirm(null, Language.getText("app.confirm-exit")))
			{
				startEmptyFrame();
			}
		}
		// Reached after either branch, and exits only when the map holds no frame.
		if (frames.isEmpty()) Application.exit();
	}

}
