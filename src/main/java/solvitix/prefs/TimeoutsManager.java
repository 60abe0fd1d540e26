/*
 * Holds one shared timeouts object, created on first request and filled from the /timeouts
 * preferences node when global preferences exist. A listener then reloads all five periods
 * whenever that node changes.
 */
package solvitix.prefs;

import solvitix.project.TimeoutsTheme;

import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

/**
 * Czasy oczekiwania polaczen z serwerem, brane z wezla preferencji /timeouts
 * (w milisekundach) i uaktualniane po jego zmianach.
 */
public class TimeoutsManager
{
	public static final String NODE = "/timeouts";

	private static TimeoutsTheme instance = null;

	public static synchronized Timeouts getInstance()
	{
		if( instance == null )
		{
			instance = new TimeoutsTheme();
			Preferences root = Preferences.getGlobalInstance();
			if( root != null )
			{
				final Preferences node = root.node( NODE );
				load( node );
				node.addPreferenceChangeListener( new PreferenceChangeListener()
				{
					public void preferenceChange( PreferenceChangeEvent e ) { load( node ); }
				});
			}
		}
		return instance;
	}

	/**
	 * Shares the class lock with getInstance, so a reload cannot interleave with the first
	 * creation.
	 */
	private static synchronized void load( Preferences node )
	{
		instance.setWaitingForFreeCall( period( node, "waiting-for-free-call", 20000 ) );
		instance.setAuthorizationTimeout( period( node, "authorization", 20000 ) );
		instance.setDefaultTimeout( period( node, "default", 60000 ) );
		instance.setListenNoMessageTimeout( period( node, "listen-no-message", 60000 ) );
		instance.setListenRecallTime( period( node, "listen-recall", 5000 ) );
	}

	private static TimePeriod period( Preferences node, String key, int defaultMillis )
	{
		// Values below 1 are raised to 1 ms, so 0 or -500 becomes 1. A missing key gives the
		// default, e.g. 20000 for waiting-for-free-call.
		return new TimePeriod( Math.max( 1L, node.getInt( key, defaultMillis ) ) );
	}
}
