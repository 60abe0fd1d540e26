/*
 * Lists the server's SQL connectors and runs a typed query against the selected one, showing the
 * result one page of 100 rows at a time. Listing and querying each run in a
 * MonitoredBackgroundProcess. The server call happens in performProcess, and the Swing models are
 * changed only in the Runnable handed to executeGUI_ifNotCancelled. The connector, SQL and start
 * row of the last shown page are kept so that the previous and next actions can re-run that query
 * at another offset.
 */
package solvitix.modules;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.connectors.SQLConnector;

import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

/**
 * Konektory SQL serwera: lista konektorow i zapytanie SQL do wybranego, wynik stronami.
 */
public
class ConnectorsManager extends Module
{
	private static final int PAGE_SIZE = 100;

	/**
	 * Maps each connector name to the text shown as the list's tooltip. It is a TreeMap, so names
	 * are listed in sorted order.
	 */
	private final Map<String, String> connectors = new TreeMap<String, String>();
	private final DefaultListModel connectorNames = new DefaultListModel();
	private final JList connectorList = new JList( connectorNames );
	private final JTextArea query = new JTextArea( 6, 40 );
	private final DefaultTableModel result = new DefaultTableModel()
	{
		public boolean isCellEditable( int row, int column ) { return false; }
	};
	private final JLabel rowsInfo = new JLabel( " " );

	/**
	 * These are set only after a page is shown, so paging repeats the last shown query even if the
	 * text area has changed since then.
	 */
	private String shownConnector, shownQuery;
	private long shownStart;

	private final Action refreshAction = action( CommonsLanguage.getText("generics.refresh"), "cool/refresh.gif" );
	private final Action executeAction = action( Language.getText("connectors.execute"), "small/gearwheel.gif" );
	private final Action previousAction = action( Language.getText("connectors.previous-page"), "small/back.gif" );
	private final Action nextAction = action( Language.getText("connectors.next-page"), "small/forward.gif" );

	public
	ConnectorsManager( Session context )
	{
		super( context, "CONNECTORS_MANAGER", Language.getText("connectors.module-title") );
	}

	public Container
	createContentPane()
	{
		connectorList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		connectorList.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				Object name = connectorList.getSelectedValue();
				connectorList.setToolTipText( name == null ? null : connectors.get( name ) );
				executeAction.setEnabled( name != null );
			}
		});
		// All three actions start disabled: execute needs a selected connector, and paging needs a
		// shown page.
		executeAction.setEnabled( false );
		previousAction.setEnabled( false );
		nextAction.setEnabled( false );
		query.setBorder( BorderFactory.createTitledBorder( Language.getText("connectors.query") ) );
		// The list is filled in the background as soon as the pane is built.
		refreshConnectors();

		JLabel header = new JLabel( Language.getText("connectors.module-title") );
		header.setHorizontalAlignment( JLabel.CENTER );
		Container left = Swing.borderVertical( 2,
			Swing.borderHorizontal( 2, null, header, Swing.toolBar( false, false, refreshAction ) ),
			new JScrollPane( connectorList ), null );
		Container right = Swing.splitVertical(
			Swing.borderVertical( 2, Swing.toolBar( false, false, executeAction, previousAction, nextAction ),
				new JScrollPane( query ), null ),
			Swing.borderVertical( 2, null, new JScrollPane( new JTable( result ) ), rowsInfo ) );
		return Utils.createHorizontalSplit( left, right, 0.25f );
	}

	public void
	requestFocus()
	{
		connectorList.requestFocus();
	}

	private Action
	action( String name, String icon )
	{
		Action action = new AbstractAction( name, ResourceManager.getIcon( icon ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// One class serves all four actions by comparing itself to the fields. The fields
				// are assigned before any click can happen, so the comparison works even though it
				// is written inside their own initializers. Paging is relative to the shown start
				// and never goes below row 0. For example, from 200 previous gives 100, and from
				// 50 it gives 0.
				if( this == refreshAction ) refreshConnectors();
				else if( this == executeAction ) execute( (String)connectorList.getSelectedValue(), query.getText(), 0 );
				else execute( shownConnector, shownQuery, Math.max( 0, shownStart + ( this == nextAction ? PAGE_SIZE : -PAGE_SIZE ) ) );
			}
		};
		action.putValue( Action.SHORT_DESCRIPTION, name );
		return action;
	}

	private void
	refreshConnectors()
	{
		new MonitoredBackgroundProcess( "Connectors listing", false, connectorList, Language.getText("connectors.please-wait") )
		{
			public void performProcess()
			{
				try
				{
					final Map<String, String> found = session.getConnectors();
					executeGUI_ifNotCancelled( new Runnable()
					{
						public void run()
						{
							// The previous selection is restored by name after the reload when
							// that name is still listed.
							Object selected = connectorList.getSelectedValue();
							connectors.clear();
							connectors.putAll( found );
							connectorNames.clear();
							for( String name : connectors.keySet() )
								connectorNames.addElement( name );
							connectorList.setSelectedValue( selected, true );
						}
					});
				}
				catch( OmeaException ex )
				{
					executeGUI_anyway( Messages.runnable_showErrorMessage( Language.getText("connectors.listing-failed"), ex ) );
				}
			}
		}.start();
	}

	/**
	 * Wykonuje zapytanie na serwerze i pokazuje strone wyniku od wiersza 'start'.
	 */
	private void
	execute( final String connector, final String sql, final long start )
	{
		// Nothing runs without a selected connector or with blank SQL.
		if( connector == null || sql.trim().length() == 0 ) return;
		new MonitoredBackgroundProcess( "SQL query", false, connectorList, Language.getText("connectors.please-wait") )
		{
			public void performProcess()
			{
				try
				{
					// This asks for PAGE_SIZE rows from start. The labels and paging below use the
					// start that the returned page reports.
					final SQLConnector.QueryResult page = session.executeSQLquery( connector, sql, start, PAGE_SIZE );
					executeGUI_ifNotCancelled( new Runnable()
					{
						public void run()
						{
							shownConnector = connector;
							shownQuery = sql;
							shownStart = page.start;
							result.setDataVector( page.rows.toArray( new Object[0][] ), page.columns );
							// Rows are numbered from 1. For example, a page starting at 100 with
							// 100 rows reads 101 to 200.
							rowsInfo.setText( page.rows.isEmpty() ? Language.getText("connectors.no-rows")
								: Language.getText( "connectors.rows", page.start + 1, page.start + page.rows.size() ) );
							// Previous is enabled past the first row, and next only when the page
							// reports more rows.
							previousAction.setEnabled( page.start > 0 );
							nextAction.setEnabled( page.more );
						}
					});
				}
				catch( OmeaException ex )
				{
					// Errors are passed to executeGUI_anyway, not to the not-cancelled variant
					// used for results.
					executeGUI_anyway( Messages.runnable_showErrorMessage( Language.getText("connectors.query-failed"), ex ) );
				}
			}
		}.start();
	}
}
