/*
 * Small static helpers shared by the Swing interface. They read a resource URL as text or as
 * properties, format byte counts, build struts, fillers, split panes and lighter colours, and
 * replace a document's text. They also wire behaviour onto existing components: Escape closes a
 * frame, a left double click runs an action, and a component is enabled only while a list model
 * has entries. No helper keeps state of its own; the listener helpers leave their listeners
 * attached for the life of the component or model.
 */
package solvitix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Drobne narzedzia ogolne.
 */
public class Utils
{
	//-------------------------------------------------------------------
	// pliki

	public static String getFileContentAsString( URL url )
	{
		// A null URL and any read failure both give an empty string, so callers cannot tell a
		// missing resource from an empty one.
		if( url == null )
			return "";
		try( InputStream in = url.openStream() )
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads all the bytes before decoding, so a multi-byte UTF-8 sequence is never split
			// across buffers.
			in.transferTo( out );
			return out.toString( StandardCharsets.UTF_8 );
		}
		catch( IOException ex )
			{ return ""; }
	}

	/**
	 * Always returns a Properties object: empty when the URL is null, and read errors are
	 * swallowed.
	 */
	public static Properties getFileContentAsProperties( URL url )
	{
		Properties properties = new Properties();
		if( url != null )
			try( InputStream in = url.openStream() )
				{ properties.load( in ); }
			catch( IOException ex ) {}
		return properties;
	}

	/**
	 * Uses binary units: 1023 gives "1023 B", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB".
	 * Negative values fall into the bytes branch, and the decimal separator follows the default
	 * locale of String.format.
	 */
	public static String formatBytes( long bytes )
	{
		if( bytes < 1024 )
			return bytes + " B";
		if( bytes < 1024 * 1024 )
			return String.format( "%.1f KB", bytes / 1024.0 );
		return String.format( "%.1f MB", bytes / ( 1024.0 * 1024.0 ) );
	}

	//-------------------------------------------------------------------
	// komponenty

	public static Component createRigidVerticalStrut( int height )
	{
		return Box.createRigidArea( new Dimension( 0, height ) );
	}

	public static Component createRigidHorizontalStrut( int width )
	{
		return Box.createRigidArea( new Dimension( width, 0 ) );
	}

	/**
	 * Pusty element zajmujacy miejsce w marginesie edytora.
	 */
	public static Component createFiller()
	{
		// Minimum and preferred sizes are zero, but the maximum height is Short.MAX_VALUE, so in a
		// vertical box it soaks up spare height while taking no width.
		return new Box.Filler( new Dimension( 0, 0 ), new Dimension( 0, 0 ), new Dimension( 0, Short.MAX_VALUE ) );
	}

	/**
	 * Rozjasnia kolor: skladowe dzielone przez factor (jak Color.brighter()).
	 */
	public static Color brighter( Color color, double factor )
	{
		// Components below this floor are raised to it first, so black still brightens. For factor
		// 0.7 the floor is (int)(1/0.3) = 3, and 3 / 0.7 gives 4, so black becomes (4,4,4). Factor
		// must be below 1 for the result to be lighter.
		int min = (int)( 1.0 / ( 1.0 - factor ) );
		int r = Math.max( color.getRed(), min ), g = Math.max( color.getGreen(), min ), b = Math.max( color.getBlue(), min );
		// Each channel is divided by the factor and capped at 255: with factor 0.7, 200 becomes
		// 285 and is capped to 255. Alpha is carried over unchanged.
		return new Color( Math.min( (int)( r / factor ), 255 ), Math.min( (int)( g / factor ), 255 ),
			Math.min( (int)( b / factor ), 255 ), color.getAlpha() );
	}

	/**
	 * Poziomy podzial; ratio to udzial lewej czesci, ustawiany po pierwszym wyswietleniu.
	 */
	public static JSplitPane createHorizontalSplit( Component left, Component right, final float ratio )
	{
		final JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, left, right );
		// The resize weight gives the left side the same share of any later growth.
		split.setResizeWeight( ratio );
		split.addComponentListener( new ComponentAdapter()
		{
			public void componentResized( ComponentEvent e )
			{
				// A proportional divider location needs a real width, so the first resize events
				// that come before layout are ignored.
				if( split.getWidth() <= 0 ) return;
				// The listener removes itself, so the ratio is applied only once and later user
				// drags or window resizes are not overridden.
				split.removeComponentListener( this );
				split.setDividerLocation( ratio );
			}
		});
		return split;
	}

	public static void setText( Document document, String text )
	{
		try
		{
			// Clears the whole document before inserting, so listeners see a remove followed by an
			// insert; a null text leaves the document empty.
			document.remove( 0, document.getLength() );
			document.insertString( 0, text == null ? "" : text, null );
		}
		catch( BadLocationException ex )
			{ throw new IllegalStateException( ex ); }
	}

	//-------------------------------------------------------------------
	// zachowania

	public static void closeOnEscapeStroke( final JFrame frame )
	{
		frame.getRootPane().registerKeyboardAction( new AbstractAction()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Sends WINDOW_CLOSING instead of disposing, so the frame's close operation and
				// window listeners run as if its close button had been pressed.
				frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) );
			}
		}, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
	}

	public static void onDoubleClick( final JComponent component, final Action action )
	{
		component.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				// Triple clicks do not fire, because their click count is 3; right clicks and a
				// disabled action are ignored too. The event's source is the component and its
				// command is null.
				if( e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton( e ) && action.isEnabled() )
					action.actionPerformed( new ActionEvent( component, ActionEvent.ACTION_PERFORMED, null ) );
			}
		});
	}

	public static void enableWhenNotEmpty( final ListModel model, final JComponent component )
	{
		// Sets the state at once, so it is correct before the model first changes. Every later
		// change recomputes it from the size, whatever kind of change it was.
		component.setEnabled( model.getSize() > 0 );
		model.addListDataListener( new ListDataListener()
		{
			public void intervalAdded( ListDataEvent e ) { component.setEnabled( model.getSize() > 0 ); }
			public void intervalRemoved( ListDataEvent e ) { component.setEnabled( model.getSize() > 0 ); }
			public void contentsChanged( ListDataEvent e ) { component.setEnabled( model.getSize() > 0 ); }
		});
	}
}
