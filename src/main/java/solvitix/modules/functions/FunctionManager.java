/*
 * Gives each session one shared catalogue of modules and their functions, fetched from the session
 * on first use and then cached. getModules and getFunctions load lazily, and the lookups by name
 * search those cached lists. An inner tree model exposes the catalogue as root, then modules, then
 * function leaves. getFunctionManager returns the same instance for a session, so all its users
 * share these caches.
 */
package solvitix.modules.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.tree.TreeModel;

import solvitix.project.Session;

import palio.services.modules.PalioFunctionEntry;
import palio.services.modules.PalioModuleEntry;

import torn.gui.AbstractTreeModel;
import torn.omea.framework.errors.OmeaException;
import torn.util.TextUtils;

public
class FunctionManager
{
	final Session context;

	public
	FunctionManager( Session context )
	{
		this.context = context;
	}

	/**
	 * The key is a ModuleInfo, which does not override equals, so an entry matches only the same
	 * instance that getModules handed out.
	 */
	private final HashMap functionsCache = new HashMap();

	List
	getFunctions( ModuleInfo module )
	{
		// A failed fetch returns an empty list and caches nothing, so the next call retries. A
		// successful result, even an empty one, stays cached.
		try
		{
			ArrayList functions = (ArrayList)functionsCache.get(module);
			if( functions==null )
			{
				PalioFunctionEntry[] functionEntries = context.getFunctions( module.getName() );
				functions = new ArrayList( functionEntries.length );
				for( int i=0; i<functionEntries.length; i++ )
				{
					PalioFunctionEntry function = functionEntries[i];
					functions.add( new FunctionInfo( module, function.methodName, function.resultType, function.argumentTypes ) );
				}
				functionsCache.put( module, functions );
			}
			return functions;
		}
		catch( OmeaException ex )
		{
			return Collections.EMPTY_LIST;
		}
	}

	private ArrayList<ModuleInfo> modules = null;
	public List<ModuleInfo>
	getModules()
	{
		try
		{
			// Loaded once. On failure modules stays null and an unstored empty list is returned,
			// so a later call tries again.
			if( modules==null )
			{
				PalioModuleEntry[] moduleEntries = context.getAllModules();
				modules = new ArrayList<ModuleInfo>(moduleEntries.length);
				for( PalioModuleEntry module : moduleEntries )
					modules.add( new ModuleInfo( this, module.name, module.className, module.version ) );
			}
			return modules;
		}
		catch( OmeaException ex )
		{
			return Collections.EMPTY_LIST;
		}
	}

	public ModuleInfo
	getModuleInfo( String name )
	{
		// A case-insensitive linear search in which the first module with a matching name wins;
		// null means no module matched.
		for( Iterator iterator=getModules().iterator(); iterator.hasNext(); )
		{
			ModuleInfo module = (ModuleInfo)iterator.next();
			if( module.getName().equalsIgnoreCase( name ) )
				return module;
		}
		return null;
	}

	public FunctionInfo
	getFunctionInfo( String name )
	{
		if( TextUtils.countChars(name,'.')==-1 )
			return null;

		// For "db.get" the parts are db and get, and only the first two parts are used. The
		// function matches get or _get ignoring case, and the first match in the module's list
		// wins.
		String[] parts = TextUtils.split( name, '.' );
		if( parts.length < 2 )
			return null;

		String moduleName = parts[0];
		String functionName = parts[1];
		ModuleInfo module = getModuleInfo( moduleName );
		if( module==null )
			return null;

		for( Iterator iterator=module.getFunctions().iterator(); iterator.hasNext(); )
		{
			FunctionInfo function = (FunctionInfo)iterator.next();
			// the name is shown and inserted without a leading underscore
			if( function.getName().equalsIgnoreCase( functionName ) || function.getName().equalsIgnoreCase( "_" + functionName ) )
				return function;
		}
		return null;
	}

	private TreeModel functionTreeModel;

	public TreeModel
	getFunctionTreeModel()
	{
		if( functionTreeModel==null )
			functionTreeModel = new FunctionTreeModel();
		return functionTreeModel;
	}

	final class FunctionTreeModel extends AbstractTreeModel
	{
		/**
		 * The root is this particular String object, compared by identity, so only the value
		 * returned by getRoot counts as the root.
		 */
		private final Object root = "ROOT";

		public Object
		getChild( Object parent, int index )
		{
			// Root's children are the modules, a module's children are its functions, and
			// functions have none. Any other node type is rejected with a RuntimeException.
			if( parent==root )
				return getModules().get(index);
			else if( parent instanceof FunctionInfo )
				throw new IndexOutOfBoundsException();
			else if( parent instanceof ModuleInfo )
				return ((ModuleInfo)parent).getFunctions().get(index);
			else
				throw new RuntimeException();
		}

		public int
		getChildCount( Object parent )
		{
			if( parent==root )
				return getModules().size();
			else if( parent instanceof FunctionInfo )
				return 0;
			else if( parent instanceof ModuleInfo )
				return ((ModuleInfo)parent).getFunctions().size();
			else
				throw new RuntimeException();
		}

		public int
		getIndexOfChild( Object parent, Object child )
		{
			if( parent==root )
				return getModules().indexOf( child );
			else if( parent instanceof FunctionInfo )
				return -1;
			else if( parent instanceof ModuleInfo )
				return ((ModuleInfo)parent).getFunctions().indexOf( child );
			else
				throw new RuntimeException();
		}

		public Object getRoot()
		{ return root; }

		/**
		 * Only functions count as leaves, so a module with no functions is still not reported as a
		 * leaf.
		 */
		public boolean isLeaf( Object node )
		{
			return node instanceof FunctionInfo;
		}
	}

	/**
	 * Weakly keyed by Session; every later call with the same session returns the manager stored
	 * here.
	 */
	private static final WeakHashMap functionManagerCache = new WeakHashMap();
	public static FunctionManager getFunctionManager( Session context )
	{
		FunctionManager functionManager = (FunctionManager)functionManagerCache.get( context );
		if( functionManager==null )
		{
			functionManager = new FunctionManager( context );
			functionManagerCache.put( context, functionManager );
		}
		return functionManager;
	}
}
