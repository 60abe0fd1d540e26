// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class DataModels{
	public static ComboBoxModel createComboBoxModel(Object[] items){
		return new DefaultComboBoxModel(items);
	}
}
