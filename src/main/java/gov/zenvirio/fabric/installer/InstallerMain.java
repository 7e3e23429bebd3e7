package gov.zenvirio.fabric.installer;

import gov.zenvirio.fabric.application.ui.FabricUIUtil;
import gov.zenvirio.fabric.application.ui.FolderSelectionPanel;
import gov.zenvirio.fabric.application.ui.img.Images;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the Fabric installer: one page asks for the target folder, and Finish copies the
 * installed Fabric folder that the installer was started from into it.
 */
public class InstallerMain {

	/**
	 * The page that asks for the folder to install to.
	 */
	static class TargetFolderPage extends InstallerPage {

		private static final long serialVersionUID = 1L;

		final FolderSelectionPanel folder = new FolderSelectionPanel();

		TargetFolderPage(InstallerBranding colors) {
			super(new BorderLayout(), colors);
			add(folder, BorderLayout.NORTH);
			folder.addFolderSelectionListener(f -> getRegistrationAdapter().doButtonLogic());
		}

		@Override public void activated() { }
		@Override public void deactivated() { }
		@Override public String getTip() { return "Choose the folder to install Fabric in."; }
		@Override public String getTitle() { return "Install Fabric"; }
		@Override public boolean isNextReady() { return false; }
		@Override public boolean isBackReady() { return false; }
		@Override public boolean isFinishReady() { return !folder.getFolder().getPath().isEmpty(); }
	}

	/**
	 * Opens the installer window; the current folder is the installed Fabric to copy.
	 *
	 * @param args not used
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			FabricUIUtil.initializeLookAndFeel();
			JFrame frame = FabricUIUtil.createJFrame("Fabric Installer", 560, 240, JFrame.DISPOSE_ON_CLOSE);
			InstallerBranding colors = new InstallerBranding(new ImageIcon(Images.getBufferedImage("fabric_logo_48.png")));
			TargetFolderPage page = new TargetFolderPage(colors);
			InstallerPanel panel = new InstallerPanel(colors, page);
			panel.getButtons().getFinish().addActionListener(e -> {
				try {
					Installer installer = new Installer();
					installer.setProvider(new FolderInstallProvider(new File(System.getProperty("user.dir"))));
					installer.setRecipient(new FolderInstallRecipient(page.folder.getFolder()));
					installer.run();
					frame.dispose();
				} catch (IOException x) {
					JOptionPane.showMessageDialog(frame, x.getMessage(), "Fabric Installer", JOptionPane.ERROR_MESSAGE);
				}
			});
			frame.add(panel);
			frame.setVisible(true);
		});
	}
}
