/*
 * Checks that Loggers.searchFile returns the matching line when it is the first line, or the last
 * line of files of two and three lines.
 */
package gov.zenvirio.fabric.logging;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes text as UTF-8 to a new file that the rule deletes after the test.
	 */
	private File file(String text) throws Exception {
		File f = folder.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void searchFileFindsTheFirstAndTheLastLine() throws Exception {
		assertEquals("needle one", Loggers.searchFile("needle", file("needle one\nhay\nhay\n")).getResultLine());
		assertEquals("needle two", Loggers.searchFile("needle", file("hay\nneedle two\n")).getResultLine());
		assertEquals("needle three", Loggers.searchFile("needle", file("hay\nhay\nneedle three\n")).getResultLine());
	}
}
