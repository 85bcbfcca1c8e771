package com.rentelix.jsap.commandline;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;

import java.util.Iterator;

/**
 * Abstract JsapCommand class.
 */
public abstract class AbstractJsapCommand extends AbstractCommand {

  /**
   * Store the information yielded from the user input.
   */
  protected String[] arguments;
  
  /**
   * When true, execute still parses the input and claims the command, but skips running it.
   */
  private boolean shouldTerminate;

  public AbstractJsapCommand() {
	  super();
	  shouldTerminate = false;
  }
  /**
   * Get the name of the JsapCommand
   * 
   * @return String name
   */
  public abstract String getName();

  /**
   * Get the description of the JsapCommand
   * 
   * @return String description
   */
  public abstract String getDescription();

  /**
   * Try to execute the JsapCommand. Returns true if the system has been executed.
   * 
   * @param argv
   *          A line of input from input console in string.
   * @return Whether has been executed
   */
  public boolean execute(final String argv) {
    // Splits on each single space, so repeated spaces yield empty arguments and quoted arguments
    // are not kept together.
    return execute(argv.split(" "));
  }

  /**
   * Execute the JsapCommand.
   * 
   * @param argv
   *          The input line has been broken into pieces
   * @return Whether has been executed
   */
  public boolean execute(final String[] argv) {
    arguments = argv;
    final JSAP parser = getParser();
    final JSAPResult config = parser.parse(argv);
    setConfig(config);
    // Returning true means this command claimed the input, even if parsing failed or only help was
    // printed. Returning false lets the factory try the next command.
    if (isExecutable(config)) {
      // A failed parse and a help request both print usage instead of running the command.
      if (config.success() && !config.getBoolean(OptionFactory.helpOption)) {
    	if (!shouldTerminate) {
    		execute();
    	}
      } else {
        printErrorAndHelp(parser, config);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * The method that the JsapCommand executes. This should be implemented by the JsapCommand.
   */
  protected abstract void execute();

  /**
   * to see if the command can be executed.
   * 
   * @param config
   * 			Arguments parsed by JSAP.
   * @return Whether the command is executable.
   */
  protected boolean isExecutable(final JSAPResult config) {
    final String name = getName();
    // The value parsed under the command's own name must be exactly that name, so a command needs
    // a parameter whose id is its name.
    if (config.contains(name) && (config.getStringArray(name).length == 1)
        && config.getStringArray(name)[0].equals(name)) {
      return true;
    }
    return false;
  }

  /**
   * Method for configuring the command line options. Should be implemented by each JsapCommand.
   * 
   * @return JSAP
   * 			A JSAP parser.
   */
  protected abstract JSAP getParser();

  /**
   * Print error message and its usage help.
   * 
   * @param parser
   *          The corresponding parser for the command
   * @param config
   *          Data from command line
   */
  protected void printErrorAndHelp(final JSAP parser, final JSAPResult config) {
    if (!config.getBoolean(OptionFactory.helpOption)) {
      // help has not been asked, so there have, at least, been error(s)
      final Iterator errs = config.getErrorMessageIterator();
      while (errs.hasNext()) {
        System.err.println("Error: " + errs.next());
      }
    }
    System.err.println("");
    System.err.println("Usage:\n\t " + parser.getUsage());
    System.err.println("\nDescription:");
    System.err.println(getDescription());
    System.err.println("\nOptions:");
    System.err.println(parser.getHelp());
  }
  
  /**
   * Get command line
   * @param argv Command line array
   * @return Command line
   */
  protected String getCommandLine(final String[] argv) {
	  final StringBuilder sb = new StringBuilder();
	  for (final String arg : argv) {
		  // Each argument is preceded by a space, so the result starts with one; an empty array
		  // gives an empty string.
		  sb.append(' ').append(arg);
	  }
	  return sb.toString();
  } 
  
  /**
   * Judge whether a command should terminate.
   * @return Whether a command should terminate.
   */
  public boolean getShouldTerminate() {
	return shouldTerminate;
  }

  /**
   * Tell a command should terminate.
   * @param b Whether a command should terminate.
   */
  public void setShouldTerminate(boolean b) {
	shouldTerminate = b;
  }
}
