#!/usr/bin/env python3
# Stand-in for the maker's tag tool (not the real program). It keeps the tag list of a firmware
# file as a JSON trailer at the end of that file; a file without one holds the default tags below.
#   list <bin>                       print the device header and the tags
#   edit <in> <diff> <out>           apply a diff (the format TagListProcessor writes), write <out>
#   upd_extfw <img> <ext> <imgOut> <extOut>  copy both, record the extension's hash in the image
#   dump_tagdefs <out.json>          write the tag definitions
import hashlib, json, re, sys

MARK = b"\n#TAGLIST-STANDIN#\n"

def f(name, desc, dt, **kw):
    d = {"name": name, "desc": desc, "datatype": dt}
    d.update(kw)
    return d

DEFS = {
    "tags": {
        "TAG_DEVICE_IDENTIFICATION": {"id": "0x10820000", "desc": "Device identification",
                                      "helpfile": "device_identification.htm", "datatype": "DEVICE_IDENTIFICATION_T"},
        "TAG_PROTOCOL_PORTS": {"id": "0x30019000", "desc": "Protocol stack ports", "datatype": "PROTOCOL_PORTS_T"},
    },
    "structDefs": {
        "DEVICE_IDENTIFICATION_T": {
            "nameField": "szName",
            "fields": [
                f("szName", "Name", "STRING", size="16"),
                f("usVendorId", "Vendor ID", "UINT16"),
                f("bMode", "Mode", "UINT8", editor="comboedit",
                  editorParam={"values": [{"name": "Normal", "value": "0x00"}, {"name": "Service", "value": "0x01"}]}),
                f("bDhcp", "DHCP", "UINT8", editor="checkboxedit", editorParam={"onValue": "1", "offValue": "0"}),
                f("abMac", "MAC address", "bindata", size="6"),
                f("tTiming", "Timing", "TIMING_T"),
            ],
            "layout": {"sizer": "v", "children": [
                {"sizer": "grid", "box": "Identity", "cols": "2", "children": ["szName", "usVendorId", None, "bMode"]},
                {"sizer": "v", "box": "Network", "children": ["bDhcp", "abMac"]},
                "tTiming"]},
        },
        "TIMING_T": {"fields": [f("ulDelay", "Delay (ms)", "UINT32"), f("usRetries", "Retries", "UINT16")]},
        "PROTOCOL_PORTS_T": {"fields": [f("ulNumberOfProtocolStackPorts", "Ports in use", "UINT32", mode="read-only")]
                             + [f("ausPortList_%d" % i, "Port %d" % i, "UINT16") for i in range(4)]},
    },
}
HEADER = [("ulStructVersion", "UINT32", 0x10000), ("usManufacturer", "UINT16", 1), ("usDeviceClass", "UINT16", 0x1b),
          ("bHwCompatibility", "UINT8", 0), ("ulDeviceNumber", "UINT32", 7833000), ("ulSerialNumber", "UINT32", 20000)]
DEFAULTS = {".szName": "netX", ".usVendorId": 0x44, ".bDhcp": 1, ".abMac": [0, 2, 0xa2, 0x20, 0x30, 0x40],
            ".tTiming.ulDelay": 100, ".tTiming.usRetries": 3, ".ulNumberOfProtocolStackPorts": 2,
            ".ausPortList_0": 0x8892, ".ausPortList_1": 0x88a4}
WIDTH = {"UINT8": 2, "UINT16": 4, "UINT32": 8}

def fail(msg):
    print("Error: " + msg)
    sys.exit(1)

def types():
    """Field key -> datatype for every tag (struct members flattened one level) and the header."""
    out = {}
    for name, tag in DEFS["tags"].items():
        t = {}
        for fd in DEFS["structDefs"][tag["datatype"]]["fields"]:
            if fd["datatype"].endswith("_T"):
                for m in DEFS["structDefs"][fd["datatype"]]["fields"]:
                    t["." + fd["name"] + "." + m["name"]] = (m["datatype"], m.get("size"))
            else:
                t["." + fd["name"]] = (fd["datatype"], fd.get("size"))
        out[tag["id"]] = (name, t)
    out["header"] = ("DEVICE_HEADER_V1_T", {"." + n: (dt, None) for n, dt, _ in HEADER})
    return out

TYPES = types()

def number(text):
    return int(text, 16) if text.lower().startswith("0x") else int(text)

