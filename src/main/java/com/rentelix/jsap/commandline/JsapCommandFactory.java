package com.rentelix.jsap.commandline;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JsapCommandFactory {

  public static boolean executeCommands(HashMap<String, AbstractJsapCommand> commands, String[] argv) {
    LinkedList<AbstractJsapCommand> cmds = new LinkedList<AbstractJsapCommand>();
    // HashMap order is unspecified, so if several commands could claim the same input, which one
    // runs may vary.
    for (Map.Entry<String, AbstractJsapCommand> entry : commands.entrySet()) {
      cmds.add(entry.getValue());
    }
    return executeCommands(cmds, argv);
  }

  /**
   * Execute JsapCommands in the commands List. Return whether this system has been executed.
   * 
   * @param commands
   *          The JsapCmdLines
   * @param argv
   *          The input line has been broken into pieces
   * @return Whether this system has been executed
   */
  public static boolean executeCommands(List<AbstractJsapCommand> commands, String[] argv) {
    boolean hasExecuted = false;
    for (AbstractJsapCommand command : commands) {
      // Stops at the first command that claims the input; the remaining commands never parse it.
      hasExecuted = command.execute(argv);
      if (hasExecuted) {
        break;
      }
    }
    // Reached only when no command claimed the input, including when the list is empty.
    if (!hasExecuted) {
      System.err.println("Wrong arguments: " + Arrays.toString(argv));
      System.err.println("Use the following commands for help:");
      for (AbstractJsapCommand command : commands) {
        System.err.println("[Executable name] " + command.getName() + " --help");
      }
      return hasExecuted;
    }
    return hasExecuted;
  }

}
