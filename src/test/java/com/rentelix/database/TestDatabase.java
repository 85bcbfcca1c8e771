/*
 * Connection settings and helpers for tests that need a real database. Each setting is read once
 * when the class loads: a system property comes first, then an environment variable, then the
 * built-in default. connectWithNewTables rebuilds the tables from tables.sql, so every test starts
 * with them empty.
 */
package com.rentelix.database;

import com.rentelix.test.TestUtilities;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * The test database, from settings that .ci/run's defaults match: each a system property or an
 * environment variable.
 */
public class TestDatabase {

	public static final String HOST = setting("DB_HOST", "localhost");
	/**
	 * Parsed at class load, so a non-numeric DB_PORT makes the class fail to initialise.
	 */
	public static final int PORT = Integer.parseInt(setting("DB_PORT", "3306"));
	public static final String NAME = setting("DB_NAME", "rentelix_test");
	public static final String USER = setting("DB_USER", "rentelix");
	public static final String PASSWORD = setting("DB_PASSWORD", "rentelix");

	private static String setting(String name, String defaultValue) {
		// The environment value serves as the property's default; when both are unset, value is
		// null and the built-in default applies.
		String value = System.getProperty(name, System.getenv(name));
		return value == null ? defaultValue : value;
	}

	public static Connection connect() {
		return DbUtil.getConnection(HOST, NAME, "UTF-8", USER, PASSWORD, PORT);
	}

	/** Connects and creates the tables of tables.sql anew. */
	public static Connection connectWithNewTables(Object self, Logger logger) throws Exception {
		Connection con = connect();
		String sql = new String(Files.readAllBytes(Paths.get(TestUtilities.resource(self, "/tables.sql"))), "UTF-8");
		// Splitting on every ';' requires that no statement in tables.sql holds a semicolon inside
		// it.
		for (String statement : sql.split(";")) {
			// This skips the blank piece after the last semicolon.
			if (!statement.trim().isEmpty()) {
				DbUtil.executeSql(statement, con, logger);
			}
		}
		return con;
	}

	/** The name and price of the item, as "name|price", or null when there is no such item. */
	public static String item(Connection con, int id) throws Exception {
		PreparedStatement stmt = con.prepareStatement("SELECT name, price FROM items WHERE id = ?");
		stmt.setInt(1, id);
		ResultSet rs = stmt.executeQuery();
		// Only the first matching row is used; a NULL price concatenates as "null", giving
		// "c|null".
		return rs.next() ? rs.getString(1) + "|" + rs.getString(2) : null;
	}
}
