/*
 * Thin helpers over log4j: one logs an exception with its stack trace at ERROR level, and the
 * other returns a named logger with a file appender attached. Each appender is named by its
 * absolute file path, and that name is what stops repeated calls from attaching the same file
 * twice.
 */
package com.rentelix.logging;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogUtil {

	/**
	 * Log an exception with its stack trace at ERROR level.
	 */
	public static void logError(Logger logger, Exception e) {
		logger.error(e.getMessage(), e);
	}

	/**
	 * Get the logger of the given name, writing to the file fileName.log in the given directory.
	 * A null directory means the system's temporary directory. The same file is attached once,
	 * however often this is called.
	 */
	public static Logger loggerWithFileAppender(String name, String directory, String fileName, boolean append) {
		Logger logger = Logger.getLogger(name);
		if (directory == null) {
			directory = System.getProperty("java.io.tmpdir");
		}
		String path = new File(directory, fileName + ".log").getAbsolutePath();

		// getAppender looks only at this logger's own appenders, by name, so a call with another
		// directory or file name adds a second file.
		if (logger.getAppender(path) == null) {
			try {
				FileAppender appender = new FileAppender(new PatternLayout("%d %-5p %c - %m%n"), path, append);
				appender.setName(path);
				logger.addAppender(appender);
			} catch (IOException e) {
				// If the file can't be opened, the logger is still returned without that file, and
				// the error goes to whatever appenders it already has.
				logError(logger, e);
			}
		}
		return logger;
	}
}
