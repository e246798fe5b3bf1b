package com.zalsania.netx.tools.taglist;

import java.io.File;

/**
 * Implementations are looked up through the TagToolProviders extension point; the first one whose
 * provider is not null is used.
 */
public interface ITagToolProvider {
  /**
   * Returns the path to the folder in which the TagTool is installed.
   */
  File getTagToolHomeDir();
}
