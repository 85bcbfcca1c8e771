/*
 * Collects DataTable objects grouped by a key of table name, commit mode and columns, and on
 * commit sends each group to the database through one prepared statement executed in batches.
 * statementForTable turns the first table of a group into INSERT, INSERT IGNORE, INSERT with ON
 * DUPLICATE KEY UPDATE, or UPDATE text, plus a map from column index to parameter position;
 * setupRowInStatement binds each row through that map. Backuper writes each bound statement to a
 * numbered .sql file when a backup directory is set, and setFileBackupDirectory scans that
 * directory so that new file ids continue above the old ones. The single instance and its pending
 * groups are shared by all callers.
 */
package com.rentelix.database.manager;

import com.rentelix.date.DateUtil;
import com.rentelix.logging.LogUtil;

import java.io.File;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Collects data tables and commits them to the database in batches.
 * 
 * When a backup directory is set, every committed statement is also
 * written to a .sql file in that directory.
 */
public class DataManager {

	/**
	 * Created lazily; startDate is fixed at creation, so every backup file written in the run
	 * carries the same date.
	 */
	private static DataManager manager;

	/**
	 * Pending tables keyed by DataTable.meta, so each list shares table name, commit mode and
	 * column order and can use one prepared statement.
	 */
	private HashMap<String, LinkedList<DataTable>> tables;
	private String startDate;

	private DataManager() {
		tables = new HashMap<String, LinkedList<DataTable>>();
		nextBackupFileIdCache = 1;
	}

	public static DataManager getInstance() {
		if (manager == null) {
			manager = new DataManager();
			manager.startDate = DateUtil.dashStringFromDate(Calendar.getInstance());
		}

		return manager;
	}

	// file backup fields
	private String logFilePrefix = "sql"; // sql backup files for log
	private String fileBackupDirectory = null;

	/**
	 * Id for the next backup file; it starts at 1 and is raised above the existing file ids by
	 * setFileBackupDirectory.
	 */
	int nextBackupFileIdCache;

	public void setLogFilePrefix(String prefix) {
		logFilePrefix = prefix;
	}
	
	
    public void addTable(DataTable table)
    {
    	LinkedList<DataTable> l = null;
    	if (tables.containsKey(table.meta))
    	{
    		l = tables.get(table.meta);
    	}
    	else
    	{
    		l = new LinkedList<DataTable>();
    	    tables.put(table.meta, l);
    	}
    	
    	l.add(table);
    }
    
    public void AddTableAndCommit(DataTable table, Connection con, Logger logger)
    {
    	addTable(table);
    	// Commits every pending group, not only the table just added.
    	commit(con, logger); 
    }
    
    public void commit(Connection con, Logger logger)
    {
    	Iterator<Map.Entry<String, LinkedList<DataTable>>> itr = tables.entrySet().iterator();
    	while (itr.hasNext())
    	{

    		Map.Entry<String, LinkedList<DataTable>> entry = itr.next();
    		commitTables(entry.getValue(), con, logger);
    	}
    	
    	// Groups are dropped even when their statements failed, because errors are only logged.
    	tables.clear();
    }
    

	private void commitTables(LinkedList<DataTable> tbls, Connection con, Logger logger) {
		int rowCount = 0;

		// attempt to batch every 100 updates instead of do a batch in the end
		if (!tbls.isEmpty()) {
			// Each group gets its own backup file with the next id.
			Backuper bk = new Backuper(fileBackupDirectory, logFilePrefix, nextBackupFileId(), startDate);
			bk.start(logger, tbls.getFirst().tableName);


			HashMap<Integer, Integer> operandIndexTbl = new HashMap<Integer, Integer>();
			// The statement and its column-to-parameter map come from the first table only; the
			// shared meta key makes them valid for every table in the list.
			PreparedStatement stmt = statementForTable(tbls.getFirst(), con, logger, operandIndexTbl);
			if (stmt != null) {
				for (DataTable t : tbls) {
					for (int rowIndex = 0; rowIndex < t.rowCount(); rowIndex++) {

						setupRowInStatement(stmt, t, rowIndex, operandIndexTbl, logger, bk);

						rowCount++;
						// Sending every 100 rows keeps the batch bounded; a failed send is logged
						// and the loop goes on with the next rows.
						if (rowCount % 100 == 0) {
							try {
								stmt.executeBatch();
								stmt.clearBatch();
							} catch (Exception e) {
								LogUtil.logError(logger, e);
							}
						}
					}
				}
				try {
					// Sends the rows left after the last full hundred.
					stmt.executeBatch();
				} catch (SQLException e) {
					LogUtil.logError(logger, e);
				}

				try {
					stmt.close();
				} catch (Exception e) {
					LogUtil.logError(logger, e);
				}
			}
			
			bk.finish();

		}
	}

