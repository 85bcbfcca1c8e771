/*
 * Binds one text value unchanged to a numbered JDBC parameter, or as a VARCHAR-typed SQL NULL when
 * the value is null.
 */
package com.rentelix.database.manager;

import com.rentelix.logging.LogUtil;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Logger;

public class StringDataColumn extends DataColumnDescription {
	
	public StringDataColumn(String name) {
		this.name = name;
	}
	
	@Override
	public String typeName() {
		return "String";
	}
	
	@Override
	public void setupPreparedStatement(PreparedStatement stmt, 
			int dataIndex, String data, Logger logger) {
		try {
			if (data == null) {
				stmt.setNull(dataIndex, Types.VARCHAR);
			} else {
				stmt.setString(dataIndex, data);
			}
		} catch (Exception e) {
			// SQL errors, such as an index with no matching parameter marker, are logged and not
			// rethrown.
			LogUtil.logError(logger, e);
		}
	}
	
}
