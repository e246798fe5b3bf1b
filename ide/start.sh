#!/bin/bash
# Starts the IDE assembled by the build (ide/target/eclipse) with the project's bundles in it.
# usage: ide/start.sh [workspace-dir] [more Eclipse arguments, e.g. -console]
#   workspace-dir defaults to ide/target/workspace. Needs a display: without one run
#   xvfb-run -a -s "-screen 0 1400x900x24" ide/start.sh
# env: JAVA_OPTS (extra JVM options), BUILDTOOLS_HOME (default <repo>/stubs/buildtools)
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)
REPO=$(dirname "$HERE")
E=$HERE/target/eclipse
if [ ! -f "$E/configuration/config.ini" ]; then
  echo "no IDE assembled in $E: build first (mvn -B install in $REPO)" >&2; exit 1
fi
if [ -z "${DISPLAY:-}" ]; then
  echo "no DISPLAY: start it under Xvfb, e.g. xvfb-run -a -s \"-screen 0 1400x900x24\" $0 $*" >&2; exit 1
fi
WS=$HERE/target/workspace
case "${1:-}" in ""|-*) ;; *) WS=$1; shift ;; esac
mkdir -p "$WS"; WS=$(cd "$WS" && pwd)
BUILDTOOLS=${BUILDTOOLS_HOME:-$REPO/stubs/buildtools}
# the debug tabs' default GDB command "arm-none-eabi-gdb": the toolchain's GDB (stand-in) on the PATH
export PATH="$BUILDTOOLS/arm-none-eabi-gcc/4.9.3/bin:$PATH"
# preference defaults: J-Link Commander is the stand-in in the tools folder
CUSTOM=$HERE/target/plugin_customization.ini
printf 'com.zalsania.netx.tools.jlink/JLINK_LOCATION=%s\n' "$BUILDTOOLS/JLinkTools" > "$CUSTOM"
OSGI=$(ls "$E"/plugins/org.eclipse.osgi-[0-9]*.jar | head -1)
LAUNCHER=$(ls "$E"/plugins/org.eclipse.equinox.launcher-[0-9]*.jar | head -1)
# Started through org.eclipse.equinox.launcher (no native launcher); -Dosgi.framework because the launcher
# only finds org.eclipse.osgi_<version>.jar (underscore) names. -clean: the bundles change with each build.
exec java ${JAVA_OPTS:-} -Dosgi.framework="file:$OSGI" \
  -Dbuildtools.home="$BUILDTOOLS" \
  -jar "$LAUNCHER" -install "$E" -configuration "$E/configuration" -pluginCustomization "$CUSTOM" \
  -data "$WS" -consoleLog -clean "$@"
