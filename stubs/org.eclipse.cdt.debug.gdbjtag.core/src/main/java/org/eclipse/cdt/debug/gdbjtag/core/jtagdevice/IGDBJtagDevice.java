/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Collection;

/**
 * CDT's interface also declares delay methods such as doDelay and getDefaultDelay, which this stub
 * leaves out.
 */
public interface IGDBJtagDevice {
    void doReset(Collection<String> commands);

    void doHalt(Collection<String> commands);

    void doContinue(Collection<String> commands);

    void doRemote(String ip, int port, Collection<String> commands);

    void doLoadImage(String imageFileName, String imageOffset, Collection<String> commands);

    void doLoadSymbol(String symbolFileName, String symbolOffset, Collection<String> commands);

    void doStopAt(String stopAt, Collection<String> commands);

    String getDefaultIpAddress();

    String getDefaultPortNumber();
}
