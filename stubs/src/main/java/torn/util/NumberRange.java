// Stand-in for the maker's library class, written from its callers here.
package torn.util;

// Inclusive bounds; a null bound is open.
public class NumberRange{
	private final Number min, max;

	public NumberRange(Number min, Number max){
		this.min = min;
		this.max = max;
	}

	public Number getMin(){
		return min;
	}

	public Number getMax(){
		return max;
	}
}
