#!/usr/bin/env python3
# STAND-IN for the netX CLI flasher scripts (cli_flash.lua, usip_player.lua, wfp.lua) and the netX
# behind them; it is not the maker's tool. The .lua scripts hand their command line to this file:
#   cli_flash   -version | list_interfaces | detect_netx | reset_netx | check_helper_signature
#               | check_helper_version | detect | read | flash | verify | verify_hash | erase
#               | detect_secure_boot_mode | identify_netx   (-p <if> --sec <dir> -b -u -c -s -l <file>)
#   usip_player read [--read_cal] <dir> | verify -i <usp> | u|set_kek -i <usp> [..] | get_uid
#   wfp         pack <ctrl> <archive> [--overwrite] [--simple]
#               | flash|verify -p <if> [--condition n=v].. <archive>
#               | read -p <if> [--overwrite] [--simple] [--archive <f>] <ctrl> <outdir>
# Device state lives in $NETX_DEVICE_DIR (default ~/.netx_device_standin), shared with the J-Link
# stand-in: flash as 1 MiB block files flash_<addr>.bin (erased bytes 0xFF) at the netX 90 memory
# addresses of flasher.xml, plus chip_type, unique_id and the security info pages com_sip.bin,
# app_sip.bin, cal_sip.bin. The info pages are chip select 1 of the internal flash units (COM unit 0,
# CAL unit 1, APP unit 2); a USIP chunk writes its records ([u16 offset][u16 size][bytes], little
# endian) into the page its page byte names (0 CAL, 1 COM, 2 APP). The secure boot mode is read from
# the protection options of the info pages (5 with secure boot on the COM page, 50 on the APP page
# only, else 0); secure_boot_answer (2 unknown, 1 error) is an answer the device gives instead.
import argparse, io, os, re, secrets, struct, subprocess, sys, tarfile, xml.etree.ElementTree as ET

VERSION = "2.0.3"
BLOCK = 0x100000
STATE = os.environ.get("NETX_DEVICE_DIR") or os.path.expanduser("~/.netx_device_standin")
# a JTAG interface is named <detection plugin>@<adapter name>@<USB bus>:<USB port path>; the file
# jtag_adapters in the state folder holds how many JTAG adapters are connected (default 1, 0: none)
JTAG_ADAPTERS = int(open(os.path.join(STATE, "jtag_adapters")).read()) if os.path.exists(
    os.path.join(STATE, "jtag_adapters")) else 1
INTERFACES = [("romloader_uart_ttyUSB0", "romloader_uart")] + [
    ("romloader_jtag_netX90_COM@NXHX_90-JTAG@1:%d" % (4 + i), "romloader_jtag") for i in range(JTAG_ADAPTERS)]
SIP_SIZE = 0x1000
SIP_PAGES = {0: "cal_sip.bin", 1: "com_sip.bin", 2: "app_sip.bin"}
# the u16 protection options flags of the COM and APP info pages and their secure boot bit
COM_PROTECTION_OPTIONS, APP_PROTECTION_OPTIONS, SECURE_BOOT_VIA_SIGNATURE = 0x22C, 0x228, 0x0004
# (bus, unit, chip select) -> (memory address or info page file, size, name, JEDEC id)
NETX90_FLASHES = {
    (2, 0, 0): (0x00100000, 0x80000, "netX 90 INTFLASH0", None),
    (2, 1, 0): (0x00180000, 0x80000, "netX 90 INTFLASH1", None),
    (2, 3, 0): (0x00100000, 0x100000, "netX 90 INTFLASH0+1", None),
    (2, 2, 0): (0x00200000, 0x80000, "netX 90 INTFLASH2", None),
    (2, 0, 1): ("com_sip.bin", SIP_SIZE, "netX 90 INTFLASH0 info page (COM)", None),
    (2, 1, 1): ("cal_sip.bin", SIP_SIZE, "netX 90 INTFLASH1 info page (CAL)", None),
    (2, 2, 1): ("app_sip.bin", SIP_SIZE, "netX 90 INTFLASH2 info page (APP)", None),
    (1, 0, 0): (0x64000000, 0x400000, "StandIn SQI 4MB", "0xEF, 0x40, 0x16"),
}
NETX_NAMES = {1: "NETX500", 3: "NETX50", 5: "NETX10", 6: "NETX56", 7: "NETX56", 11: "NETX4000",
              13: "NETX90", 14: "NETX90", 17: "NETX90", 18: "NETX90"}
WFP_BUSES = {"Parflash": 0, "Spi": 1, "IFlash": 2}
USIP_KEYED_HEAD = 12 + 16 + 12 + 16 + 520   # unique id, anchors, their masks, public key


