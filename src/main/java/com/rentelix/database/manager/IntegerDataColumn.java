/*
 * Binds one text value to a numbered JDBC parameter as an int, or as an INTEGER-typed SQL NULL
 * when the value is null.
 */
package com.rentelix.database.manager;

import com.rentelix.logging.LogUtil;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

public class IntegerDataColumn extends DataColumnDescription {
	
	public IntegerDataColumn(String name) {
		this.name = name;
	}
	
	@Override
	public String typeName() {
		return "Integer";
	}
	
	@Override
	public void setupPreparedStatement(PreparedStatement stmt, 
			int dataIndex, String data, Logger logger) {
		try {
			if (data == null) {
				stmt.setNull(dataIndex, Types.INTEGER);
			} else {
				// Text such as "2.5", or a number outside the int range, throws
				// NumberFormatException, which is only logged.
				stmt.setInt(dataIndex, Integer.valueOf(data));
			}
		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}
	}
	
}
