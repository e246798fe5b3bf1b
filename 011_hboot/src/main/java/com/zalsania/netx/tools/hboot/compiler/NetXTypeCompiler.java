/*
 * Lists the supported chip types, each tied to a patch table XML file name that HBootCompiler
 * resolves under its patch tables directory; the constant name itself is passed as "--netx-type".
 */
package com.zalsania.netx.tools.hboot.compiler;

public enum NetXTypeCompiler {
  NETX56("hboot_netx56_patch_table.xml"),
  NETX90("hboot_netx90_patch_table.xml"),
  NETX90B("hboot_netx90b_patch_table.xml"),
  NETX90D("hboot_netx90d_patch_table.xml"),
  NETX4000_RELAXED("hboot_netx4000_relaxed_patch_table.xml");

  private String patchTableFileName;

  private NetXTypeCompiler(String patchTableFileName) {
    this.patchTableFileName = patchTableFileName;
  }

  public String getPatchTableFileName() {
    return patchTableFileName;
  }

}
