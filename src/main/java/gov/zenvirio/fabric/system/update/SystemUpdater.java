package gov.zenvirio.fabric.system.update;

import gov.zenvirio.fabric.application.ui.FabricUIUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.Library;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The Fabric system updater, run as <tt>lib/system/fabric-updater.jar</tt> by
 * {@link Library#runSystemUpdate()} just before the Host, Server or client exits.
 * Once that component has let go of its files, it moves each file under
 * <tt>&lt;lib&gt;/update/</tt> onto the same relative path (<tt>update/run/...</tt> into the
 * install's <tt>run</tt> folder beside <tt>lib</tt>) and removes <tt>&lt;lib&gt;/update/</tt>.
 * It does not start the component again.
 */
public class SystemUpdater
{
	private static final Logger logger = Loggers.getLogger(SystemUpdater.class);

	/**
	 * Longest wait, in seconds, for the component that started the updater to exit.
	 */
	private static final long EXIT_WAIT_SECONDS = 30;

	/**
	 * Updates a Fabric library.
	 * @param args	the optional flag {@link Library#ARG_UPDATER_UI_ENABLED}, then the lib folder path
	 */
	public static void main(String[] args) throws Exception
	{
		File lib = new File(args[args.length - 1]);
		JLabel status = null;
		if (Library.ARG_UPDATER_UI_ENABLED.equals(args[0]) && !GraphicsEnvironment.isHeadless())
		{
			status = new JLabel("Fabric is being updated ...", SwingConstants.CENTER);
			JFrame frame = FabricUIUtil.createJFrame("Fabric Updater", 320, 120, JFrame.DISPOSE_ON_CLOSE);
			frame.add(status);
			frame.setVisible(true);
		}
		// the component exits shortly after starting this updater
		ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
		if (parent != null)
		{
			try
			{
				parent.onExit().get(EXIT_WAIT_SECONDS, TimeUnit.SECONDS);
			}
			catch (Exception e)
			{
				logger.warn("process {} did not exit, updating anyway", parent.pid());
			}
		}
		update(lib);
		if (status != null)
		{
			JLabel done = status;
			SwingUtilities.invokeLater(() -> done.setText("Fabric has been updated."));
		}
	}

	/**
	 * Moves the files under the library's update folder into place and removes that folder.
	 * @param lib	the lib folder
	 * @throws IOException	if a file could not be moved
	 */
	public static void update(File lib) throws IOException
	{
		Path base = lib.getAbsoluteFile().toPath();
		Path update = base.resolve(Library.UPDATE);
		if (!Files.isDirectory(update))
		{
			return;
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(update))
		{
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path f : files)
		{
			Path relative = update.relativize(f);
			Path target = (relative.startsWith("run") ? base.getParent() : base).resolve(relative);
			Files.createDirectories(target.getParent());
			Files.move(f, target, StandardCopyOption.REPLACE_EXISTING);
			logger.info("updated {}", target);
		}
		FileSystem.delete(update.toFile());
	}
}
