/*
 * Builds DataTable column descriptions from JDBC database metadata. Column type names and primary
 * key names are read through DatabaseMetaData, mapped by dataColumnDescription to one of the typed
 * column classes, and marked as keys, which DataTable then collects into its key set. The
 * newDataTable helpers combine this with a table name and commit mode; metadata read failures are
 * logged rather than thrown.
 */
package com.rentelix.database.manager;

import com.rentelix.logging.LogUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DataManagerUtility {

	public static DataTable newDataTable(String schemaName, String tableName, String[] columns, CommitMode commitMode, Connection con, Logger logger) {
		return new DataTable(tableName, dataColumnDescriptions(schemaName, tableName, columns, con, logger), commitMode);
	}

	public static DataTable newDataTable(String schemaName, String tableName, CommitMode commitMode, Connection con, Logger logger) {
		return new DataTable(tableName, dataColumnDescriptions(schemaName, tableName, con, logger), commitMode);
	}

	public static DataColumnDescription[] dataColumnDescriptions(String schemaName, String tableName, Connection con, Logger logger) {
		// Stays null, and is returned as null, if reading the metadata fails.
		DataColumnDescription[] result = null;
		
		try {

			LinkedList<DataColumnDescription> clns = new LinkedList<DataColumnDescription>();

			DatabaseMetaData meta = con.getMetaData();
			HashSet<String> kNames = primaryKeysFromTable(schemaName, tableName, con, logger);

			// Columns come in the order the metadata returns them, which becomes the column and
			// parameter order of every statement built for the table.
			ResultSet rsColumns = meta.getColumns(null, schemaName, tableName, null);
			while (rsColumns.next()) {
				String columnName = rsColumns.getString("COLUMN_NAME");
				String typeName = rsColumns.getString("TYPE_NAME").toUpperCase();
				
				clns.add(dataColumnDescription(columnName, typeName, kNames.contains(columnName)));

			}
			rsColumns.close();

			result = new DataColumnDescription[clns.size()];

			int i = 0;
			for (DataColumnDescription c : clns) {
				result[i] = c;
				i++;
			}

			return result;

		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}

		return result;
	}	
	
	public static DataColumnDescription dataColumnDescription(String columnName, String columnType, boolean isPrimaryKey)
	{
		DataColumnDescription result = null;
		
	    // Matching is exact on the upper-cased type name, so a type such as BIGINT or DECIMAL
	    // falls through to a string column.
	    if (columnType.equals("CHAR") || columnType.equals("VARCHAR")) {
		result = new StringDataColumn(columnName);
		}

		else if (columnType.equals("DOUBLE")) {
			result = new DoubleDataColumn(columnName);
		}

		else if (columnType.equals("INT")) {
			result = new IntegerDataColumn(columnName);
		}
		
		else if (columnType.equals("DATE")) {
			result = new DateDataColumn(columnName);
		}
		
		else if (columnType.equals("TIME")) {
			result = new TimeDataColumn(columnName);
		}

		// other data types fall back to string columns
		
		if (result == null)
		{
			result = new StringDataColumn(columnName);
		}
		
		result.setIsPrimaryKey(isPrimaryKey);
		
		return result;
	}
	
	/**
	 * Names match the metadata's column names in any case. A name that the metadata does not give,
	 * as when reading it fails, becomes a string column.
	 */
	public static DataColumnDescription[] dataColumnDescriptions(String schemaName, String tableName, String[] columnNames, Connection con, Logger logger) {
		TreeMap<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		map.putAll(tableColumnMeta(schemaName, tableName, con, logger));
		
		DataColumnDescription[] result = new DataColumnDescription[columnNames.length];

		TreeSet<String> keys = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		keys.addAll(primaryKeysFromTable(schemaName, tableName, con, logger));
		for (int i =0; i < columnNames.length; i++) {
			// Each column keeps the caller's spelling rather than the metadata's, so the generated
			// SQL and the DataTable key set both use the caller's names.
			result[i] = dataColumnDescription(columnNames[i], map.getOrDefault(columnNames[i], ""), keys.contains(columnNames[i]));
		}

		return result;
	}
	
	public static HashMap<String, String> tableColumnMeta(String schemaName, String tableName, Connection con, Logger logger)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		
		try {
			DatabaseMetaData meta = con.getMetaData();

			ResultSet rsColumns = meta.getColumns(null, schemaName, tableName, null);
			while (rsColumns.next()) {
				String columnName = rsColumns.getString("COLUMN_NAME");
				String typeName = rsColumns.getString("TYPE_NAME").toUpperCase();
				
				// Keyed by the metadata's own spelling; the columnNames overload of
				// dataColumnDescriptions wraps this in a case-insensitive map for lookup.
				result.put(columnName, typeName);
			}
			rsColumns.close();

		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}

		return result;
	}
	
	public static HashSet<String> primaryKeysFromTable(String schemaName, String tableName, Connection con, Logger logger) {
		// When the read fails the set may be empty or partial, and the columns left out are
		// treated as non-keys in the UPDATE and duplicate-key clauses.
		HashSet<String> kNames = new HashSet<String>();

		try {
			DatabaseMetaData meta = con.getMetaData();

			ResultSet keys = meta.getPrimaryKeys(null, schemaName, tableName);
			while (keys.next()) {
				kNames.add(keys.getString("COLUMN_NAME"));
			}
			keys.close();
		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}

		return kNames;
	}
}
