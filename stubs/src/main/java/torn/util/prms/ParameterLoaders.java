// Stand-in for the maker's library class, written from its callers here.
package torn.util.prms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// Loaders over definition rows {String name, Class type (String or Boolean), Object default}.
public class ParameterLoaders{
	private abstract static class DefsLoader implements ParameterLoader{
		final Object[][] defs;

		DefsLoader(Object[][] defs){
			this.defs = defs;
		}

		abstract String text(String name);

		Object[] row(String name){
			for(Object[] row : defs)
				if(row[0].equals(name))
					return row;
			return null;
		}

		public Object load(String name){
			String text = text(name);
			if(text == null)
				return null;
			Object[] row = row(name);
			if(row != null && row[1] == Boolean.class)
				return Boolean.valueOf(text.trim());
			return text;
		}

		public Object getDefault(String name){
			Object[] row = row(name);
			return row == null ? null : row[2];
		}
	}

	public static ParameterLoader systemParameterLoader(Object[][] defs){
		return new DefsLoader(defs){
			String text(String name){
				return System.getProperty(name);
			}
		};
	}

	// optional: a missing resource (or, when optional, an unreadable one) gives no values
	public static ParameterLoader propertiesFileParameterLoader(Object[][] defs, ClassLoader loader, String resource, boolean optional){
		final Properties props = new Properties();
		try(InputStream in = loader.getResourceAsStream(resource)){
			if(in == null){
				if(!optional)
					throw new IllegalArgumentException("Missing parameters file: " + resource);
			}else
				props.load(in);
		}catch(IOException ex){
			if(!optional)
				throw new IllegalArgumentException("Cannot read parameters file: " + resource, ex);
		}
		return new DefsLoader(defs){
			String text(String name){
				return props.getProperty(name);
			}
		};
	}
}
