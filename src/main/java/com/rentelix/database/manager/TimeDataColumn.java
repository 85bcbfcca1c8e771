/*
 * Binds a time value to a numbered JDBC parameter, or as a TIME-typed SQL NULL when the value is
 * null.
 */
package com.rentelix.database.manager;

import com.rentelix.logging.LogUtil;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

public class TimeDataColumn extends DataColumnDescription {
	
	public TimeDataColumn(String name) {
		this.name = name;
	}
	
	@Override
	public String typeName() {
		return "Time";
	}
	
	@Override
	public void setupPreparedStatement(PreparedStatement stmt, 
			int dataIndex, String data, Logger logger) {
		try {
			if (data == null) {
				stmt.setNull(dataIndex, Types.TIME);
			} else {
				// The text is bound as a string, so the driver or database does the conversion to
				// a time.
				stmt.setString(dataIndex, data);
			}
		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}
	}
	
}
