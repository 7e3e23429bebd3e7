/*
 * Holds one install source and one install target, and runs a single install by having the source
 * write its data into the target and then closing the target.
 */
package gov.zenvirio.fabric.installer;

import java.io.IOException;

public class Installer {

	private InstallRecipient recipient;
	private InstallProvider provider;
	
	public Installer() {
		this.recipient = null;
		this.provider = null;
	}
	
	public InstallProvider getProvider() {
		return provider;
	}
	
	public InstallRecipient getRecipient() {
		return recipient;
	}
	
	public boolean ready() {
		return((recipient!=null) && (provider!=null));
	}
	
	/**
	 * Check ready() first, since an unset provider throws NullPointerException here; the target is
	 * closed only if installTo returns without throwing.
	 */
	public void run() throws IOException {
		provider.installTo(recipient);
		System.err.println(this.recipient);
		recipient.close();
	}
	
	public void setProvider(InstallProvider provider) {
		this.provider = provider;
	}
	
	public void setRecipient(InstallRecipient recipient) {
		this.recipient = recipient;
	}
}
