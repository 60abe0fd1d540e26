package solvitix.about;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solvitix.Version;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.ResourceManager;

public class AboutBox extends CommonFrame{
	public AboutBox(){
		super(Language.getText("app.about.title"));
		// Content is built before pack so that the window size is computed from it.
		setupFrame();
		pack();
		GUIUtils.centerOnScreen(this);
	}

	// ==========================================================
	// setupFrame
	// ==========================================================

	private final Action action_close = new GenericAction(
			"    &OK    ",
			new MethodInvocation(this, "close")
	);

	/**
	 * Stacks, from top to bottom: the icon beside the info lines, the version lines indented 30
	 * pixels, vertical glue, then the bottom area with the optional text and the button bar.
	 */
	private void setupFrame(){
		String[] strings;
		Box infoBox = Box.createVerticalBox();
		infoBox.add(Utils.createRigidVerticalStrut(20));
		strings = createProgramInfo();
		for(int i=0;i<strings.length;i++){
			JLabel label = new JLabel(strings[i]);
			label.setForeground(Color.black);
			infoBox.add(label);
		}
		infoBox.add(Utils.createRigidVerticalStrut(8));
		infoBox.add(GUIUtils.center(new JLabel(ResourceManager.getIcon("torn32x32.gif"))));
		infoBox.add(Utils.createRigidVerticalStrut(8));
		strings = createAuthorsInfo();
		for(int i=0;i<strings.length;i++){
			JLabel label = new JLabel(strings[i]);
			label.setForeground(Color.black);
			infoBox.add(label);
		}
		infoBox.add(Utils.createRigidVerticalStrut(20));

		JPanel centerBox = new JPanel();
		centerBox.setLayout(new BoxLayout(centerBox, BoxLayout.X_AXIS));
		centerBox.setBorder(Borders.empty4Pixels);
		centerBox.add(GUIUtils.center(new JLabel(ResourceManager.getIcon("info/designer.gif"))));
		centerBox.add(infoBox);

		// action_close is an instance field, so it is initialized before the constructor body runs
		// setupFrame. It calls close by name through MethodInvocation.
		JButton okButton = GUIUtils.createButton(action_close);
		ButtonPane buttonPane = GUIUtils.createButtonBar(0, 4, false, null, new Object[]{ okButton });
		// As the default button, OK is triggered by Enter.
		getRootPane().setDefaultButton(okButton);

		String additionalInfo = createAdditionalInfo();
		JPanel bottomBox = GUIUtils.createVerticalPanel();
		bottomBox.setBorder(Borders.empty4Pixels);
		// The text area appears only when info.txt yields non-empty text; otherwise the bottom
		// area holds just the buttons.
		if(additionalInfo.length() > 0){
			JTextArea info = new JTextArea();
			info.setBorder(Borders.empty2Pixels);
			info.setEditable(false);
			info.setRows(7);
			info.setText(additionalInfo);
			JScrollPane infoScroller = new JScrollPane(info);
			// The maximum size is raised so the box layout can stretch the scroller. The visible
			// height starts from the 7 rows set above.
			infoScroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			bottomBox.add(Utils.createRigidVerticalStrut(8));
			bottomBox.add(infoScroller);
			bottomBox.add(Utils.createRigidVerticalStrut(8));
			bottomBox.add(buttonPane);
		}else
			bottomBox.add(buttonPane);

		Box versionBox = Box.createVerticalBox();
		strings = createVersionInfo();
		for(int i=0;i<strings.length;i++){
			JLabel label = new JLabel(strings[i], JLabel.LEFT);
			label.setForeground(Color.black);
			versionBox.add(label);
		}


		JPanel box = GUIUtils.createVerticalPanel();
		box.setBorder(Borders.empty4Pixels);
		box.add(centerBox);
		box.add(Utils.createRigidVerticalStrut(4));
		box.add(GUIUtils.createBox(0, 0, new Component[]{
			Box.createHorizontalStrut(30),
			versionBox,
			Box.createHorizontalGlue()
		}));
		box.add(Utils.createRigidVerticalStrut(8));
		// The glue takes any extra height, which keeps the bottom area pinned to the bottom.
		box.add(Box.createVerticalGlue());
		box.add(bottomBox);
		setContentPane(box);

		// Escape also closes the window.
		Utils.closeOnEscapeStroke(this);
	}

	private static String createAdditionalInfo(){ // reads the bundled info text
		return Utils.getFileContentAsString(AboutBox.class.getResource("/solvitix/info.txt"));
	}

	// ==========================================================
	// createProgramInfo
	// ==========================================================

	private static String[] createProgramInfo(){
		ArrayList list = new ArrayList(2);
		list.add("PALIO solviTix");
		if(Version.getAppCopyright()!=null)
			list.add(Language.getText("app.about.copyright", Version.getAppCopyright()));
		return (String[])list.toArray(new String[list.size()]);
	}

	private static String[] createAuthorsInfo(){
		// Joins the localized author label with a fixed name.
		return new String[]{
			Language.getText("app.about.author") + " : John Doe"
		};
	}

	// ==========================================================
	// createVersionInfo
	// ==========================================================

	private static String[] createVersionInfo(){
		ArrayList<String> list = new ArrayList<String>(3);
		// With version V and build B the line reads "<label> V (B)". The build is shown only
		// together with a version. The date line is independent of both. The JVM line is always
		// added, so the list is never empty.
		if(Version.getAppVersion()!=null){
			String str = Language.getText("app.about.version") + ' ' + Version.getAppVersion();
			if(Version.getBuildNumber()!=null)
				str += " (" + Version.getBuildNumber() + ')';
			list.add(str);
		}
		if(Version.getAppReleaseDate()!=null)
			list.add(Version.getAppReleaseDate());
		String jvmVersion = System.getProperty("java.version");
		list.add("JVM  " + jvmVersion);
		return list.toArray(new String[list.size()]);
	}
}
