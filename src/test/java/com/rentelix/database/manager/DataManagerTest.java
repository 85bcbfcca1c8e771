/*
 * Tests DataManager, the shared singleton that collects DataTables and commits them to the
 * database, writing the SQL of each committed group to a backup file. DataManagerUtility builds
 * each DataTable from the database's column types and keys, and its CommitMode decides whether
 * rows insert, update, insert-or-update or insert-or-ignore. Each test recreates the tables, then
 * points the singleton at a fresh temporary folder so its backup files can be listed and read.
 */
package com.rentelix.database.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentelix.database.DbUtil;
import com.rentelix.database.TestDatabase;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataManagerTest {

	/**
	 * The columns most tests write, in this order; each row gives its values as strings in the
	 * same order.
	 */
	private static final String[] COLUMNS = { "id", "name", "price" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Logger logger = Logger.getLogger(DataManagerTest.class);
	/**
	 * The instance is shared by every test, so setUp must reset its prefix and backup directory
	 * each time.
	 */
	private final DataManager manager = DataManager.getInstance();
	private Connection con;

	@Before
	public void setUp() throws Exception {
		con = TestDatabase.connectWithNewTables(this, logger);
		manager.setLogFilePrefix("sql");
		manager.setFileBackupDirectory(folder.getRoot().getPath());
	}

	@After
	public void tearDown() throws Exception {
		con.close();
	}

	/**
	 * With no rows given, this yields a table that has columns but no rows.
	 */
	private DataTable table(CommitMode mode, String[]... rows) {
		DataTable table = DataManagerUtility.newDataTable(TestDatabase.NAME, "items", COLUMNS, mode, con, logger);
		for (String[] row : rows) {
			table.addRow(row);
		}
		return table;
	}

	private void commit(CommitMode mode, String[]... rows) {
		manager.AddTableAndCommit(table(mode, rows), con, logger);
	}

	private String item(int id) throws Exception {
		return TestDatabase.item(con, id);
	}

	private static String[] row(String... values) {
		return values;
	}

	private static String[] typeNames(DataTable table) {
		String[] result = new String[table.columnCount()];
		for (int i = 0; i < result.length; i++) {
			result[i] = table.columns[i].name + ":" + table.columns[i].typeName();
		}
		return result;
	}

	/** The backup files in the backup directory, by name. */
	private List<String> backups() {
		String[] names = folder.getRoot().list();
		// list() gives no set order. Names differ only in their running number within one test, so
		// sorting puts them in commit order.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private String backup(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), "UTF-8");
	}

	@Test
	public void newDataTableMapsColumnTypesAndKeys() {
		DataTable all = DataManagerUtility.newDataTable(TestDatabase.NAME, "items", CommitMode.Insert, con, logger);
		// Without names, every column comes back in table order. big maps to String, and the row
		// below stores 3000000000, which is above the int maximum of 2147483647.
		assertArrayEquals(new String[] { "id:Integer", "price:Double", "made:Date", "at:Time", "code:String",
				"name:String", "note:String", "big:String" }, typeNames(all));
		assertEquals(new HashSet<String>(Arrays.asList("id")), all.primaryKeys);

		DataTable named = DataManagerUtility.newDataTable(TestDatabase.NAME, "items", new String[] { "name", "id" },
				CommitMode.Insert, con, logger);
		assertArrayEquals(new String[] { "name:String", "id:Integer" }, typeNames(named));
		assertTrue(named.columns[1].isPrimaryKey() && !named.columns[0].isPrimaryKey());

		// Column names are matched to the database ignoring case but kept as given, so the key
		// appears as "Id".
		DataTable otherCase = DataManagerUtility.newDataTable(TestDatabase.NAME, "items", new String[] { "NAME", "Id" },
				CommitMode.Insert, con, logger);
		assertArrayEquals(new String[] { "NAME:String", "Id:Integer" }, typeNames(otherCase));
		assertEquals(new HashSet<String>(Arrays.asList("Id")), otherCase.primaryKeys);
	}

	@Test
	public void insertAddsRowsAndStoresNulls() throws Exception {
		DataTable table = DataManagerUtility.newDataTable(TestDatabase.NAME, "items", CommitMode.Insert, con, logger);
		table.addRow(row("1", "1.5", "2026-12-14", "10:30:00", "abc", "a", "note", "3000000000"));
		// A null value is stored as SQL NULL in each non-key column.
		table.addRow(row("2", null, null, null, null, null, null, null));
		manager.AddTableAndCommit(table, con, logger);

		ResultSet rs = DbUtil.resultFromQuery(con, "SELECT * FROM items ORDER BY id", logger);
		assertTrue(rs.next());
		assertEquals("1|1.5|2026-12-14|10:30:00|abc|a|note|3000000000", rs.getString(1) + "|" + rs.getString(2)
				+ "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6) + "|"
				+ rs.getString(7) + "|" + rs.getString(8));
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		for (int column = 2; column <= 8; column++) {
			assertNull(rs.getString(column));
		}
	}

	@Test
	public void insertLeavesAnExistingKeyAlone() throws Exception {
		commit(CommitMode.Insert, row("1", "a", "1.5"));
		// The existing key 1 is left unchanged, and row 2 is still inserted, so one duplicate
		// doesn't stop the rest.
		commit(CommitMode.Insert, row("1", "c", "3.5"), row("2", "b", "2.5"));
		assertEquals("a|1.5", item(1));
		assertEquals("b|2.5", item(2));
	}

	@Test
	public void updateSetsTheOtherColumnsWhereTheKeys() throws Exception {
		commit(CommitMode.Insert, row("1", "a", "1.5"), row("2", "b", "2.5"));
		// Update sets only the non-key columns of rows that exist; key 3 is absent, so nothing is
		// added.
		commit(CommitMode.Update, row("1", "c", "3.5"), row("3", "d", "4.5"));
		assertEquals("c|3.5", item(1));
		assertEquals("b|2.5", item(2));
		assertNull(item(3));
	}

	@Test
	public void insertOrElseUpdateUpdatesAnExistingKey() throws Exception {
		commit(CommitMode.Insert, row("1", "a", "1.5"));
		// A null value overwrites the stored price with NULL.
		commit(CommitMode.InsertOrElseUpdate, row("1", "c", null), row("3", "d", "4.5"));
		assertEquals("c|null", item(1));
		assertEquals("d|4.5", item(3));
	}

	@Test
	public void insertOrElseIgnoreKeepsAnExistingRow() throws Exception {
		commit(CommitMode.Insert, row("1", "a", "1.5"));
		commit(CommitMode.InsertOrElseIgnore, row("1", "e", "5.5"), row("4", "f", "6.5"));
		assertEquals("a|1.5", item(1));
		assertEquals("f|6.5", item(4));
	}

	@Test
	public void tablesOfOneKindShareAStatementAcrossFullAndPartBatches() throws Exception {
		DataTable first = table(CommitMode.InsertOrElseUpdate);
		DataTable second = table(CommitMode.InsertOrElseUpdate);
		// Ids 1 to 150 go to the first table and 151 to 250 to the second; both use the same mode
		// on the same table.
		for (int id = 1; id <= 250; id++) {
			(id <= 150 ? first : second).addRow(row(String.valueOf(id), "n" + id, "1.0"));
		}
		manager.addTable(first);
		manager.addTable(second);
		manager.commit(con, logger);

		ResultSet rs = DbUtil.resultFromQuery(con, "SELECT COUNT(*), MAX(id) FROM items", logger);
		assertTrue(rs.next());
		assertEquals(250, rs.getInt(1));
		assertEquals(250, rs.getInt(2));
		// Both tables land in one backup file with one line per row, so together they form one
		// group.
		assertEquals(1, backups().size());
		assertEquals(250, backup(backups().get(0)).split("\n").length);
	}

	@Test
	public void commitWritesABackupFilePerGroupAfterTheExistingOnes() throws Exception {
		manager.setLogFilePrefix("bk");
		commit(CommitMode.Insert, row("5", "x", "1.5"));
		String first = backups().get(0);
		// Names are prefix, date, a five-digit running number, table name and .sql; the first
		// commit into an empty folder gets 00001.
		assertTrue(first, first.matches("bk_\\d{4}-\\d{2}-\\d{2}_00001_items\\.sql"));
		assertTrue(backup(first), backup(first).startsWith("INSERT INTO items(id,name,price) VALUES(5,'x',1.5)"));

		// Setting the same directory again doesn't restart the numbering: the next number follows
		// the files already there.
		manager.setFileBackupDirectory(folder.getRoot().getPath());
		commit(CommitMode.Update, row("5", "y", "2.5"));
		assertEquals(2, backups().size());
		String second = backups().get(1);
		assertTrue(second, Integer.parseInt(second.split("_")[2]) > 1);
		// Backups hold the SQL with literal values, strings quoted and numbers bare.
		assertTrue(backup(second), backup(second).startsWith("UPDATE items SET name='y',price=2.5 WHERE id=5"));
	}

	@Test
	public void executeStatementAndStoredProcedureRunAndAreBackedUp() throws Exception {
		commit(CommitMode.Insert, row("1", "a", "1.5"));
		manager.executeStatement("UPDATE items SET name = UPPER(name)", con, logger);
		assertEquals("A|1.5", item(1));

		manager.executeStoredProcedure("{call clear_items()}", con, logger);
		assertNull(item(1));

		List<String> files = backups();
		assertEquals(3, files.size());
		// Index 0 is the insert's backup; the raw statement and the stored procedure each get a
		// file ending in _procedure.sql.
		assertTrue(files.get(1).endsWith("_procedure.sql") && files.get(2).endsWith("_procedure.sql"));
		// The backup adds a closing semicolon to the statement as given.
		assertEquals("UPDATE items SET name = UPPER(name);", backup(files.get(1)).trim());
		assertTrue(backup(files.get(2)), backup(files.get(2)).contains("clear_items()"));
	}
}
