/*
 * A minimal command for the tests: its parser takes the command's own name as a required leading
 * argument plus the predefined options, and execute only counts runs. Tests read runs to see
 * whether parsing let the command go on to run.
 */
package com.rentelix.jsap.commandline;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.UnflaggedOption;

/**
 * A command as a caller writes it: claims arguments that start with its name, and counts its runs.
 */
class TestCommand extends AbstractJsapCommand {

	private final String name;
	/**
	 * Package-visible so that tests can read the count directly.
	 */
	int runs;

	TestCommand(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return "Counts its runs.";
	}

	@Override
	protected String getSystemName() {
		return name;
	}

	@Override
	protected JSAP getParser() {
		JSAP parser = new JSAP();
		try {
			parser.registerParameter(new UnflaggedOption(name).setRequired(true));
		} catch (JSAPException e) {
			throw new IllegalStateException(e);
		}
		// Registering maxThread and timeout gives the defaults of 20 and 30000 that CommandTest
		// checks.
		OptionFactory.registerPredefinedOptions(new String[] { OptionFactory.helpOption, OptionFactory.hostOption,
				OptionFactory.portOption, OptionFactory.userOption, OptionFactory.schemaOption,
				OptionFactory.passwordOption, OptionFactory.logDirOption, OptionFactory.maxThreadOption,
				OptionFactory.timeoutOption, OptionFactory.dryrunOption, OptionFactory.helpOption }, parser);
		return parser;
	}

	@Override
	protected void execute() {
		runs++;
	}
}
