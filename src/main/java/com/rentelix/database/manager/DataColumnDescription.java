package com.rentelix.database.manager;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

/**
 * This class serves as the super class of data model column 
 */
abstract public class DataColumnDescription {
	public String name;
	private boolean isPrimaryKey;
	
	public boolean isPrimaryKey()
	{
		return isPrimaryKey;
	}
	
	public void setIsPrimaryKey(boolean primaryKey)
	{
		this.isPrimaryKey = primaryKey;
	}
	
	/**
	 * dataIndex is the 1-based JDBC parameter index. A null data value should bind SQL NULL.
	 */
	public abstract String typeName();
	public abstract void setupPreparedStatement(PreparedStatement stmt, int dataIndex, String data, Logger logger);
}
