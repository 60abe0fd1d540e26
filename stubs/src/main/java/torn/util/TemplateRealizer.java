// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.text.ParseException;
import java.util.Map;

public class TemplateRealizer{
	// replaces every $NAME (identifier characters) by the value of NAME in params
	public static String realizeTemplate(String template, Map params) throws ParseException{
		StringBuilder out = new StringBuilder(template.length() + 32);
		int i = 0, n = template.length();
		while(i < n){
			char c = template.charAt(i);
			if(c != '$'){
				out.append(c);
				i++;
				continue;
			}
			int end = i + 1;
			while(end < n && Character.isJavaIdentifierPart(template.charAt(end)))
				end++;
			String name = template.substring(i + 1, end);
			if(name.isEmpty() || !params.containsKey(name))
				throw new ParseException("Unknown template parameter: $" + name, i);
			out.append(String.valueOf(params.get(name)));
			i = end;
		}
		return out.toString();
	}
}
