// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.util.Objects;

public class CollectionUtils{
	public static boolean contains(Object[] array, Object value){
		for(Object o : array)
			if(Objects.equals(o, value))
				return true;
		return false;
	}
}
