/*
 * Chooses which SQL statement DataManager builds for a table; name also enters the table's
 * grouping key.
 */
package com.rentelix.database.manager;

public enum CommitMode {
	Insert("insert"),
	Update("update"),
	InsertOrElseUpdate("insertOrElseUpdate"),
	InsertOrElseIgnore("insertOrElseIgnore");
	
	public String name;
	
	CommitMode(String name)
	{
		this.name = name;
	}
}
