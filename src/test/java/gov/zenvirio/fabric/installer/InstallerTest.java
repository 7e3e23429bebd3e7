/*
 * Builds a folder laid out like a Fabric install and fills it with random bytes. It installs that
 * folder through Installer from a FolderInstallProvider to a FolderInstallRecipient, then compares
 * every copied file byte for byte. A second test expects the provider's constructor to refuse a
 * folder without lib/support.
 */
package gov.zenvirio.fabric.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes each path under root, creating parent folders, and returns path to contents in
	 * insertion order. The Random is seeded with 7 so the data repeats on every run: 40000 bytes
	 * for jars, 100 for any other file.
	 */
	private Map<String, byte[]> fabricLike(File root, String... paths) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Random random = new Random(7);
		for (String p : paths) {
			byte[] data = new byte[p.endsWith(".jar") ? 40000 : 100];
			random.nextBytes(data);
			File f = new File(root, p);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), data);
			files.put(p, data);
		}
		return files;
	}

	@Test
	public void runCopiesEveryFileAndPutsTheStartScriptAtTheRoot() throws Exception {
		File source = folder.newFolder("source");
		File target = new File(folder.getRoot(), "target");
		Map<String, byte[]> files = fabricLike(source,
				"cfg/fabric.properties", "lib/system/fabric-common.jar", "lib/support/notes.txt", "run/unix/start.sh");

		Installer installer = new Installer();
		installer.setProvider(new FolderInstallProvider(source));
		installer.setRecipient(new FolderInstallRecipient(target));
		// The test expects ready to be true once both provider and recipient are set, before run.
		assertTrue(installer.ready());
		installer.run();

		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			assertArrayEquals(e.getKey(), e.getValue(), Files.readAllBytes(new File(target, e.getKey()).toPath()));
		}
		// Besides its copy under run/unix, start.sh must also appear at the target root.
		assertArrayEquals(files.get("run/unix/start.sh"), Files.readAllBytes(new File(target, "start.sh").toPath()));
	}

	@Test(expected = FileNotFoundException.class)
	public void aFolderWithoutLibSupportIsNoFabric() throws Exception {
		File source = folder.newFolder("source");
		// The same layout without lib/support.
		fabricLike(source, "cfg/fabric.properties", "lib/system/fabric-common.jar", "run/unix/start.sh");
		new FolderInstallProvider(source);
	}
}
