/*
 * Base for one wizard page. Each page builds a RegistrationAdapter around itself, and subclasses
 * supply the title, the tip and whether Back, Next and Finish may be enabled.
 */
package gov.zenvirio.fabric.installer;

import gov.zenvirio.fabric.installer.InstallerButtons.RegistrationAdapter;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class InstallerPage extends JPanel {

	private static final long serialVersionUID = 1L;
	private RegistrationAdapter adapter;
	protected InstallerBranding colors;
	
	protected InstallerPage(LayoutManager layout, InstallerBranding colors) {
		super(layout);
		this.colors = colors;
		this.adapter = new RegistrationAdapter(this);
	}
	
	/**
	 * This must run before the adapter's click methods are used, because they read the buttons
	 * without a null check; InstallerPanel calls it each time the page is shown.
	 */
	public RegistrationAdapter initRegistrationAdapter(InstallerButtons b) {
		adapter.setButtons(b);
		return(adapter);
	}
	
	public RegistrationAdapter getRegistrationAdapter() {
		return(adapter);
	}
	
	public abstract void activated();
	
	public abstract void deactivated();
	
	public abstract String getTip();
	
	public abstract String getTitle();
	
	public abstract boolean isNextReady();
	
	public abstract boolean isBackReady();
	
	public abstract boolean isFinishReady();
	
}
