/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Collection;

/** GDB commands for a generic JTAG device, one line each. */
public class GenericDevice implements IGDBJtagDevice {

    protected void addCmd(Collection<String> commands, String cmd) {
        commands.add(cmd + "\n");
    }

    private static String quoted(String file) {
        return file.contains(" ") ? "\"" + file + "\"" : file;
    }

    @Override
    public void doReset(Collection<String> commands) {
        addCmd(commands, "monitor reset");
    }

    @Override
    public void doHalt(Collection<String> commands) {
        addCmd(commands, "monitor halt");
    }

    /** In the background ("&"): a console command GDB runs in the foreground takes no -exec-interrupt until it stops. */
    @Override
    public void doContinue(Collection<String> commands) {
        addCmd(commands, "continue &");
    }

    @Override
    public void doRemote(String ip, int port, Collection<String> commands) {
        addCmd(commands, "target remote " + ip + ":" + port);
    }

    @Override
    public void doLoadImage(String imageFileName, String imageOffset, Collection<String> commands) {
        addCmd(commands, ("load " + quoted(imageFileName) + " " + (imageOffset == null ? "" : imageOffset)).trim());
    }

    @Override
    public void doLoadSymbol(String symbolFileName, String symbolOffset, Collection<String> commands) {
        if (symbolOffset == null || symbolOffset.isEmpty()) {
            addCmd(commands, "symbol-file " + quoted(symbolFileName));
        } else {
            addCmd(commands, "add-symbol-file " + quoted(symbolFileName) + " " + symbolOffset);
        }
    }

    @Override
    public void doStopAt(String stopAt, Collection<String> commands) {
        addCmd(commands, "tbreak " + stopAt);
    }

    @Override
    public String getDefaultIpAddress() {
        return "localhost";
    }

    @Override
    public String getDefaultPortNumber() {
        return "10000";
    }
}
