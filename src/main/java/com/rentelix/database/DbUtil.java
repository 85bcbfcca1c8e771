package com.rentelix.database;

import com.rentelix.logging.LogUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DbUtil {
	/**
	 * Query a mysql database.
	 * 
	 * @param con
	 *            The database connection object.
	 * @param query
	 *            The query string.
	 * @return The returned result set or null.
	 */
	public static ResultSet resultFromQuery(Connection con, String query, Logger logger) {
		return resultFromQuery(con, query, 0, logger);
	}

	/**
	 * A fetchSize of 0 leaves the row fetch size to the driver. Errors are logged and null is
	 * returned. The Statement is left open because closing it would close the returned ResultSet.
	 */
	public static ResultSet resultFromQuery(Connection con, String query, int fetchSize, Logger logger) {
		Statement stmt;
		ResultSet result = null;

		try {
			stmt = con.createStatement();
			stmt.setFetchSize(fetchSize);
			result = stmt.executeQuery(query);
		} catch (SQLException e) {
			LogUtil.logError(logger, e);
			result = null;
		}

		return result;
	}

	/**
	 * Setup a database connection with a given host, schema and credentials
	 * 
	 * @param host
	 *            The database host.
	 * @param schema
	 *            The schema that the connection wants to connect to.
	 * @param encoding
	 *            The characterEncoding.
	 * @param user
	 *            The user name.
	 * @param password
	 *            The password.
	 * @param port
	 *            The database port.
	 * @return The database connection.
	 */
	public static Connection getConnection(String host, String schema, String encoding, String user, String password,
			int port) {
		Connection con = null;

		try {
			// Host, schema, user, password and encoding are placed into the URL as given, with no
			// escaping.
			con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + schema + "?" + "user=" + user + "&"
					+ "password=" + password + "&" + "characterEncoding=" + encoding);
		} catch (SQLException e) {
			// Errors are printed rather than logged, and the method returns null.
			e.printStackTrace();
		}
		return con;
	}

	/**
	 * Errors are logged and not rethrown, so callers cannot tell whether the update succeeded.
	 */
	public static void executeSql(String sql, Connection con, Logger logger) {
		try {
			Statement statement = con.createStatement();
			statement.executeUpdate(sql);
			statement.close();
		} catch (SQLException e) {
			LogUtil.logError(logger, e);
		}

	}
}