class Fail(Exception):
    def __init__(self, msg, code=1):
        super().__init__(msg)
        self.code = code


def state(name, default=None):
    path = os.path.join(STATE, name)
    if os.path.exists(path):
        with open(path, "rb") as f:
            return f.read()
    return default


def set_state(name, data):
    os.makedirs(STATE, exist_ok=True)
    with open(os.path.join(STATE, name), "wb") as f:
        f.write(data)


def chip_type():
    return int((state("chip_type") or b"14").strip())


def secure_boot():
    answer = state("secure_boot_answer")
    if answer is not None:
        return int(answer.strip())
    com, = struct.unpack_from("<H", sip("com_sip.bin"), COM_PROTECTION_OPTIONS)
    app, = struct.unpack_from("<H", sip("app_sip.bin"), APP_PROTECTION_OPTIONS)
    return 5 if com & SECURE_BOOT_VIA_SIGNATURE else 50 if app & SECURE_BOOT_VIA_SIGNATURE else 0


# ---- flash contents, laid out like the J-Link stand-in's ----
def block_file(base):
    return os.path.join(STATE, "flash_%08X.bin" % base)


def mem_read(addr, size):
    out = bytearray()
    while size > 0:
        base, off = addr & ~(BLOCK - 1), addr % BLOCK
        n = min(size, BLOCK - off)
        data = b""
        if os.path.exists(block_file(base)):
            with open(block_file(base), "rb") as f:
                f.seek(off)
                data = f.read(n)
        out += data + b"\xff" * (n - len(data))
        addr, size = addr + n, size - n
    return bytes(out)


def mem_write(addr, data):
    os.makedirs(STATE, exist_ok=True)
    while data:
        base, off = addr & ~(BLOCK - 1), addr % BLOCK
        n = min(len(data), BLOCK - off)
        name = block_file(base)
        old = open(name, "rb").read() if os.path.exists(name) else b""
        old = old.ljust(off, b"\xff")
        with open(name, "wb") as f:
            f.write(old[:off] + data[:n] + old[off + n:])
        addr, data = addr + n, data[n:]


def mem_erase(addr, size):
    while size > 0:
        base, off = addr & ~(BLOCK - 1), addr % BLOCK
        n = min(size, BLOCK - off)
        if n == BLOCK:
            if os.path.exists(block_file(base)):
                os.remove(block_file(base))
        else:
            mem_write(addr, b"\xff" * n)
        addr, size = addr + n, size - n


def flash_of(bus, unit, cs):
    if NETX_NAMES.get(chip_type()) != "NETX90" or (bus, unit, cs) not in NETX90_FLASHES:
        raise Fail("No flash found on bus %d, unit %d, chip select %d." % (bus, unit, cs))
    return NETX90_FLASHES[(bus, unit, cs)]


def region(flash, offset, length):
    """The length that fits into the flash from offset."""
    if offset >= flash[1]:
        raise Fail("The offset 0x%x is beyond the end of the flash (0x%x)." % (offset, flash[1]))
    return min(length, flash[1] - offset)


def flash_read(flash, offset, n):
    if isinstance(flash[0], str):
        return sip(flash[0])[offset:offset + n].ljust(n, b"\0")
    return mem_read(flash[0] + offset, n)


def sip_write(name, offset, data):
    page = bytearray(sip(name).ljust(offset, b"\0"))
    page[offset:offset + len(data)] = data
    set_state(name, bytes(page))


def flash_write(flash, offset, data):
    if isinstance(flash[0], str):
        sip_write(flash[0], offset, data)
    else:
        mem_write(flash[0] + offset, data)


def flash_erase(flash, offset, n):
    if isinstance(flash[0], str):
        flash_write(flash, offset, b"\xff" * n)
    else:
        mem_erase(flash[0] + offset, n)


# ---- helpers, interfaces and security ----
def is_signed(path):
    with open(path, "rb") as f:
        return b"HTBL" in f.read()


def helpers(sec):
    folder = os.path.join(sec, "netx90")
    if not os.path.isdir(folder):
        raise Fail("The helper binaries folder %s does not exist." % folder)
    files = sorted(os.path.join(folder, n) for n in os.listdir(folder) if n.endswith(".bin"))
    if not files:
        raise Fail("No helper binaries found in %s." % folder)
    return files


