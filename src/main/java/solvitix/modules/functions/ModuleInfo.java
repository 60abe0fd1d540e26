/*
 * Names one module, with its class name and version, and fetches its functions through the owning
 * FunctionManager, which loads and caches them keyed by this instance.
 */
package solvitix.modules.functions;

import java.util.List;

import solvitix.util.Language;

public
class ModuleInfo
{
	private final FunctionManager functionManager;
	private final String name;

	public String
	getClassName(){ return className; }
	private final String className;
	private final String version;

	public ModuleInfo( FunctionManager functionManager, String name, String className, String version )
	{
		this.functionManager = functionManager;
		this.name = name;
		this.className = className;
		this.version = version;
	}

	public String getName()
	{ return name; }

	public List getFunctions()
	{ return functionManager.getFunctions( this ); }

	public String toString()
	{ return name; }

	public String
	getDeclaration()
	{
		return Language.getText("functions.module") + " " + name;
	}

	public String
	getDeclarationAsHTML()
	{
		// The version appears only in this HTML form, under its own Language label, below the
		// module label and name.
		return "<strong><font color=\"#000080\">" + Language.getText("functions.module")
		 + " </font><font color=\"#000000\">" + name
		 + "</font><br><font color=\"#000080\">" + Language.getText("functions.version")
		 + " </font><font color=\"#000000\">" + version
		 + "</font></strong>";
	}
}
