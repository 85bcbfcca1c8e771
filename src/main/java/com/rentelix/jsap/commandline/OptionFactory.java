package com.rentelix.jsap.commandline;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.Switch;

import java.util.HashSet;

/**
 * Builds JSAP options whose long flag is the option name and whose id is the upper-case variable
 * name. Flagged option values must be read from results by that id, not by the flag.
 */
public class OptionFactory {

	// The parameter name
	public static final String helpOption = "help";
	public static final String hostOption = "host";
	public static final String portOption = "port";
	public static final String userOption = "user";
	public static final String passwordOption = "password";
	public static final String schemaOption = "schema";
	public static final String logDirOption = "log-directory";
	public static final String sqlDirOption = "sql-directory";
	public static final String maxThreadOption = "max-thread";
	public static final String timeoutOption = "timeout";
	public static final String dryrunOption = "dry-run";

	// The parameter variable name
	public static final String hostVar = "HOST";
	public static final String schemaVar = "SCHEMA";
	public static final String userVar = "USER";
	public static final String passwordVar = "PASSWORD";
	public static final String portVar = "PORT";
	public static final String logDirVar = "LOGDIR";
	public static final String sqlDirVar = "SQLDIR";
	public static final String maxThreadVar = "MAX_THREAD";
	public static final String timeoutVar = "TIMEOUT";

	// The help message
	public static final String helpOptionMessage = "Display this help message.";
	/**
	 * Defaults quoted in these messages are kept by hand in step with the values passed in the
	 * host, port, user, max-thread and timeout factory methods, so change both together.
	 */
	public static final String hostOptionMessage = "Specify HOST as the database server name. Default is \"localhost\".";
	public static final String portOptionMessage = "Specify PORT as the port used to connect to the database server. Default is 3306.";
	public static final String userOptionMessage = "Specify USER as the user to connect to the database server. Default is \"root\".";
	public static final String passwordOptionMessage = "Specify PASSWORD as the password to connect to the database server.";
	public static final String schemaOptionMessage = "Specify SCHEMA as the database schema.";
	/**
	 * No default is set for LOGDIR in this class, so its value is null when the flag is absent.
	 * The fallback described here is left to the reader of the value.
	 */
	public static final String logDirOptionMessage = "Specify the folder LOGDIR as the directory to store log files. "
			+ "If not specified, used the system's temporary directory.";
	public static final String sqlDirOptionMessage = "Specify the folder SQLDIR as the directory to store generated sql files. "
			+ "If not specified, no sql statements will be stored.";
	public static final String maxThreadOptionMessage = "Specify the maximum number of threads that can be used to perform tasks. Default: 20.";
	public static final String timeoutOptionMessage = "Specify the maximum number of millisecond that downloading a webpage should take. "
			+ "Default: 30,000.";
	public static final String dryrunOptionMessage = "Perform a dry-run, meaning that no updates to database. "
			+ "Used for testing.";

	/**
	 * Register predefined options in a parser for a command line command.
	 * 
	 * @param options
	 *            All predefined options
	 * @param parser
	 *            A JSAP parser for a command line command.
	 */
	public static void registerPredefinedOptions(final String[] options, final JSAP parser) {
		// The set drops duplicate names, so each option is registered once, because another
		// registration of the same id would make JSAP throw. Set order is unspecified, so the
		// order in the help text may differ from the array.
		final HashSet<String> opts = new HashSet<String>();
		for (final String option : options) {
			opts.add(option);
		}
		registerPredefinedOptions(opts, parser);
	}

	/**
	 * Register a predefined option in a parser for a command line command.
	 * 
	 * @param option
	 *            The option to be added.
	 * @param parser
	 *            A JSAP parser for a command line command.
	 */
	public static void registerPredefinedOption(final String option, final JSAP parser) {
		final HashSet<String> opts = new HashSet<String>();
		opts.add(option);
		registerPredefinedOptions(opts, parser);
	}

