/* Stand-in for CDT (org.eclipse.cdt.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.utils;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;

public class Addr32Factory implements IAddressFactory {
    @Override
    public IAddress createAddress(String addr) {
        String s = addr.trim().toLowerCase();
        return new Addr32(s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s));
    }
}
