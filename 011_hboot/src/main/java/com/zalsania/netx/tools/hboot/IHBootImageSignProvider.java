/*
 * Supplies the directory containing the hboot image signing tool.
 */
package com.zalsania.netx.tools.hboot;

import java.io.File;

public interface IHBootImageSignProvider {
  File getToolDir();
}