	private void setupRowInStatement(PreparedStatement stmt, DataTable tbl, int rowIndex, HashMap<Integer, Integer> operandIndexTbl, Logger logger, Backuper bk) {
		String[] data = tbl.data.get(rowIndex);
		int columnCount = tbl.columnCount();

		int fixedParameters = 0; // how many column are fixed

		for (int i = 0; i < columnCount; i++) {
			DataColumnDescription c = tbl.columns[i];

			// Maps column index to parameter position; for UPDATE on columns id (key), name, price
			// it holds 1→1, 2→2 and 0→3.
			int opdIndex = operandIndexTbl.get(i);
			
			// setup prepared statement data
			c.setupPreparedStatement(stmt, opdIndex, data[i], logger);
			fixedParameters++;
		}

		if (tbl.commitMode != CommitMode.Update)
		{
			int paraCount = 0;
		    try {
			    // If reading the count fails it stays 0, and the duplicate-key parameters below
			    // are left unbound.
			    paraCount = stmt.getParameterMetaData().getParameterCount();
		    } catch (Exception e) {
		    	LogUtil.logError(logger, e);
		    }
		    
			// For InsertOrElseUpdate with columns id (key), name, price, parameters 1 to 3 carry
			// the values and 4 and 5 carry name and price again for the update clause; a table
			// made only of keys has no update clause and skips this.
			if (tbl.primaryKeys.size() < tbl.columnCount()) {
				
				// fill the ON DUPLICATE KEY UPDATE parameters with the non-key columns
				
				int j = columnCount + 1;
			int n = columnCount * 2;
				// With INSERT or INSERT IGNORE the statement has only columnCount parameters, so this guard
				// stops the loop.
				for (int i = columnCount; i < n && fixedParameters < paraCount; i++) {

					DataColumnDescription c = tbl.columns[i - columnCount];

					if (!tbl.primaryKeys.contains(c.name)) {
						c.setupPreparedStatement(stmt, j, data[i - columnCount], logger);
						j++;
					}
				}
			}
		}

		try {

			// write the statement into the backup file
			if (bk != null) 
			{
				// Written after every parameter is bound, so the backup text can carry this row's
				// values.
				bk.addStatement(stmt);
			}
			stmt.addBatch(); // add record to batch. Perform batch exe.
			
			
		} catch (SQLException e) {
			LogUtil.logError(logger, e);
		}
	}

	private PreparedStatement statementForTable(DataTable tbl, Connection con, Logger logger, HashMap<Integer, Integer> operandMap) {
		PreparedStatement result;
		StringBuffer sb = new StringBuffer();

		if (tbl.commitMode == CommitMode.Update) {
			sb.append("UPDATE ");
			sb.append(tbl.tableName);
			sb.append(" SET ");

			// field name assignment with parameter replacement
			int j = 0;
			// Non-key columns take the first parameter positions in SET, keys follow in WHERE in
			// primaryKeys' iteration order, and operandMap records where each column went.
			int stmtOperandIndex = 1;
			
			HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();
			
			for (int i = 0; i < tbl.columnCount(); i++) {
				if (tbl.primaryKeys.contains(tbl.columns[i].name))
				{
					keyIndex.put(tbl.columns[i].name, i);
				}
				else
				{
					if (j > 0) {
						sb.append(',');
					}
					j++;
					sb.append(tbl.columns[i].name);
					sb.append("=?");
					
					operandMap.put(i, stmtOperandIndex);
					stmtOperandIndex++;
				}
			}

			sb.append(" WHERE ");

			j = 0;
			for (String key : tbl.primaryKeys) {
				if (j > 0)
					sb.append(" AND ");
				sb.append(key);
				sb.append("=?");
				j++;
				
				operandMap.put(keyIndex.get(key), stmtOperandIndex);
				stmtOperandIndex++;
			}
		}

		else if (tbl.commitMode == CommitMode.InsertOrElseIgnore) {
			// INSERT IGNORE INTO table(col1, col2) VALUES (v1,v2);
			sb.append("INSERT IGNORE INTO ");
			sb.append(tbl.tableName);
			sb.append("(");

			int columnCount = tbl.columns.length;

			for (int i = 0; i < columnCount; i++) {
				sb.append(tbl.columns[i].name);
				if (i < columnCount - 1) {
					sb.append(',');
				}
			}

			sb.append(") VALUES(");

			for (int i = 0; i < columnCount; i++) {
				sb.append('?');
				if (i < columnCount - 1) {
					sb.append(',');
				}
				
				// Parameter positions follow column order, one per column.
				operandMap.put(i, i + 1);
			}

			sb.append(") ");

		} else {
			sb.append("INSERT INTO ");
			sb.append(tbl.tableName);
			sb.append("(");

			int columnCount = tbl.columns.length;

			for (int i = 0; i < columnCount; i++) {
				sb.append(tbl.columns[i].name);
				if (i < columnCount - 1) {
					sb.append(',');
				}
			}

			sb.append(") VALUES(");

			for (int i = 0; i < columnCount; i++) {
				sb.append('?');
				if (i < columnCount - 1) {
					sb.append(',');
				}
				
				operandMap.put(i, i + 1);
			}

			sb.append(") ");

			// if insert or else update
			// INSERT INTO table (a,b,c) VALUES (1,2,3) 
			// ON DUPLICATE KEY UPDATE c=3;

			StringBuilder sb1 = new StringBuilder();
			for (int i = 0; i < columnCount; i++) {
				if (!tbl.primaryKeys.contains(tbl.columns[i].name)) {

					if (sb1.length() > 0) {
						sb1.append(',');
					}
					sb1.append(tbl.columns[i].name);
					sb1.append('=');
					sb1.append('?');
				}
			}

			// The update text is built for every insert mode but appended only for
			// InsertOrElseUpdate; when all columns are keys the result is a plain INSERT.
			if (sb1.length() > 0 && tbl.commitMode == CommitMode.InsertOrElseUpdate) {
				sb.append("ON DUPLICATE KEY UPDATE ");
				sb.append(sb1.toString());
			}
		}

		sb.append(';');

		try {
			// On failure this returns null, and commitTables then binds no rows for the group.
			result = con.prepareStatement(sb.toString());
		} catch (SQLException e) {
			result = null;
			LogUtil.logError(logger, e);
		}
		return result;
	}

