#!/bin/bash
# Starts the assembled IDE (ide/start.sh) once under Xvfb with a fresh workspace and the OSGi console on a pipe,
# waits until the workbench runs its event loop, takes a screenshot, then fails if
#  - any bundle of the IDE is left unresolved (INSTALLED),
#  - a project bundle (com.zalsania.*) is missing or does not start (ACTIVE after 'start'),
#  - PyDev is not configured with the BuildTools Python by 004's startup,
#  - the log holds an error that names a project bundle.
# Then it ends the IDE. Run it after the build (mvn package/install).
# env: TIMEOUT (s until the workbench is up, default 120), OUT (default ide/target/check)
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
if [ "${NETX_IDE_CHECK_IN_XVFB:-}" != 1 ]; then
  NETX_IDE_CHECK_IN_XVFB=1 exec xvfb-run -a -s "-screen 0 1400x900x24 -nolisten tcp" bash "$HERE/check.sh" "$@"
fi
OUT=${OUT:-$HERE/target/check}
PLUGINS=$HERE/target/eclipse/plugins
rm -rf "$OUT"; mkdir -p "$OUT"
LOG=$OUT/console.log
mkfifo "$OUT/console.in"
exec 3<>"$OUT/console.in"
bash "$HERE/start.sh" "$OUT/workspace" -console <&3 >"$LOG" 2>&1 &
P=$!   # start.sh execs java: this is the IDE's JVM
fail=0
bad() { echo "IDE check: FAIL: $*"; fail=1; }
finish() {
  kill "$P" 2>/dev/null
  for _ in $(seq 1 20); do kill -0 "$P" 2>/dev/null || break; sleep 0.5; done
  kill -9 "$P" 2>/dev/null; wait "$P" 2>/dev/null
  exec 3>&-
  [ -f "$OUT/workspace/.metadata/.log" ] && cp "$OUT/workspace/.metadata/.log" "$OUT/eclipse.log"
  if [ $fail = 0 ]; then echo "IDE check: OK ($OUT)"; else echo "IDE check: FAILED (console output and log in $OUT)"; fi
  exit $fail
}

# 1. the workbench is up once the main thread idles in the workbench's event loop (not in a dialog's)
T0=$(date +%s); up=0
while [ $(( $(date +%s) - T0 )) -lt "${TIMEOUT:-120}" ]; do
  kill -0 "$P" 2>/dev/null || break
  jcmd "$P" Thread.print 2>/dev/null | awk '/^"main"/{m=1} m&&/^$/{exit} m' > "$OUT/main-thread.txt"
  if grep -q 'eventLoopIdle' "$OUT/main-thread.txt" && ! grep -q 'Window.runEventLoop' "$OUT/main-thread.txt"; then up=1; break; fi
  sleep 1
done
if [ $up = 0 ]; then
  bad "the workbench did not come up within ${TIMEOUT:-120} s (main thread: $OUT/main-thread.txt)"
  tail -40 "$LOG"; finish
fi
echo "IDE check: workbench up after $(( $(date +%s) - T0 )) s"

# 2. screenshot: the workbench window paints the screen (an empty Xvfb screen has one colour)
if command -v import >/dev/null; then
  for _ in 1 2 3 4 5; do
    sleep 1; import -window root "$OUT/workbench.png"
    colours=$(convert "$OUT/workbench.png" -format %k info: 2>/dev/null || echo 0)
    [ "$colours" -ge 16 ] && break
  done
  [ "$colours" -ge 16 ] || bad "the screenshot $OUT/workbench.png shows no window ($colours colours)"
  echo "IDE check: screenshot $OUT/workbench.png ($colours colours)"
fi

# 3. OSGi console: run commands, wait for an end marker, print what they answered
console() {
  local m; m=$(date +%s%N); local from; from=$(wc -l < "$LOG")
  printf '%s\n' "$@" "echo END $m" >&3
  for _ in $(seq 1 60); do grep -q "END $m\$" "$LOG" && break; sleep 0.5; done
  tail -n +"$((from+1))" "$LOG" | tr -d '\r' | sed -E 's/^(g! )+//' | sed "/^END $m\$/,\$d" \
    | grep -v -e '^"Framework is launched."$' -e '^id[[:space:]]State' -e '^$'
}
bundles() { grep -E '^[0-9]+[[:space:]]+[A-Z]+[[:space:]]'; }

unresolved=$(console "equinox:ss -s INSTALLED" | bundles)
if [ -n "$unresolved" ]; then
  while read -r id _ name _; do
    bad "bundle $name is not resolved:"; console "equinox:diag $id"
  done <<< "$unresolved"
fi

ours=$(console "equinox:ss com.zalsania" | bundles)
want=$(ls "$PLUGINS" | grep -c '^com\.zalsania\.')
have=$(printf '%s' "$ours" | grep -c .)
[ "$have" -ge "$want" ] || bad "$want project bundles in $PLUGINS, $have installed"
ids=$(awk '$2 != "INSTALLED" && !/Master=/ {print $1}' <<< "$ours")
for id in $ids; do
  console "equinox:start $id"
done
final=$(console "equinox:ss com.zalsania" | bundles)
echo "IDE check: project bundles:"; echo "${final:-  (none)}"
while read -r id state name rest; do
  [ -z "$id" ] && continue
  case "$state $rest" in ACTIVE*|*Master=*) ;; *) bad "$name is $state after start" ;; esac
done <<< "$final"

# 4. a job the start runs by itself: 004's startup configures PyDev with the BuildTools Python (stand-in)
PYDEV=$OUT/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/org.python.pydev.prefs
for _ in $(seq 1 30); do grep -q '^INTERPRETER_PATH_NEW=Python 2.7|.*/python/2.7.11/python' "$PYDEV" 2>/dev/null && break; sleep 0.5; done
grep -q '^INTERPRETER_PATH_NEW=Python 2.7|.*/python/2.7.11/python' "$PYDEV" 2>/dev/null \
  && echo "IDE check: PyDev is configured with the BuildTools Python" || bad "PyDev was not configured with the BuildTools Python ($PYDEV)"

# 5. the log: errors that name a project bundle (an unresolved bundle, a failed activator, a bad plugin.xml, ...)
WSLOG=$OUT/workspace/.metadata/.log
if [ -f "$WSLOG" ]; then
  awk 'function flush() { if (sev == 4 && e ~ /com\.zalsania/) print e "\n" }
       /^!ENTRY /{flush(); e=$0; sev=$3; next} {e=e "\n" $0} END{flush()}' "$WSLOG" > "$OUT/project-errors.txt"
  if [ -s "$OUT/project-errors.txt" ]; then
    bad "the log holds errors for project bundles:"; head -60 "$OUT/project-errors.txt"
  fi
  others=$(grep -c '^!ENTRY [^ ]* 4 ' "$WSLOG")
  [ "$others" -gt 0 ] && echo "IDE check: note: $others error entries in total in $WSLOG"
fi
finish
