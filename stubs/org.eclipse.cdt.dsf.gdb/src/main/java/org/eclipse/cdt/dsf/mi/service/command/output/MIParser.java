/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses one line of GDB/MI output into a record. */
public class MIParser {
    private String s;
    private int p;

    /** Returns an MIResultRecord, an MIOOBRecord, or null for the prompt and unknown lines. */
    public Object parse(String line) {
        s = line;
        p = 0;
        int token = -1;
        while (p < s.length() && Character.isDigit(s.charAt(p))) {
            p++;
        }
        if (p > 0) {
            token = Integer.parseInt(s.substring(0, p));
        }
        if (p >= s.length()) {
            return null;
        }
        char c = s.charAt(p++);
        switch (c) {
        case 0x5e: { // ^
            String cls = word();
            return new MIResultRecord(token, cls, results());
        }
        case 0x2a: case 0x2b: case 0x3d: { // * + =
            String cls = word();
            return new MIAsyncRecord(c, cls, results());
        }
        case 0x7e: // ~
            return new MIConsoleStreamOutput(cstring());
        case 0x40: // @
            return new MITargetStreamOutput(cstring());
        case 0x26: // &
            return new MILogStreamOutput(cstring());
        default:
            return null;
        }
    }

    private String word() {
        int b = p;
        while (p < s.length() && s.charAt(p) != 0x2c) {
            p++;
        }
        return s.substring(b, p);
    }

    private Map<String, Object> results() {
        Map<String, Object> m = new LinkedHashMap<>();
        while (p < s.length() && s.charAt(p) == 0x2c) {
            p++;
            result(m);
        }
        return m;
    }

    private void result(Map<String, Object> m) {
        int b = p;
        while (p < s.length() && s.charAt(p) != 0x3d) {
            p++;
        }
        String key = s.substring(b, p);
        p++;
        // A key repeated within one record or tuple overwrites its earlier value in this map. CDT
        // keeps every result in order.
        m.put(key, value());
    }

    private Object value() {
        if (p >= s.length()) {
            return "";
        }
        char c = s.charAt(p);
        if (c == 0x22) {
            return cstring();
        }
        if (c == 0x7b) { // {
            p++;
            Map<String, Object> m = new LinkedHashMap<>();
            while (p < s.length() && s.charAt(p) != 0x7d) {
                if (s.charAt(p) == 0x2c) {
                    p++;
                }
                result(m);
            }
            p++;
            return m;
        }
        if (c == 0x5b) { // [
            p++;
            List<Object> l = new ArrayList<>();
            while (p < s.length() && s.charAt(p) != 0x5d) {
                if (s.charAt(p) == 0x2c) {
                    p++;
                }
                char d = s.charAt(p);
                if (d == 0x22 || d == 0x7b || d == 0x5b) {
                    l.add(value());
                } else {
                    Map<String, Object> one = new LinkedHashMap<>();
                    result(one);
                    // Only the value of each key=value entry in a list is kept, so the keys are
                    // lost. CDT's MIList keeps these entries as results, with their names.
                    l.add(one.values().iterator().next());
                }
            }
            p++;
            return l;
        }
        return word();
    }

    private String cstring() {
        StringBuilder b = new StringBuilder();
        p++;
        while (p < s.length() && s.charAt(p) != 0x22) {
            char c = s.charAt(p++);
            if (c == 0x5c && p < s.length()) {
                char e = s.charAt(p++);
                switch (e) {
                case 0x6e: b.append((char) 10); break;
                case 0x74: b.append((char) 9); break;
                case 0x72: b.append((char) 13); break;
                default: b.append(e);
                }
            } else {
                b.append(c);
            }
        }
        p++;
        return b.toString();
    }
}
