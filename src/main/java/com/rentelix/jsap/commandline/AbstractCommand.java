package com.rentelix.jsap.commandline;

import com.rentelix.logging.LogUtil;
import com.martiansoftware.jsap.JSAPResult;

import org.apache.log4j.Logger;

/**
 * Abstract command class.
 */
public abstract class AbstractCommand {
	
	/**
	 * The log4j logger is to log system messages.
	 */
	protected Logger logger;
	
	/**
	 * Command line argument configurations.
	 */
	private JSAPResult config;
	
	/**
	 * Get the system-specific configurations.
	 * @return	Configurations.
	 */
	public JSAPResult getConfig() {
		return config;
	}

	/**
	 * Set the system-specific configurations.
	 */
	protected void setConfig(JSAPResult config) {
		// AbstractJsapCommand.execute replaces this on every parse, even when the parse failed.
		this.config = config;
	}
	
	/**
	 * Get the system name.
	 */
	protected abstract String getSystemName();
	
	/**
	 * Setup the logger
	 * 
	 * @param config
	 * 			JSAP configurations.
	 */
	protected void setupLog(JSAPResult config) {
		// The log directory is read by its LOGDIR id, so the parser of every command calling this
		// must register the log-directory option.
		logger = LogUtil.loggerWithFileAppender(getSystemName(), config.getString(OptionFactory.logDirVar),
				getSystemName(), true);
	}
}
