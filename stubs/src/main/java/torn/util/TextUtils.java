// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.util.ArrayList;

public class TextUtils{
	// splits on every separator; "" gives [""]
	public static String[] split(String s, char sep){
		ArrayList<String> parts = new ArrayList<>();
		int start = 0, pos;
		while((pos = s.indexOf(sep, start)) >= 0){
			parts.add(s.substring(start, pos));
			start = pos + 1;
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	public static int countChars(String s, char c){
		int count = 0;
		for(int i = 0; i < s.length(); i++)
			if(s.charAt(i) == c)
				count++;
		return count;
	}

	public static String capitalize(String s){
		if(s == null || s.isEmpty())
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
