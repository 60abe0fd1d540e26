/*
 * Session dialog. A toolbar action opens a modal dialog around this panel, where the user opens a
 * new session from a host, port and instance. When the window has a session, the panel also shows
 * its user and offers either a log-on button or buttons to close it, change the password and show
 * the account. Listing instances queries the server on a background thread and updates the combo
 * on the Swing thread, and opening a session or handing off to UserManager disposes the dialog
 * first.
 */
package solvitix.modules.start;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import solvitix.Application;
import solvitix.project.AnonymousConnector;
import solvitix.project.Session;
import solvitix.project.UserManager;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.session.SessionSource;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.Threads;
import torn.util.ResourceManager;

/**
 * Okno sesji: otwarcie nowej sesji (serwer, port, instancja) oraz
 * zamkniecie aktywnej sesji, zmiana hasla i dane konta jej uzytkownika.
 */
public class SessionsPane extends JPanel
{
	/**
	 * Initial port text whenever no session is given.
	 */
	public static final int DEFAULT_PORT = 5465;

	/**
	 * Akcja paska narzedzi okna glownego; kazde okno ma wlasna, z wlasna sesja (null dla pustego okna).
	 */
	public static class SessionAction extends AbstractAction
	{
		/**
		 * Set through setSession; null makes the dialog show only the open-session part.
		 */
		private Session session;

		SessionAction()
		{
			super( Language.getText("sessions.title"), ResourceManager.getIcon("cool/sessions.gif") );
			putValue( Action.SHORT_DESCRIPTION, Language.getText("sessions.description") );
		}

		public void setSession( Session session ) { this.session = session; }

		public void actionPerformed( ActionEvent e )
		{
			// The dialog is owned by the window of the clicked component when there is one;
			// because it is modal, setVisible blocks until it is closed.
			Component source = e.getSource() instanceof Component ? (Component)e.getSource() : null;
			JDialog dialog = new JDialog( source == null ? null : SwingUtilities.getWindowAncestor( source ),
				Language.getText("sessions.title") );
			dialog.setModal( true );
			dialog.setContentPane( new SessionsPane( session, dialog ) );
			dialog.pack();
			dialog.setLocationRelativeTo( source );
			dialog.setVisible( true );
		}
	}

	public static SessionAction getSessionsAction()
	{
		return new SessionAction();
	}

	//-------------------------------------------------------------------

	private final Session session;
	private final JDialog dialog;
	private final JTextField host = new JTextField( "localhost", 16 );
	private final JTextField port = new JTextField( String.valueOf( DEFAULT_PORT ), 6 );
	private final JComboBox<String> instance = new JComboBox<String>();
	private final JLabel serverVersion = new JLabel( " " );

	private SessionsPane( Session session, JDialog dialog )
	{
		super( new BorderLayout() );
		this.session = session;
		this.dialog = dialog;
		setBorder( Borders.empty6Pixels );
		// Editable, so an instance name can be typed without listing the instances first.
		instance.setEditable( true );
		// Fields are prefilled from the session's source, so reopening that session needs no
		// typing.
		if( session != null )
		{
			SessionSource source = session.getSource();
			host.setText( source.getHost() );
			port.setText( String.valueOf( source.getPort() ) );
			instance.setSelectedItem( source.getInstance() );
		}

		Box content = Box.createVerticalBox();
		content.add( createOpenPane() );
		if( session != null ) content.add( createActivePane() );
		add( content, BorderLayout.CENTER );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( new JButton( new AbstractAction( Language.getText("sessions.close-window") )
		{
			public void actionPerformed( ActionEvent e ) { SessionsPane.this.dialog.dispose(); }
		}));
		add( buttons, BorderLayout.SOUTH );
	}

	private JComponent createOpenPane()
	{
		JPanel pane = new JPanel( new GridBagLayout() );
		pane.setBorder( BorderFactory.createTitledBorder( Language.getText("sessions.open-session") ) );
		addRow( pane, 0, Language.getText("sessions.host"), host, null );
		addRow( pane, 1, Language.getText("sessions.port"), port, null );
		addRow( pane, 2, Language.getText("sessions.instance"), instance, new JButton( new AbstractAction( Language.getText("sessions.list-instances") )
		{
			public void actionPerformed( ActionEvent e ) { listInstances(); }
		}));
		addRow( pane, 3, "", serverVersion, null );
		JButton open = new JButton( new AbstractAction( Language.getText("sessions.open") )
		{
			public void actionPerformed( ActionEvent e ) { openSession(); }
		});
		addRow( pane, 4, "", null, open );
		// The open button is the dialog's default, so Enter opens the session.
		dialog.getRootPane().setDefaultButton( open );
		return pane;
	}