def connect(a, need_helpers=True):
    if a.p not in [name for name, _ in INTERFACES]:
        raise Fail("Interface %s not found." % a.p)
    if need_helpers and a.sec and NETX_NAMES.get(chip_type()) == "NETX90":
        files = helpers(a.sec)
        if secure_boot() and not all(is_signed(f) for f in files):
            raise Fail("The device is in secure boot mode and the helper binaries are not signed.", 2)


def hexint(value):
    return int(value, 16) if value.lower().startswith("0x") else int(value)


def run_lua_condition(condition, values):
    env = "".join("e[%s]=%s;" % (lua_str(k), lua_str(v)) for k, v in values.items())
    code = "local e={} %s local f=assert(load('return '..%s,'c','t',e)) os.exit(f() and 0 or 1)" % (
        env, lua_str(condition))
    return subprocess.run(["lua5.4", "-e", code]).returncode == 0


def lua_str(s):
    return '"' + s.replace("\\", "\\\\").replace('"', '\\"').replace("\n", "\\n") + '"'


# ---- cli_flash.lua ----
def cli_flash(argv):
    p = argparse.ArgumentParser(prog="cli_flash.lua")
    p.add_argument("cmd")
    p.add_argument("-p")
    p.add_argument("--sec")
    p.add_argument("--disable_helper_version_check", action="store_true")
    p.add_argument("-b", type=int)
    p.add_argument("-u", type=int)
    p.add_argument("-c", type=int)
    p.add_argument("-s", type=hexint, default=0)
    p.add_argument("-l", type=hexint)
    p.add_argument("file", nargs="?")
    if argv[:1] == ["-version"]:
        print("CLI Flasher v%s (stand-in)" % VERSION)
        return 0
    a = p.parse_intermixed_args(argv)
    if a.cmd == "list_interfaces":
        for i, (name, typ) in enumerate(INTERFACES):
            print("%d: Name:%s Typ: %s" % (i, name, typ))
        return 0
    if a.cmd == "check_helper_version":
        for f in helpers(a.sec):
            if open(f, "rb").read().find(("v" + VERSION).encode()) < 0:
                print("Helper %s does not have version %s." % (os.path.basename(f), VERSION))
                return 1
        print("All helper binaries have version %s." % VERSION)
        return 0
    if a.cmd == "detect_secure_boot_mode":
        connect(a, False)
        print("Secure boot mode: %d" % secure_boot())
        return secure_boot()
    if a.cmd == "check_helper_signature":
        connect(a, False)
        if secure_boot() and not all(is_signed(f) for f in helpers(a.sec)):
            print("The signatures of the helper files could not be verified")
            return 1
        print("The signatures of the helper files are valid.")
        return 0
    connect(a)
    ct = chip_type()
    if a.cmd in ("detect_netx", "identify_netx"):
        print("Chip type: (%d) %s" % (ct, NETX_NAMES.get(ct, "unknown")))
        return 0
    if a.cmd == "reset_netx":
        print("Reset of the netX done.")
        return 0
    flash = flash_of(a.b, a.u, a.c)
    if a.cmd == "detect":
        print("Flash device name: %s" % flash[2])
        if flash[3]:
            print("Flash device has JEDEC ID: %s" % flash[3])
        print("Flash device size: %d/0x%x" % (flash[1], flash[1]))
        return 0
    if a.cmd == "read":
        n = region(flash, a.s, a.l)
        with open(a.file, "wb") as f:
            f.write(flash_read(flash, a.s, n))
        print("Read 0x%x bytes from offset 0x%x into %s." % (n, a.s, a.file))
        return 0
    if a.cmd == "erase":
        n = region(flash, a.s, a.l)
        flash_erase(flash, a.s, n)
        print("Erased 0x%x bytes at offset 0x%x." % (n, a.s))
        return 0
    data = open(a.file, "rb").read()
    n = region(flash, a.s, len(data))
    if n < len(data):
        raise Fail("The file does not fit into the flash at offset 0x%x." % a.s)
    if a.cmd == "flash":
        flash_write(flash, a.s, data)
        print("Wrote 0x%x bytes at offset 0x%x." % (n, a.s))
        return 0
    if a.cmd in ("verify", "verify_hash"):
        if flash_read(flash, a.s, n) != data:
            print("Differences were found.")
            return 1
        print("The data in the flash and the file have the same checksum" if a.cmd == "verify_hash"
              else "The data in the flash is equal to the input file.")
        return 0
    raise Fail("Unknown command %s" % a.cmd)


