/*
 * Reports a failed hboot compiler run, keeping the formatted command line, the non-zero exit code
 * and the captured output for display.
 */
package com.zalsania.netx.tools.hboot.compiler;

public class HBootCompilerException extends Exception {
  private static final long serialVersionUID = 1L;

  private final String cmdLine;
  private final int exitCode;
  /**
   * HBootCompiler passes the combined stdout and stderr output here, not only the error stream.
   */
  private final String stdError;

  public HBootCompilerException(String cmdLine, int exitCode, String stdError) {
    super(String.format("hboot compiler exited with error (%d)", exitCode));
    this.cmdLine = cmdLine;
    this.exitCode = exitCode;
    this.stdError = stdError;
  }

  public String cmdLine() {
    return cmdLine;
  }

  public int exitCode() {
    return exitCode;
  }

  public String stdError() {
    return stdError;
  }

  @Override
  public String toString() {
    // Appends the captured output to the message, e.g. "HBootCompilerException: hboot compiler
    // exited with error (2) " followed by the tool output.
    return HBootCompilerException.class.getSimpleName() + ": " + getMessage() + " " + stdError;
  }

}
