package bingo.util;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class FileInterfaceTest {

	/** Saving the tree under a name that cannot be written tells the caller. */
	@Test
	public void aFailedWriteReachesTheCaller() throws Exception {
		File folder = Files.createTempDirectory("tree").toFile();
		folder.deleteOnExit();
		// The path names an existing folder, which cannot be opened as a file, so the write must
		// fail.
		assertThrows(IOException.class,
				() -> FileInterface.writeZippedObject(new BingoTreeNode("ROOT"), folder.getPath()));
	}
}
