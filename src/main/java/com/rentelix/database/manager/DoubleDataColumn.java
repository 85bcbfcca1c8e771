/*
 * Binds one text value to a numbered JDBC parameter as a double, or as a DOUBLE-typed SQL NULL
 * when the value is null.
 */
package com.rentelix.database.manager;

import com.rentelix.logging.LogUtil;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

public class DoubleDataColumn extends DataColumnDescription {
	
	public DoubleDataColumn(String name) {
		this.name = name;
	}
	
	@Override
	public String typeName() {
		return "Double";
	}
	
	@Override
	public void setupPreparedStatement(PreparedStatement stmt, 
			int dataIndex, String data, Logger logger) {
		try {
			if (data == null) {
				stmt.setNull(dataIndex, Types.DOUBLE);
			} else {
				// Text that does not parse throws NumberFormatException, which the catch below
				// only logs.
				stmt.setDouble(dataIndex, Double.valueOf(data));
			}
		} catch (Exception e) {
			LogUtil.logError(logger, e);
		}
	}
	
}
