/*
 * Looks up interface texts in one resource bundle loaded at class initialization. When the bundle
 * or the entry is missing it falls back to the key itself, and it returns a null key as null. The
 * varargs form then fills MessageFormat placeholders.
 */
package solvitix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Teksty interfejsu z pakietu solvitix.text.language.
 * Brakujacy klucz zwraca sam klucz.
 */
public class Language
{
	public static final String BUNDLE = "solvitix.text.language";

	private static final ResourceBundle bundle = loadBundle();

	private static ResourceBundle loadBundle()
	{
		try
			{ return ResourceBundle.getBundle( BUNDLE ); }
		catch( MissingResourceException ex )
			{ return null; }
	}

	public static String getText( String key )
	{
		if( bundle == null || key == null )
			return key;
		try
			{ return bundle.getString( key ); }
		catch( MissingResourceException ex )
			{ return key; }
	}

	public static String getText( String key, Object... args )
	{
		String text = getText( key );
		// With no arguments the text is returned unformatted, so quotes and braces stay as
		// written.
		if( args == null || args.length == 0 )
			return text;
		return MessageFormat.format( text, args );
	}
}
