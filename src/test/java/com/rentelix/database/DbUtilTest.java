/*
 * Tests DbUtil against the live test database: connecting on a given port, queries with and
 * without a fetch size, plain statements, and how a failing query is reported. Each test gets
 * freshly created tables from TestDatabase and an appender that copies this logger's output into a
 * string.
 */
package com.rentelix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DbUtilTest {

	private final Logger logger = Logger.getLogger(DbUtilTest.class);
	private final StringWriter log = new StringWriter();
	/**
	 * SimpleLayout writes each event as "LEVEL - message", which badQueryIsLoggedAndGivesNull
	 * checks for.
	 */
	private final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
	private Connection con;

	@Before
	public void setUp() throws Exception {
		logger.addAppender(appender);
		con = TestDatabase.connectWithNewTables(this, logger);
	}

	@After
	public void tearDown() throws Exception {
		// getLogger returns the same logger for the same name across test instances, so without
		// removal, appenders would pile up and collect other tests' lines.
		logger.removeAppender(appender);
		con.close();
	}

	@Test
	public void getConnectionUsesTheGivenPort() throws Exception {
		assertTrue(con.isValid(5));

		int closedPort;
		// Port 0 takes a free port, and closing the socket leaves nothing listening there, so the
		// connection attempt must fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertNull(DbUtil.getConnection(TestDatabase.HOST, TestDatabase.NAME, "UTF-8", TestDatabase.USER,
				TestDatabase.PASSWORD, closedPort));
	}

	@Test
	public void resultFromQueryWithAndWithoutFetchSize() throws Exception {
		ResultSet rs = DbUtil.resultFromQuery(con, "SELECT COUNT(*) FROM items", logger);
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(1));

		rs = DbUtil.resultFromQuery(con, "SELECT 6 * 7", Integer.MIN_VALUE, logger);
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		// The fetch size is checked as passed through to the statement unchanged.
		assertEquals(Integer.MIN_VALUE, rs.getStatement().getFetchSize());
	}

	@Test
	public void executeSqlRunsTheStatement() throws Exception {
		DbUtil.executeSql("DROP TABLE items", con, logger);
		assertFalse(DbUtil.resultFromQuery(con, "SHOW TABLES LIKE 'items'", logger).next());
		// An empty log shows that a successful statement logs nothing.
		assertEquals("", log.toString());
	}

	@Test
	public void badQueryIsLoggedAndGivesNull() {
		assertNull(DbUtil.resultFromQuery(con, "SELECT nothing FROM nowhere", logger));
		// A failing query gives null instead of throwing, and logs an ERROR whose message names
		// the missing table.
		assertTrue(log.toString(), log.toString().startsWith("ERROR - ") && log.toString().contains("nowhere"));
	}
}
