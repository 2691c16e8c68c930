/*
 * Tests that the config reader trims entries, keeps the first of duplicate keys and rewrites the
 * file, and that writing an absent file creates nothing.
 */
package norveBex.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Konfigurationsdatei: lesen, suchen, setzen, schreiben. */
class YConfigFileTest {

	@Test
	void readFindSetWrite(@TempDir Path dir) throws Throwable {
		Path file = dir.resolve("app.conf");
		// The comment line and the second a=2 are both dropped when the file is rewritten.
		Files.writeString(file, " a = 1 \n# Kommentar\na=2\nb=x\n");
		YConfigFile config = new YConfigFile(file.toString());
		assertEquals("1", config.findValue("a"));
		// Unknown keys give an empty string.
		assertEquals("", config.findValue("c"));
		assertFalse(config.existsEntry("c"));
		config.setEntry("b", "y");
		config.setEntry("c", "z");
		config.write();
		assertEquals("a=1\nb=y\nc=z\n", Files.readString(file));

		YConfigFile missing = new YConfigFile(dir.resolve("neu.conf").toString());
		assertFalse(missing.fileExists());
		missing.write();
		assertFalse(missing.fileExists());
	}
}