# ---- usip_player.lua ----
def sip(name):
    """An info page; blank pages are zeros, COM and APP with the one device anchor."""
    data = state(name)
    if data is None:
        data = bytearray(b"\0" * SIP_SIZE)
        if name != "cal_sip.bin":
            other = state("app_sip.bin" if name == "com_sip.bin" else "com_sip.bin")
            data[0x218:0x228] = other[0x218:0x228] if other else secrets.token_bytes(16)   # anchor
        data = bytes(data)
        set_state(name, data)
    return data


def usip_records(path):
    """(info page file, offset, bytes) of each record of the USIP chunks of an HBOOT image."""
    img, records, off = open(path, "rb").read(), [], 64
    if len(img) < 64 or struct.unpack_from("<I", img)[0] != 0xF3BEAF00:
        raise Fail("%s is not a USIP image." % path)
    while off + 8 <= len(img) and img[off:off + 4] != b"\0\0\0\0":
        end = off + 8 + 4 * struct.unpack_from("<I", img, off + 4)[0]
        if img[off:off + 4] == b"USIP":
            page, key, size = struct.unpack_from("<BBH", img, off + 8)
            info = img[off + 12 + (0 if key == 255 else USIP_KEYED_HEAD):][:size]
            pos = 0
            while pos + 4 <= len(info):
                where, n = struct.unpack_from("<HH", info, pos)
                records.append((SIP_PAGES[page], where, info[pos + 4:pos + 4 + n]))
                pos += 4 + n
        off = end
    if not records:
        raise Fail("%s is not a USIP image." % path)
    return records


def usip_player(argv):
    p = argparse.ArgumentParser(prog="usip_player.lua")
    p.add_argument("cmd")
    p.add_argument("-p")
    p.add_argument("--sec")
    p.add_argument("--sec_p2")
    p.add_argument("-i")
    p.add_argument("--read_cal", action="store_true")
    p.add_argument("--verify_sig", action="store_true")
    p.add_argument("--no_verify", action="store_true")
    p.add_argument("--disable_helper_signature_check", action="store_true")
    p.add_argument("--disable_helper_version_check", action="store_true")
    p.add_argument("dir", nargs="?")
    a = p.parse_intermixed_args(argv)
    connect(a)
    if a.cmd == "get_uid":
        uid = state("unique_id")
        if uid is None:
            uid = secrets.token_hex(12).upper().encode()
            set_state("unique_id", uid)
        print("[UNIQUE_ID] %s" % uid.decode().strip())
        return 0
    if a.cmd == "read":
        os.makedirs(a.dir, exist_ok=True)
        for name in ["com_sip.bin", "app_sip.bin"] + (["cal_sip.bin"] if a.read_cal else []):
            with open(os.path.join(a.dir, name), "wb") as f:
                f.write(sip(name))
            print("Read %s" % name)
        return 0
    records = usip_records(a.i)
    if a.cmd == "verify":
        if any(sip(page)[off:off + len(data)] != data for page, off, data in records):
            print("[ERROR] [Main] The content of %s is not on the device." % a.i)
            return 1
        print("The USIP content is on the device.")
        return 0
    if a.cmd in ("u", "set_kek"):
        if a.verify_sig and secure_boot() and not is_signed(a.i):
            raise Fail("The USIP image is not signed.")
        for page, off, data in records:
            sip_write(page, off, data)
        print("USIP image %s applied%s, device reset with %s." % (a.i, " (KEK)" if a.cmd == "set_kek" else "", a.sec_p2))
        return 0
    raise Fail("Unknown command %s" % a.cmd)


# ---- wfp.lua ----
def wfp_error(msg):
    return Fail("[ERROR] [WfpControl] " + msg)


def parse_control(xml, name):
    try:
        return ET.fromstring(xml)
    except ET.ParseError as e:
        line, col = e.position
        raise wfp_error("Failed to parse %s: line %d, col %d: %s" % (name, line, col, e.msg))


def entry_name(root, path):
    path = path.replace("\\", "/")
    return path if root.get("has_subdirs") == "true" else os.path.basename(path)


def pack(ctrl, archive, overwrite, files=None):
    if os.path.exists(archive) and not overwrite:
        raise wfp_error("The archive %s already exists." % archive)
    xml = open(ctrl, "rb").read()
    root = parse_control(xml, ctrl)
    base, entries = os.path.dirname(os.path.abspath(ctrl)), {}
    for data in root.iter("Data"):
        path = data.get("file")
        src = os.path.join(files or base, entry_name(root, path) if files else path)
        if not os.path.isfile(src):
            raise wfp_error('The path "%s" does not exist.' % src)
        name = entry_name(root, path)
        if entries.get(name, src) != src:
            raise wfp_error('Multiple files with the path "%s" found.' % name)
        entries[name] = src
    with tarfile.open(archive, "w:xz") as tar:
        info = tarfile.TarInfo("wfp.xml")
        info.size = len(xml)
        tar.addfile(info, io.BytesIO(xml))
        for name, src in entries.items():
            tar.add(src, arcname=name)
    print("Packed %d files into %s." % (len(entries), archive))


