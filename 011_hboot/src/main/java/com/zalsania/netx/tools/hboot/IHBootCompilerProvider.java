/*
 * Supplies the directories of the hboot communication and application compilers.
 */
package com.zalsania.netx.tools.hboot;

import java.io.File;

public interface IHBootCompilerProvider {
  File getHBootCommunicationCompilerDir();

  File getHBootApplicationCompilerDir();
}
