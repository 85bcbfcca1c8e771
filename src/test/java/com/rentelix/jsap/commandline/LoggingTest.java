/*
 * Tests that setupLog writes a command's log to a file named after the command: inside the
 * log-directory option's folder when that is given, otherwise in the system temporary directory.
 * Each run uses an anonymous TestCommand whose execute sets up the log and logs one exception.
 */
package com.rentelix.jsap.commandline;

import static org.junit.Assert.assertTrue;

import com.rentelix.logging.LogUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A command that sets up its log and logs an error. */
	private static boolean runLoggingCommand(String name, String... options) {
		TestCommand command = new TestCommand(name) {
			@Override
			protected void execute() {
				setupLog(getConfig());
				LogUtil.logError(logger, new IllegalStateException("logged failure"));
			}
		};
		// The array holds the name, then the four credential arguments, then the options, so its
		// length is options plus 5.
		String[] argv = new String[options.length + 5];
		argv[0] = name;
		System.arraycopy(new String[] { "--schema", "s", "--password", "p" }, 0, argv, 1, 4);
		System.arraycopy(options, 0, argv, 5, options.length);
		return command.execute(argv);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void errorGoesToTheLogDirectory() throws Exception {
		assertTrue(runLoggingCommand("logdir", "--log-directory", folder.getRoot().getPath()));

		String log = read(new File(folder.getRoot(), "logdir.log"));
		assertTrue(log, log.contains("ERROR") && log.contains("logged failure"));
		// The stack trace is present because logError passes the exception to the logger along
		// with its message.
		assertTrue(log, log.contains("at com.rentelix.jsap.commandline.LoggingTest"));
	}

	@Test
	public void errorGoesToTheTemporaryDirectoryWithoutLogDirectory() throws Exception {
		// The nanoTime suffix keeps this file apart from others in the shared temporary directory,
		// and the finally block removes it.
		String name = "logtmp" + System.nanoTime();
		File file = new File(System.getProperty("java.io.tmpdir"), name + ".log");
		try {
			assertTrue(runLoggingCommand(name));
			assertTrue(read(file).contains("logged failure"));
		} finally {
			file.delete();
		}
	}
}