	/**
	 * Register predefined options in a parser for a command line command.
	 * 
	 * @param options
	 *            All predefined options
	 * @param parser
	 *            A JSAP parser for a command line command.
	 */
	public static void registerPredefinedOptions(final HashSet<String> options, final JSAP parser) {
		// One JSAPException ends the loop, so the options after the failing one stay unregistered.
		// The error is only printed.
		try {
			for (final String option : options) {
				// Names that match no branch are skipped without notice.
				if (helpOption.equals(option)) {
					parser.registerParameter(OptionFactory.helpOption());
				} else if (hostOption.equals(option)) {
					parser.registerParameter(OptionFactory.databaseHostOption());
				} else if (schemaOption.equals(option)) {
					parser.registerParameter(OptionFactory.databaseSchemaOption());
				} else if (portOption.equals(option)) {
					parser.registerParameter(OptionFactory.databasePortOption());
				} else if (userOption.equals(option)) {
					parser.registerParameter(OptionFactory.databaseUserOption());
				} else if (passwordOption.equals(option)) {
					parser.registerParameter(OptionFactory.databasePasswordOption());
				} else if (logDirOption.equals(option)) {
					parser.registerParameter(OptionFactory.logDirOption());
				} else if (sqlDirOption.equals(option)) {
					parser.registerParameter(OptionFactory.sqlDirOption());
				} else if (timeoutOption.equals(option)) {
					parser.registerParameter(OptionFactory.timeoutOption());
				} else if (maxThreadOption.equals(option)) {
					parser.registerParameter(OptionFactory.maxThreadOption());
				} else if (dryrunOption.equals(option)) {
					parser.registerParameter(OptionFactory.dryrunOption());
				}
			}
		} catch (final JSAPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create a max thread option for a command line command.
	 * 
	 * @return Option for max thread
	 */
	public static FlaggedOption maxThreadOption() {
		// Parsed as an int, so a non-numeric value makes the whole parse fail instead of falling
		// back to 20.
		return OptionFactory.flaggedIntOption(maxThreadOption, maxThreadVar, 20, maxThreadOptionMessage, false);
	}

	/**
	 * Create a timeout option for a command line command.
	 * 
	 * @return Option for timeout
	 */
	public static FlaggedOption timeoutOption() {
		return OptionFactory.flaggedIntOption(timeoutOption, timeoutVar, 30000, timeoutOptionMessage, false);
	}

	/**
	 * Create a sql directory option for a command line command.
	 * 
	 * @return Option for sql directory
	 */
	public static FlaggedOption sqlDirOption() {
		return OptionFactory.flaggedOption(sqlDirOption, sqlDirVar, sqlDirOptionMessage, false);
	}

	/**
	 * Create a log directory option for a command line command.
	 * 
	 * @return Option for log directory
	 */
	public static FlaggedOption logDirOption() {
		return OptionFactory.flaggedOption(logDirOption, logDirVar, logDirOptionMessage, false);
	}

	/**
	 * Create a help option for a command line command.
	 * 
	 * @return Switch for help
	 */
	public static Switch helpOption() {
		return OptionFactory.switchOption(helpOption, helpOptionMessage);
	}
	
	/**
	 * Create a dry-run option for a command line command.
	 * 
	 * @return Switch for dry-run
	 */
	public static Switch dryrunOption() {
		return OptionFactory.switchOption(dryrunOption, dryrunOptionMessage);
	}
	
	/**
	 * Create a database host option for a command line command.
	 * 
	 * @return Option for database host
	 */
	public static FlaggedOption databaseHostOption() {
		return OptionFactory.flaggedOption(hostOption, hostVar, "localhost",
				hostOptionMessage, false);
	}

	/**
	 * Create a database port option for a command line command.
	 * 
	 * @return Option for database port
	 */
	public static FlaggedOption databasePortOption() {
		// The port is only checked for being an int; values outside 0 to 65535 are accepted here.
		return OptionFactory.flaggedIntOption(portOption, portVar, 3306,
				portOptionMessage, false);
	}

	/**
	 * Create a database user option for a command line command.
	 * 
	 * @return Option for database user
	 */
	public static FlaggedOption databaseUserOption() {
		return OptionFactory.flaggedOption(userOption, userVar, "root", 
				userOptionMessage, false);
	}

	/**
	 * Create a database password option for a command line command.
	 * 
	 * @return Option for database password
	 */
	public static FlaggedOption databasePasswordOption() {
		// Required and without a default, so parsing fails unless --password is given.
		return OptionFactory
				.flaggedOption(passwordOption, passwordVar, passwordOptionMessage, true);
	}

	/**
	 * Create a database schema option for a command line command.
	 * 
	 * @return Option for database schema
	 */
	public static FlaggedOption databaseSchemaOption() {
		// Required and without a default, so parsing fails unless --schema is given.
		return OptionFactory
				.flaggedOption(schemaOption, schemaVar, schemaOptionMessage, true);
	}

	/**
	 * Register a help option in a parser for a command line command.
	 * 
	 * @param parser
	 *            The JSAP parser to be setup.
	 */
	public static void registerHelpOption(final JSAP parser) {
		try {
			parser.registerParameter(helpOption());
		} catch (final JSAPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register database options in a parser for a command line command.
	 * 
	 * @param parser
	 *            The JSAP parser to be setup.
	 */
	public static void registerDatabaseOptions(final JSAP parser) {
		// Registration stops at the first failure, for example an id already present, so later
		// database options are left out.
		try {
			parser.registerParameter(databaseHostOption());
			parser.registerParameter(databasePortOption());
			parser.registerParameter(databaseSchemaOption());
			parser.registerParameter(databaseUserOption());
			parser.registerParameter(databasePasswordOption());
		} catch (final JSAPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register a log directory option in a parser for a command line command.
	 * 
	 * @param parser
	 *            The JSAP parser to be setup.
	 */
	public static void registerLogDirOption(final JSAP parser) {
		try {
			parser.registerParameter(logDirOption());
		} catch (final JSAPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create a switch type option for a parser
	 * 
	 * @param optName
	 *            Name of the option.
	 * @param description
	 *            Description of the option.
	 * @return A switch option.
	 */
	public static Switch switchOption(final String optName, final String description) {
		// A switch uses its name as the id as well, so it is read by the option name, e.g. "help",
		// unlike flagged options.
		final Switch result = new Switch(optName).setLongFlag(optName);
		result.setHelp(description);
		return result;
	}

	/**
	 * Create a string parameter option for a parser.
	 * 
	 * @param optName
	 *            Name of the option.
	 * @param argName
	 *            Name of the parameter.
	 * @param defaultValue
	 *            Default value of the option.
	 * @param description
	 *            Description of the parameter.
	 * @param required
	 *            Whether this option is required.
	 * @return A parameter side option.
	 */
	public static FlaggedOption flaggedOption(final String optName, final String argName, 
			final String defaultValue, final String description, final boolean required) {
		// The id is argName, e.g. "HOST", which JSAPResult lookups must use; optName only sets the
		// --flag.
		FlaggedOption result = new FlaggedOption(argName)
				.setStringParser(JSAP.STRING_PARSER).setLongFlag(optName)
				.setRequired(required);
		// A null default leaves the option with no default, the same as the four-argument
		// overload.
		if (defaultValue != null) {
			result.setDefault(defaultValue);
		}
		result.setHelp(description);
		return result;
	}

	/**
	 * Create a string parameter option for a parser.
	 * 
	 * @param optName
	 *            Name of the option.
	 * @param argName
	 *            Name of the parameter.
	 * @param description
	 *            Description of the parameter.
	 * @param required
	 *            Whether this option is required.
	 * @return A parameter side option.
	 */
	public static FlaggedOption flaggedOption(final String optName, final String argName, 
			final String description, final boolean required) {
		FlaggedOption result = new FlaggedOption(argName)
				.setStringParser(JSAP.STRING_PARSER).setLongFlag(optName)
				.setRequired(required);
		result.setHelp(description);
		return result;
	}

	/**
	 * Create an integer parameter option for a parser.
	 * 
	 * @param optName
	 *            Name of the option.
	 * @param argName
	 *            Name of the parameter.
	 * @param defaultValue
	 *            Default value of the option.
	 * @param description
	 *            Description of the parameter.
	 * @param required
	 *            Whether this option is required.
	 * @return A parameter side option.
	 */
	public static FlaggedOption flaggedIntOption(final String optName, final String argName, 
			final int defaultValue, final String description, final boolean required) {
		// The int default is stored as text, e.g. 3306 becomes "3306", and INTEGER_PARSER converts
		// it back.
		FlaggedOption result = new FlaggedOption(argName)
				.setStringParser(JSAP.INTEGER_PARSER).setLongFlag(optName)
				.setDefault(String.valueOf(defaultValue))
				.setRequired(required);
		result.setHelp(description);
		return result;
	}

	/**
	 * Create an integer parameter option for a parser.
	 * 
	 * @param optName
	 *            Name of the option.
	 * @param argName
	 *            Name of the parameter.
	 * @param description
	 *            Description of the parameter.
	 * @param required
	 *            Whether this option is required.
	 * @return A parameter side option.
	 */
	public static FlaggedOption flaggedIntOption(final String optName, final String argName,
			final String description,	final boolean required) {
		// There is no default, so when an optional flag is absent, its id has no value in the
		// result.
		FlaggedOption result = new FlaggedOption(argName)
				.setStringParser(JSAP.INTEGER_PARSER).setLongFlag(optName)
				.setRequired(required);
		result.setHelp(description);
		return result;
	}
}
