/*
 * Holds string rows for one table with its column descriptions, commit mode, a key set taken from
 * the columns, and a meta key that DataManager uses to group tables sharing one statement.
 */
package com.rentelix.database.manager;

import java.util.ArrayList;
import java.util.HashSet;

public class DataTable {
	public String tableName;
	
	public HashSet<String> primaryKeys;
	
	public DataColumnDescription[] columns;
	
	public ArrayList<String[]> data;
	
	public CommitMode commitMode;
	
	public String meta;

	
	public DataTable(String tableName, DataColumnDescription[] columns, CommitMode commitMode)
	{
		this.tableName = tableName;
		this.columns = new DataColumnDescription[columns.length];
		// Copies the array; the column objects stay shared with the caller.
		System.arraycopy(columns, 0, this.columns, 0, columns.length);
		
		this.commitMode = commitMode;
		
		this.data = new ArrayList<String[]>();
		
		this.primaryKeys = new HashSet<String>();
		// The key set is read once here, so later flag changes are not seen.
		for (int i=0; i<columns.length; i++)
		{
			if (this.columns[i].isPrimaryKey())
			{
				this.primaryKeys.add(this.columns[i].name);
			}
		}

        calculateMeta();
	}
	
	public int columnCount()
	{
		return columns.length;	
	}
	
	public int rowCount()
	{
		return data.size();	
	}
	
	private void calculateMeta()
	{

        StringBuilder sb = new StringBuilder();

        sb.append(tableName);
        sb.append(';');
        
        sb.append(commitMode.name);
        
        for (int i = 0; i< columns.length; i++)
        {
        	sb.append(';');
        	sb.append(columns[i].name);
        }
        
        // Table orders, mode Insert, columns id and name give orders;insert;id;name.
        meta = sb.toString();	
	}
	
	public void addRow(String[] row)
	{
		// Rows are read by column index, so each needs columnCount values in column order.
		data.add(row);
	}

}
