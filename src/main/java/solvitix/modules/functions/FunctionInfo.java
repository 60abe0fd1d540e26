/*
 * Describes one function of a module by its name, result type and argument types. It renders that
 * function as text in four forms that differ only in the flags passed to one builder. Functions
 * sort by name through compareTo, which casts its argument and so accepts only other FunctionInfo
 * instances.
 */
package solvitix.modules.functions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import palio.ClassMapping;

public
class FunctionInfo implements Comparable
{
	private final ModuleInfo module;
	private final String name;
	private final Class resultType;
	private final Class[] argumentTypes;

	public FunctionInfo( ModuleInfo module, String name, Class resultType, Class[] argumentTypes )
	{
		this.module = module;
		this.name = name;
		this.resultType = resultType;
		this.argumentTypes = argumentTypes;
	}

	public List<Class> getParameterTypes()
	{ return Arrays.asList(argumentTypes); }

	public String getName()
	{ return name; }

	public ModuleInfo getModule()
	{ return module; }

	public int
	compareTo( Object obj )
	{
		return getName().compareTo(((FunctionInfo)obj).getName());
	}

	public String
	getDeclarationAsHTML()
	{
		return generateText( true, true, true, false );
	}

	public String
	toolTipText()
	{
		return generateText( false, true, true, false );
	}

	public String
	textToInsert()
	{
		return generateText( false, true, false, true );
	}

	public String toString()
	{
		return generateText( false, false, false, false );
	}

	/**
	 * Appends in order: the optional mapped result type, the optional "$module.", the name, then
	 * the mapped parameter types. The name must be non-empty, since its first character is read.
	 * Example with module db, name _get, result mapped to R and parameters mapped to A and B:
	 * toString gives get(A, B), toolTipText gives R $db.get(A, B), textToInsert gives $db.get((A),
	 * (B)), and the HTML form wraps db and get in strong tags.
	 */
	private String
	generateText( boolean html, boolean showModule, boolean showResultType, boolean castParameters )
	{
		StringBuffer buf = new StringBuffer(100);

		if( showResultType )
		{
			buf.append(ClassMapping.javaClassToPalio( resultType ));
			buf.append(' ');
		}

		if( showModule )
		{
			buf.append( '$' );
			if(html) buf.append("<strong>");
			buf.append(getModule().getName());
			if(html) buf.append("</strong>");
			buf.append( '.' );
		}

		if( html )
			buf.append("<strong>");
		// a leading underscore is not part of the displayed function name
		buf.append(name.charAt(0)=='_'? name.substring(1) : name);
		if( html )
			buf.append("</strong>");

		buf.append( '(' );
		boolean next = false;
		for( Iterator<Class> iterator = getParameterTypes().iterator(); iterator.hasNext(); )
		{
			if( next )
				buf.append(", ");
			else
				next = true;

			if( castParameters )
				buf.append( '(' );

			buf.append(ClassMapping.javaClassToPalio( iterator.next() ));

			if( castParameters )
				buf.append( ')' );
		}
		buf.append( ')' );

		return buf.toString();
	}
}
