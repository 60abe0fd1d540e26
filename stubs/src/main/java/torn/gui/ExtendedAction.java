// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import torn.util.Property;

// An action whose name may mark its mnemonic with '&'; each Property becomes an action value.
public abstract class ExtendedAction extends AbstractAction{
	public ExtendedAction(String name, Property... properties){
		int amp = name.indexOf('&');
		if(amp >= 0 && amp + 1 < name.length()){
			char c = name.charAt(amp + 1);
			name = name.substring(0, amp) + name.substring(amp + 1);
			putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.getExtendedKeyCodeForChar(c)));
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, Integer.valueOf(amp));
		}
		putValue(NAME, name);
		for(Property p : properties)
			putValue(p.getKey(), p.getValue());
	}
}
