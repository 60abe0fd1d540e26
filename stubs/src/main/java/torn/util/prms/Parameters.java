// Stand-in for the maker's library class, written from its callers here.
package torn.util.prms;

import java.util.concurrent.CopyOnWriteArrayList;

// Registry of loaders, asked in registration order; the first non-null value wins, else a default.
public class Parameters{
	private static final CopyOnWriteArrayList<ParameterLoader> loaders = new CopyOnWriteArrayList<>();

	protected Parameters(){
	}

	public static void registerParameterLoader(ParameterLoader loader){
		loaders.add(loader);
	}

	public static Object getParameter(String name){
		for(ParameterLoader l : loaders){
			Object v = l.load(name);
			if(v != null)
				return v;
		}
		for(ParameterLoader l : loaders){
			Object v = l.getDefault(name);
			if(v != null)
				return v;
		}
		return null;
	}

	public static String getStringParameter(String name){
		Object v = getParameter(name);
		return v == null ? null : v.toString();
	}
}