	private JComponent createActivePane()
	{
		JPanel pane = new JPanel( new GridBagLayout() );
		pane.setBorder( BorderFactory.createTitledBorder( Language.getText("sessions.active-session", session.getName()) ) );
		// The account-name row appears only when the session has a user.
		if( session.getUser() != null ) addRow( pane, 0, Language.getText("sessions.your-account.names"), new JLabel( session.getUserName() ), null );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT, 4, 0 ) );
		addRow( pane, 1, "", buttons, null );
		// A disconnected session offers only log on; the other buttons are added only for a
		// connected session.
		if( !session.isConnected() )
		{
			buttons.add( new JButton( new AbstractAction( Language.getText("sessions.log-on") )
			{
				public void actionPerformed( ActionEvent e )
				{
					dialog.dispose();
					session.startLogon();
				}
			}));
			return pane;
		}
		buttons.add( new JButton( new AbstractAction( Language.getText("sessions.close-session") )
		{
			public void actionPerformed( ActionEvent e )
			{
				// The dialog stays open when the session is still connected afterwards, for
				// example after the user declines the confirmation.
				Application.closeSessionWithConfirm( SessionsPane.this, session );
				if( !session.isConnected() ) dialog.dispose();
			}
		}));
		buttons.add( new JButton( new AbstractAction( Language.getText("sessions.change-password") )
		{
			public void actionPerformed( ActionEvent e )
			{
				dialog.dispose();
				UserManager.changePassword( session );
			}
		}));
		buttons.add( new JButton( new AbstractAction( Language.getText("sessions.your-account") )
		{
			public void actionPerformed( ActionEvent e )
			{
				dialog.dispose();
				UserManager.yourAccount( session );
			}
		}));
		return pane;
	}

	/**
	 * Builds one row: a label, a field that takes the spare width, and an optional button at
	 * natural size; a null field is replaced by an empty strut, so the button still lands in the
	 * third cell.
	 */
	private static void addRow( JPanel pane, int row, String label, Component field, Component button )
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets( 2, 4, 2, 4 );
		c.anchor = GridBagConstraints.WEST;
		pane.add( new JLabel( label ), c );
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		if( field != null ) pane.add( field, c );
		else pane.add( Box.createHorizontalStrut( 0 ), c );
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		if( button != null ) pane.add( button, c );
	}

	//-------------------------------------------------------------------

	private Integer portNumber()
	{
		// Spaces around the text are trimmed; " 80 " gives 80, while "8o" shows an error and gives
		// null.
		try
			{ return Integer.valueOf( port.getText().trim() ); }
		catch( NumberFormatException ex )
		{
			Messages.showErrorMessage( Language.getText("sessions.bad-port", port.getText()) );
			return null;
		}
	}

	private void listInstances()
	{
		// Host and port are read on the Swing thread before the background task starts, and the
		// task uses only these copies.
		final String hostName = host.getText().trim();
		final Integer portNumber = portNumber();
		if( portNumber == null ) return;
		Threads.startAsynchronous( "Listing instances", true, new Runnable()
		{
			public void run()
			{
				try
				{
					final String[] instances = AnonymousConnector.getInstances( hostName, portNumber );
					final String version = AnonymousConnector.getServerVersion( hostName, portNumber );
					SwingUtilities.invokeLater( new Runnable()
					{
						public void run()
						{
							// The typed text is put back after the model swap, so a name entered
							// by hand survives; for empty text the new model keeps its own
							// selection, which is the first instance when there are any.
							Object typed = instance.getEditor().getItem();
							instance.setModel( new DefaultComboBoxModel<String>( instances ) );
							if( typed != null && typed.toString().length() > 0 ) instance.setSelectedItem( typed );
							serverVersion.setText( Language.getText("sessions.server-version", version) );
							// Repacks because the version label and the list may have changed the
							// preferred size.
							dialog.pack();
						}
					});
				}
				catch( OmeaException ex )
				{
					Messages.showErrorMessage( ex );
				}
			}
		});
	}

	private void openSession()
	{
		String hostName = host.getText().trim();
		Integer portNumber = portNumber();
		Object item = instance.getEditor().getItem();
		// The editor text is read rather than the selected item, so text that was typed but not
		// committed still counts.
		String instanceName = item == null ? "" : item.toString().trim();
		if( portNumber == null ) return;
		// A bad port has already been reported by portNumber; an empty host or instance gets its
		// own message.
		if( hostName.length() == 0 || instanceName.length() == 0 )
		{
			Messages.showErrorMessage( Language.getText("sessions.host-and-instance-required") );
			return;
		}
		// The dialog closes before Application opens the session.
		dialog.dispose();
		Application.openSession( hostName, portNumber.intValue(), instanceName );
	}
}
