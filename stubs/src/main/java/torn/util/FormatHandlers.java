// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.awt.Color;
import java.text.ParseException;

public class FormatHandlers{
	private static final FormatHandler color = new FormatHandler(){
		public String format(Object value){
			if(value == null)
				return null;
			return String.format("#%06x", ((Color)value).getRGB() & 0xffffff);
		}

		public Object parse(String text) throws ParseException{
			if(text == null || text.trim().isEmpty())
				return null;
			try{
				return Color.decode(text.trim());
			}catch(NumberFormatException ex){
				throw new ParseException("Not a colour: " + text, 0);
			}
		}
	};

	// Color <-> "#rrggbb"
	public static FormatHandler colorFormatHandler(){
		return color;
	}
}
