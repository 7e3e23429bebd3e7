/*
 * Checks that SystemUpdater.update, given an install's lib folder, puts each file under lib/update
 * in place and then deletes lib/update.
 */
package gov.zenvirio.fabric.system.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void updateFilesLandInPlaceAndTheUpdateFolderIsGone() throws Exception {
		File install = folder.getRoot();
		File lib = new File(install, "lib");
		write(new File(lib, "system/fabric-x.jar"), "old jar");
		write(new File(install, "run/unix/fabric-host.sh"), "old script");
		// Files under update/system land in lib/system.
		write(new File(lib, "update/system/fabric-x.jar"), "new jar");
		// fabric-node.jar has no old copy, so the update must add files as well as replace them.
		write(new File(lib, "update/system/fabric-node.jar"), "added jar");
		// Files under update/run land in run beside lib, one level above it.
		write(new File(lib, "update/run/unix/fabric-host.sh"), "new script");

		SystemUpdater.update(lib);

		assertEquals("new jar", read(new File(lib, "system/fabric-x.jar")));
		assertEquals("added jar", read(new File(lib, "system/fabric-node.jar")));
		assertEquals("new script", read(new File(install, "run/unix/fabric-host.sh")));
		// The whole update folder must be gone afterwards, not only emptied.
		assertFalse(new File(lib, "update").exists());
	}
}