def convert(key, text, kind):
    dt, size = kind
    try:
        if dt == "bindata":
            v = [number(b) for b in re.split(r"[,\s]+", text.strip()) if b]
            if size and len(v) != int(size):
                fail("%s needs %s bytes" % (key, size))
            return v
        if dt in WIDTH:
            v = number(text)
            if not 0 <= v < 16 ** WIDTH[dt]:
                fail("%s out of range: %s" % (key, text))
            return v
    except ValueError:
        fail("%s is not a number: %s" % (key, text))
    return text.strip().strip('"')

def fmt(value, kind):
    dt = kind[0]
    if dt == "bindata":
        return ", ".join("0x%02x" % b for b in value)
    if dt in WIDTH:
        return "0x%0*x" % (WIDTH[dt], value)
    return '"%s"' % value

def load(path):
    try:
        data = open(path, "rb").read()
    except OSError as e:
        fail("cannot open %s: %s" % (path, e.strerror))
    pos = data.rfind(MARK)
    if pos >= 0:
        return data[:pos], json.loads(data[pos + len(MARK):].decode())
    state = {"header": {k: v for (k, _), (_, _, v) in zip(TYPES["header"][1].items(), HEADER)}, "tags": []}
    for tid in (t["id"] for t in DEFS["tags"].values()):
        state["tags"].append({"id": tid, "enabled": True,
                              "fields": {k: DEFAULTS.get(k, [0] * int(s or 0) if dt == "bindata" else 0 if dt in WIDTH else "")
                                         for k, (dt, s) in TYPES[tid][1].items()}})
    return data, state

def save(path, image, state):
    with open(path, "wb") as out:
        out.write(image + MARK + json.dumps(state).encode() + b"\n")

def cmd_list(path):
    _, state = load(path)
    print("DEVICE_HEADER_V1_T")
    for k, v in state["header"].items():
        print("%s = %s" % (k, fmt(v, TYPES["header"][1][k])))
    for n, tag in enumerate(state["tags"]):
        name, kinds = TYPES[tag["id"]]
        print("\nTag %d: %s (%s)" % (n, name, tag["id"]))
        print("ENABLED" if tag["enabled"] else "DISABLED")
        for k, v in tag["fields"].items():
            print("%s = %s" % (k, fmt(v, kinds[k])))

def cmd_edit(inp, diff, outp):
    image, state = load(inp)
    target = None
    for line in open(diff).read().splitlines():
        line = line.strip()
        m = re.match(r"Tag (\d+): (\S+) \((0x[0-9A-Fa-f]+)\)$", line)
        if m:
            n = int(m.group(1))
            if n >= len(state["tags"]) or state["tags"][n]["id"].lower() != m.group(3).lower():
                fail("tag %d is not %s (%s)" % (n, m.group(2), m.group(3)))
            target = (state["tags"][n]["fields"], TYPES[m.group(3).lower()][1], state["tags"][n])
        elif line == "DEVICE_HEADER_V1_T":
            target = (state["header"], TYPES["header"][1], None)
        elif line in ("SET ENABLED", "SET DISABLED"):
            if target is None or target[2] is None:
                fail("%s outside a tag" % line)
            target[2]["enabled"] = line == "SET ENABLED"
        elif line:
            m = re.match(r"(?:SET )?(\.[\w.]+) = (.*)$", line)
            if not m or target is None:
                fail("cannot read diff line: " + line)
            if m.group(1) not in target[1]:
                fail("unknown field " + m.group(1))
            target[0][m.group(1)] = convert(m.group(1), m.group(2), target[1][m.group(1)])
    save(outp, image, state)
    print("Tag list written to " + outp)

def cmd_upd_extfw(img, ext, img_out, ext_out):
    image, state = load(img)
    try:
        extension = open(ext, "rb").read()
    except OSError as e:
        fail("cannot open %s: %s" % (ext, e.strerror))
    state["extension"] = hashlib.sha256(extension).hexdigest()
    open(ext_out, "wb").write(extension)
    save(img_out, image, state)
    print("Firmware updated: %s, %s" % (img_out, ext_out))

def cmd_dump(out):
    with open(out, "w") as fh:
        json.dump(DEFS, fh, indent=1)

COMMANDS = {"list": (cmd_list, 1), "edit": (cmd_edit, 3), "upd_extfw": (cmd_upd_extfw, 4), "dump_tagdefs": (cmd_dump, 1)}
if len(sys.argv) < 2 or sys.argv[1] not in COMMANDS or len(sys.argv) != COMMANDS[sys.argv[1]][1] + 2:
    fail("usage: tagtool list|edit|upd_extfw|dump_tagdefs <files>")
COMMANDS[sys.argv[1]][0](*sys.argv[2:])
