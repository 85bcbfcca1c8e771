// An example caller of the library: a command that saves comma-separated rows from standard input
// into a database table. README.md shows how to run it.

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.UnflaggedOption;
import com.rentelix.database.DbUtil;
import com.rentelix.database.manager.CommitMode;
import com.rentelix.database.manager.DataManager;
import com.rentelix.database.manager.DataManagerUtility;
import com.rentelix.database.manager.DataTable;
import com.rentelix.jsap.commandline.AbstractJsapCommand;
import com.rentelix.jsap.commandline.JsapCommandFactory;
import com.rentelix.jsap.commandline.OptionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Arrays;

/**
 * Defines the "save" command, which the factory picks out by its leading argument. Its input lines
 * must hold one value per table column, in the table's column order.
 */
public class SaveRows extends AbstractJsapCommand {

	/**
	 * NAME plays three roles: the name the factory matches, the system name, and the id of the
	 * required unflagged parameter that takes the leading "save" word.
	 */
	private static final String NAME = "save";
	/**
	 * The JSAP id under which execute reads the table option's value back.
	 */
	private static final String TABLE_VAR = "TABLE";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Saves the comma-separated rows of standard input, one value per column, into a table: "
				+ "a row whose key is there already updates it.";
	}

	@Override
	protected String getSystemName() {
		return NAME;
	}

	@Override
	protected JSAP getParser() {
		JSAP parser = new JSAP();
		try {
			parser.registerParameter(new UnflaggedOption(NAME).setRequired(true));
			parser.registerParameter(
					OptionFactory.flaggedOption("table", TABLE_VAR, "Specify TABLE as the table to save into.", true));
		} catch (JSAPException e) {
			// A JSAPException here means the parser itself is defined wrongly, so it is rethrown
			// unchecked rather than handled.
			throw new IllegalStateException(e);
		}
		// These are the predefined options that execute reads: connection settings, the log and
		// SQL directories, and dry run; help lets the base class print usage instead of running.
		OptionFactory.registerPredefinedOptions(new String[] { OptionFactory.helpOption, OptionFactory.hostOption,
				OptionFactory.portOption, OptionFactory.schemaOption, OptionFactory.userOption,
				OptionFactory.passwordOption, OptionFactory.logDirOption, OptionFactory.sqlDirOption,
				OptionFactory.dryrunOption }, parser);
		return parser;
	}

	@Override
	protected void execute() {
		JSAPResult config = getConfig();
		// setupLog attaches the log file to logger, and logger is then passed to every later call,
		// so it must run first.
		setupLog(config);
		String schema = config.getString(OptionFactory.schemaVar);
		Connection con = DbUtil.getConnection(config.getString(OptionFactory.hostVar), schema, "UTF-8",
				config.getString(OptionFactory.userVar), config.getString(OptionFactory.passwordVar),
				config.getInt(OptionFactory.portVar));
		// getConnection reports failure with null, which DbUtilTest expects for a closed port; the
		// command stops here before reading any input.
		if (con == null) {
			System.err.println("Could not connect to the database.");
			return;
		}

		// Without column names, newDataTable takes every column of the table in table order, with
		// types and keys from the database. InsertOrElseUpdate updates a row whose key already
		// exists.
		DataTable table = DataManagerUtility.newDataTable(schema, config.getString(TABLE_VAR),
				CommitMode.InsertOrElseUpdate, con, logger);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// The limit of -1 keeps trailing empty fields, so "1,a," gives three values: "1",
				// "a" and "". Without it, that line would give two values.
				table.addRow(line.split(",", -1));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		// The directory is set on the shared singleton before the commit, so its backup files go
		// there; when the option is absent, the singleton's current directory stays.
		if (config.getString(OptionFactory.sqlDirVar) != null) {
			DataManager.getInstance().setFileBackupDirectory(config.getString(OptionFactory.sqlDirVar));
		}
		// On a dry run, rows are still read and counted but never committed; note that the
		// connection has already been opened.
		if (config.getBoolean(OptionFactory.dryrunOption)) {
			System.out.println("Dry run: " + table.rowCount() + " rows not saved into " + table.tableName + ".");
		} else {
			DataManager.getInstance().AddTableAndCommit(table, con, logger);
			System.out.println(table.rowCount() + " rows saved into " + table.tableName + ".");
		}
	}

	public static void main(String[] args) {
		// Arguments that don't start with "save" make the factory print help hints, and nothing
		// runs.
		JsapCommandFactory.executeCommands(Arrays.<AbstractJsapCommand>asList(new SaveRows()), args);
	}
}