	/**
	 * Writes statement text to one .sql file per group or call; with a null folder, or when
	 * opening the file fails, out stays null and addStatement and finish do nothing.
	 */
	class Backuper {
		private String date;
		private File file;
		private PrintStream out;

		private String folder;
		private String logFilePrefix;
		private int fileId;

		public Backuper(String folder, String logFilePrefix, int fileId, String date) {
			this.folder = folder;
			this.logFilePrefix = logFilePrefix;
			this.fileId = fileId;
			this.date = date;
		}

		public void start(Logger logger, String category) {

			if (folder != null) {
				File dir = new File(folder);

				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} catch (Exception e) {
					LogUtil.logError(logger, e);
				}

				if (dir != null && dir.exists()) {
					try {
						// With prefix sql, id 7 and category orders the name is
						// sql_<date>_00007_orders.sql; the id is the third underscore-separated
						// part, which sqlFileIndex reads back.
						file = new File(folder + File.separator + logFilePrefix + "_" + date + "_" + String.format("%05d", fileId) + "_" + category + ".sql");
						file.createNewFile();

						out = new PrintStream(file, "UTF8");
					} catch (Exception e) {
						LogUtil.logError(logger, e);
					}
				}
			}
		}

		public void finish() {
			if (folder != null && out != null) {
				out.close();
			}
		}

		public void addStatement(PreparedStatement stmt) {
			// write the statement text that follows the driver's "...: " prefix in toString()
			if (folder != null && out != null) {
				
				String text = stmt.toString();
				int i = text.indexOf(':');
				text = text.substring(i + 2);
                out.print(text);
                out.println(';');
                
                // Flushing each line keeps the statements already written in the file if a later
                // step fails.
                out.flush();
			}
		}
	}

	public void executeStoredProcedure(String call, Connection con, Logger logger) {
		try (CallableStatement stmt = con.prepareCall(call)) {

			// Backed up to its own file under the category procedure before it runs, so the file
			// holds the call even when execution fails.
			Backuper bk = new Backuper(fileBackupDirectory, logFilePrefix, nextBackupFileId(), startDate);
			bk.start(logger, "procedure");
			bk.addStatement(stmt);
			bk.finish();

			stmt.execute();
		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}
	}
	
	public void executeStatement(String statement, Connection con, Logger logger)
	{
		try (PreparedStatement stmt = con.prepareStatement(statement)) {

			// Same backup steps as executeStoredProcedure, including the procedure category.
			Backuper bk = new Backuper(fileBackupDirectory, logFilePrefix, nextBackupFileId(), startDate);
			bk.start(logger, "procedure");
			bk.addStatement(stmt);
			bk.finish();

			stmt.execute();
		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}
	}

	private LinkedList<String> sqlFilesFromDirectory(String dir) {
		LinkedList<String> files = new LinkedList<String>();

		File d = new File(dir);

		if (d.exists() && d.isDirectory()) {
			for (File f : d.listFiles()) {
				if (!f.isDirectory()) {
					String n = f.getName();
					// Only names with the current prefix count, so setLogFilePrefix must be called
					// before setFileBackupDirectory for the scan to see the right files.
					if (n.startsWith(logFilePrefix) && n.endsWith(".sql")) {
						files.add(n);
					}
				}
			}
		} else {
			return files;
		}

		return files;
	}

	// <prefix>_<date>_<id>_<category>.sql
	private int sqlFileIndex(String fileName) {
		String[] parts = fileName.split("_");
		return Integer.valueOf(parts[2]);
	}
	
	

	public String getFileBackupDirectory() {
		return fileBackupDirectory;
	}

	public void setFileBackupDirectory(String fileBackupDirectory) {
		this.fileBackupDirectory = fileBackupDirectory;
		int idx = 0;

		// For ids 3 then 5, idx becomes 4 then 6 and the next id is 7; the result always exceeds
		// every id found, and a directory without matching files gives 1.
		for (String f : sqlFilesFromDirectory(this.fileBackupDirectory)) {
			int value = sqlFileIndex(f);
			if (value > idx) {
				idx = value + 1;
			}
		}

		nextBackupFileIdCache = idx + 1;
	}

	private int nextBackupFileId() {
		int result = nextBackupFileIdCache;
		nextBackupFileIdCache++;
		return result;
	}
}
