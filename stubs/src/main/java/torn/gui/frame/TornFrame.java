// Stand-in for the maker's library class, written from its callers here.
package torn.gui.frame;

import javax.swing.JFrame;

// Application frame base, with a link to the frame it belongs to.
public class TornFrame extends JFrame{
	private TornFrame parentFrame;

	public TornFrame(){
	}

	public TornFrame(String title){
		super(title);
	}

	public void setParentFrame(TornFrame parent){
		parentFrame = parent;
	}

	public TornFrame getParentFrame(){
		return parentFrame;
	}
}