def target_flashes(root):
    netx = NETX_NAMES.get(chip_type())
    for target in root.iter("Target"):
        if target.get("netx") == netx:
            for fl in target.iter("Flash"):
                yield fl, flash_of(WFP_BUSES.get(fl.get("bus"), -1), int(fl.get("unit", "0")), int(fl.get("chip_select", "0")))
            return
    raise wfp_error("The package has no target for %s." % netx)


def wfp(argv):
    p = argparse.ArgumentParser(prog="wfp.lua")
    p.add_argument("cmd")
    p.add_argument("-p")
    p.add_argument("--sec")
    p.add_argument("--disable_helper_version_check", action="store_true")
    p.add_argument("--overwrite", action="store_true")
    p.add_argument("--simple", action="store_true")
    p.add_argument("--archive")
    p.add_argument("--condition", action="append", default=[])
    p.add_argument("files", nargs="+")
    a = p.parse_intermixed_args(argv)
    if a.cmd == "pack":
        pack(a.files[0], a.files[1], a.overwrite)
        return 0
    connect(a)
    if a.cmd == "read":
        ctrl, out = a.files
        root = parse_control(open(ctrl, "rb").read(), ctrl)
        for fl, flash in target_flashes(root):
            for data in fl.iter("Data"):
                dest = os.path.join(out, entry_name(root, data.get("file")))
                if os.path.exists(dest) and not a.overwrite:
                    raise wfp_error("The file %s already exists." % dest)
                if not data.get("size"):
                    raise wfp_error("The Data element for %s has no size." % data.get("file"))
                offset = hexint(data.get("offset", "0"))
                n = region(flash, offset, hexint(data.get("size")))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, "wb") as f:
                    f.write(flash_read(flash, offset, n))
                print("Read %s" % dest)
        if a.archive:
            pack(ctrl, a.archive, True, out)
        return 0
    with tarfile.open(a.files[0], "r:xz") as tar:
        members = {m.name: tar.extractfile(m).read() for m in tar.getmembers() if m.isfile()}
    if "wfp.xml" not in members:
        raise wfp_error("The archive holds no wfp.xml.")
    root = parse_control(members["wfp.xml"], "wfp.xml")
    values = {c.get("name"): c.get("default", "") for c in root.iter("Condition")}
    for c in a.condition:
        name, _, value = c.partition("=")
        values[name] = value
    equal = True
    for fl, flash in target_flashes(root):
        writes = []   # (offset, bytes) in package order; verify compares their combined result
        for op in fl:
            cond = op.get("condition")
            if cond and not run_lua_condition(cond, values):
                continue
            offset = hexint(op.get("offset", "0"))
            if op.tag == "Erase":
                writes.append((offset, b"\xff" * region(flash, offset, hexint(op.get("size")))))
            else:
                content = members[entry_name(root, op.get("file"))]
                if region(flash, offset, len(content)) < len(content):
                    raise wfp_error("%s does not fit into the flash at offset 0x%x." % (op.get("file"), offset))
                writes.append((offset, content))
        if a.cmd == "flash":
            for offset, content in writes:
                flash_write(flash, offset, content)
                print("Wrote 0x%x bytes at offset 0x%x of %s" % (len(content), offset, flash[2]))
        elif writes:
            lo, hi = min(w[0] for w in writes), max(w[0] + len(w[1]) for w in writes)
            expected = bytearray(flash_read(flash, lo, hi - lo))
            actual = bytes(expected)
            for offset, content in writes:
                expected[offset - lo:offset - lo + len(content)] = content
            equal &= bytes(expected) == actual
    if a.cmd == "verify":
        print("verification result: %s" % ("true" if equal else "false"))
        return 0 if equal else 1
    return 0


def main():
    script, argv = sys.argv[1], sys.argv[2:]
    try:
        return {"cli_flash": cli_flash, "usip_player": usip_player, "wfp": wfp}[script](argv)
    except Fail as e:
        msg = str(e)
        print(msg if msg.startswith("[") else ("[netx] ! " if script == "cli_flash" else "[ERROR] [Main] ") + msg)
        return e.code
    except (OSError, KeyError, ValueError, tarfile.TarError) as e:
        print("Error: %s" % e)
        return 1


if __name__ == "__main__":
    sys.exit(main())
