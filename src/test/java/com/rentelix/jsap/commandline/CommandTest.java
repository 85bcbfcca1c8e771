/*
 * Tests the command-line layer: JsapCommandFactory hands the arguments to the command whose name
 * they start with, and that command parses them with its JSAP parser. The command prints errors or
 * usage to standard error and runs execute only after a good parse without help. System.err is
 * swapped for a buffer around each test so printed text can be checked.
 */
package com.rentelix.jsap.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommandTest {

	/**
	 * Schema and password are the options that must be given; the rest have defaults, as
	 * goodParseRunsWithThePredefinedDefaults shows.
	 */
	private static final String[] CREDENTIALS = { "--schema", "s", "--password", "p" };

	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream originalErr;

	private final TestCommand first = new TestCommand("first");
	private final TestCommand second = new TestCommand("second");

	@Before
	public void captureErr() {
		originalErr = System.err;
		// Autoflush makes each print reach the buffer before err.toString() is read.
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restoreErr() {
		// Restoring the stream stops later tests from printing into this test's buffer.
		System.setErr(originalErr);
	}

	/**
	 * Puts the command name first, where both the factory and the required unflagged parameter
	 * expect it.
	 */
	private static String[] args(String command, String... rest) {
		String[] argv = new String[rest.length + 1];
		argv[0] = command;
		System.arraycopy(rest, 0, argv, 1, rest.length);
		return argv;
	}

	@Test
	public void factoryHandsArgumentsToTheCommandThatClaimsThem() {
		List<AbstractJsapCommand> commands = Arrays.<AbstractJsapCommand>asList(first, second);
		assertTrue(JsapCommandFactory.executeCommands(commands, args("second", CREDENTIALS)));
		assertEquals(0, first.runs);
		assertEquals(1, second.runs);

		HashMap<String, AbstractJsapCommand> map = new HashMap<String, AbstractJsapCommand>();
		map.put(first.getName(), first);
		map.put(second.getName(), second);
		// The map form, keyed by command name, must pick a command the same way the list form
		// does.
		assertTrue(JsapCommandFactory.executeCommands(map, args("first", CREDENTIALS)));
		assertEquals(1, first.runs);
		assertEquals(1, second.runs);
	}

	@Test
	public void factoryPrintsHelpHintsWhenNoCommandClaims() {
		// false means no command claimed the arguments. The message repeats them and gives a help
		// line for each known command.
		assertFalse(JsapCommandFactory.executeCommands(Arrays.<AbstractJsapCommand>asList(first, second),
				args("third", CREDENTIALS)));
		String printed = err.toString();
		assertTrue(printed, printed.contains("Wrong arguments: [third, --schema, s, --password, p]"));
		assertTrue(printed, printed.contains("[Executable name] first --help"));
		assertTrue(printed, printed.contains("[Executable name] second --help"));
		assertEquals(0, first.runs + second.runs);
	}

	@Test
	public void missingRequiredOptionPrintsErrorsAndUsageWithoutRunning() {
		// execute returns true once the command has claimed the arguments, even when parsing
		// fails; runs stays 0 to show execute was skipped.
		assertTrue(first.execute(args("first", "--password", "p")));
		assertEquals(0, first.runs);
		String printed = err.toString();
		assertTrue(printed, printed.contains("Error: "));
		assertTrue(printed, printed.contains(OptionFactory.schemaVar));
		assertTrue(printed, printed.contains("Usage:"));
		assertTrue(printed, printed.contains("Counts its runs."));
		// The usage text includes the description and each option's help message.
		assertTrue(printed, printed.contains(OptionFactory.schemaOptionMessage));
	}

	@Test
	public void helpPrintsUsageWithoutErrorsOrRunning() {
		// --help wins over the missing schema and password: usage is printed with no error lines.
		assertTrue(first.execute(args("first", "--help")));
		assertEquals(0, first.runs);
		String printed = err.toString();
		assertFalse(printed, printed.contains("Error: "));
		assertTrue(printed, printed.contains("Usage:"));
		assertTrue(printed, printed.contains("[--dry-run]"));
	}

	@Test
	public void terminatedCommandClaimsWithoutRunning() {
		// A terminated command still claims its arguments, but neither runs nor prints anything.
		first.setShouldTerminate(true);
		assertTrue(JsapCommandFactory.executeCommands(Arrays.<AbstractJsapCommand>asList(first),
				args("first", CREDENTIALS)));
		assertEquals(0, first.runs);
		assertEquals("", err.toString());
	}

	@Test
	public void goodParseRunsWithThePredefinedDefaults() {
		// The single-string form splits on spaces into the same arguments as the array form.
		assertTrue(first.execute("first --schema s --password p"));
		assertEquals(1, first.runs);
		assertEquals("", err.toString());
		JSAPResult config = first.getConfig();
		assertEquals("localhost", config.getString(OptionFactory.hostVar));
		assertEquals(3306, config.getInt(OptionFactory.portVar));
		assertEquals("root", config.getString(OptionFactory.userVar));
		assertEquals("s", config.getString(OptionFactory.schemaVar));
		assertEquals("p", config.getString(OptionFactory.passwordVar));
		// An absent log directory reads as null, which makes the log file go to the temporary
		// directory.
		assertEquals(null, config.getString(OptionFactory.logDirVar));
		assertEquals(20, config.getInt(OptionFactory.maxThreadVar));
		assertEquals(30000, config.getInt(OptionFactory.timeoutVar));
		assertFalse(config.getBoolean(OptionFactory.dryrunOption));
		assertFalse(config.getBoolean(OptionFactory.helpOption));
	}

	@Test
	public void registerMethodsAddTheirOptions() {
		JSAP parser = new JSAP();
		OptionFactory.registerHelpOption(parser);
		// registerDatabaseOptions adds host, port, user, schema and password, with the port
		// defaulting to 3306.
		OptionFactory.registerDatabaseOptions(parser);
		OptionFactory.registerLogDirOption(parser);
		OptionFactory.registerPredefinedOption(OptionFactory.sqlDirOption, parser);

		JSAPResult config = parser.parse(new String[] { "--schema", "s", "--password", "p", "--user", "u",
				"--host", "h", "--log-directory", "logs", "--sql-directory", "sql", "--help" });
		assertTrue(config.success());
		assertEquals("h", config.getString(OptionFactory.hostVar));
		assertEquals(3306, config.getInt(OptionFactory.portVar));
		assertEquals("u", config.getString(OptionFactory.userVar));
		assertEquals("logs", config.getString(OptionFactory.logDirVar));
		assertEquals("sql", config.getString(OptionFactory.sqlDirVar));
		assertTrue(config.getBoolean(OptionFactory.helpOption));

		// Without --password, the parse fails.
		assertFalse(parser.parse(new String[] { "--schema", "s" }).success());
	}
}
