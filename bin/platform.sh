# Sourced by bin/start and bin/test: writes an Equinox configuration that installs Debian's Eclipse 4.26,
# the bundles of .platform/bundles and every built bundle of the toolkit (unpacked into CONFIG_DIR/plugins).
# Usage: write_config CONFIG_DIR [extra bundle jar ...]
ECLIPSE=/usr/lib/eclipse/plugins
OSGI=$(ls $ECLIPSE/org.eclipse.osgi_*.jar | head -1)
PERSPECTIVE=com.ibm.voicetools.ide.VoiceToolkitPerspective
LAUNCHER=$(ls $ECLIPSE/org.eclipse.equinox.launcher_*.jar | head -1)
# the stand-in sound card (stubs/sound): Java Sound finds its mixer provider on the JVM's class path
SOUND_DEVICE="-Xbootclasspath/a:$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)/stubs/sound/target/sound-device-5.0.0.jar"
SHARED_JARS="icu4j org.apache.felix.scr jna jna-platform atinject-jsr330-api geronimo-annotation-1.3-spec batik-css
 batik-util batik-gui-util batik-i18n sac xercesImpl xml-resolver commons-logging xz commons-jxpath servlet-api"

# the toolkit's bundles: module jars whose manifest names a bundle (VOICETOOLS_TESTS_JAR: a tests bundle built elsewhere)
toolkit_bundles() {
  local root=$1 j
  for j in ${VOICETOOLS_TESTS_JAR:-} $(find "$root" -path '*/target/*.jar' -not -path '*/.git/*' -not -name '*-sources.jar' -not -name '*-tests.jar' | sort); do
    [ -n "${VOICETOOLS_TESTS_JAR:-}" ] && [ "$j" -ef "$root/tests/target/$(basename "$j")" ] && continue
    unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' && echo "$j"
  done
}

write_config() {
  local conf=$1; shift
  local root; root=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
  mkdir -p "$conf"
  rm -rf "${conf:?}"/*
  local list="" j name entry x toolkit; toolkit=" $(toolkit_bundles "$root" | tr '\n' ' ') "
  for j in $ECLIPSE/*.jar /usr/share/java/$(echo $SHARED_JARS | sed 's/ /.jar \/usr\/share\/java\//g').jar \
           $(ls "$root"/.platform/bundles/*.jar) $toolkit "$@"; do
    name=$(basename "$j")
    case "$name" in org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue;; esac
    entry="reference\\:file\\:$(readlink -f "$j")"
    # the toolkit's own bundles are installed as directories, as the product installed its plug-ins, so the
    # tools a bundle ships under bin/ and os/ (the stand-ins of the Windows tools) are files that run
    if [[ "$toolkit" == *" $j "* ]]; then
      entry="$(readlink -f "$conf")/plugins/${name%.jar}"
      mkdir -p "$entry" && unzip -qo "$j" -d "$entry"
      for x in "$entry"/bin "$entry"/os; do [ ! -d "$x" ] || chmod -R +x "$x"; done
      entry="reference\\:file\\:$entry/"
    fi
    case "$name" in
      org.apache.felix.scr*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) entry="$entry@2\\:start";;
      org.eclipse.core.runtime_*) entry="$entry@start";;
    esac
    list="$list,\\
 $entry"
  done
  cat > "$conf/config.ini" <<EOC
osgi.framework=file\\:$OSGI
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.bundles=${list#,}
EOC
  printf 'org.eclipse.ui/defaultPerspectiveId=%s\norg.eclipse.urischeme/processedSchemes=eclipse+command\n' \
    "$PERSPECTIVE" > "$conf/customization.ini"
}

# starts Xvfb on a free display when none is set
ensure_display() {
  [ -n "${DISPLAY:-}" ] && return 0
  local n=${VOICETOOLS_DISPLAY:-99}
  while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n+1)); done
  Xvfb :$n -screen 0 1280x1024x24 >/dev/null 2>&1 &
  XVFB_PID=$!
  export DISPLAY=:$n
  sleep 1
}
