/*
 * Binds date column values to a prepared statement, as SQL NULL or as the given text.
 */
package com.rentelix.database.manager;

import com.rentelix.logging.LogUtil;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

public class DateDataColumn extends DataColumnDescription {
	
	public DateDataColumn(String name)
	{
		this.name = name;
	}
	
	@Override
	public String typeName() {
		return "Date";
	}

	@Override
	public void setupPreparedStatement(PreparedStatement stmt,
			int dataIndex, String data, Logger logger) {
		try {
			if (data == null) {
				stmt.setNull(dataIndex, Types.DATE);
			} else {
				// The text is passed unchanged for the database to convert; any failure is logged
				// and the parameter stays unbound.
				stmt.setString(dataIndex, data);
			}
		} 
		catch (Exception e)
		{
			LogUtil.logError(logger, e);
		}
		
	}
}
