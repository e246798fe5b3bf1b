/*
 * Configures and runs the hboot image compiler. Setters accumulate options, compile turns them
 * into one command line for the tool, and getVersion queries the tool's version.
 */
package com.zalsania.netx.tools.hboot.compiler;

import com.zalsania.netx.cdt.shared.exec.console.INetXConsoleClient;
import com.zalsania.netx.cdt.shared.wizards.consoleWizard.ICommandPrintClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public interface IHBootCompiler extends ICommandPrintClient, INetXConsoleClient {

  /**
   * Must be called before compile; it also sets the patch table path from the chip type.
   */
  void setNetXType(NetXTypeCompiler netXType);

  void setFileToAppendPath(Path fileToAppendPath);

  /**
   * Overrides the patch table chosen by setNetXType, but a later setNetXType call replaces it
   * again.
   */
  void setPatchTableXmlPath(Path patchTableXmlPath);

  void setSnipLibPath(Path snipLibPath);

  void setAlias(String key, String value);

  void setDefine(String key, String value);

  void addIncludePath(Path includePath);

  void setInputFile(File inputFile);

  void setOutputFile(File outputFile);

  void compile() throws IOException, HBootCompilerException;

  String getVersion() throws IOException, HBootCompilerException;

}
