#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin at generate-sources.
#  0. unzip the AAR files that maven-dependency-plugin copied to target/aars/{main,test}-files
#  1. put each AAR's classes.jar (and libs/*.jar) on the class path by extracting it into
#     target/classes (compile-scope AARs: compile + test class path) or
#     target/aar-test-classes (test-only AARs such as androidx.test:monitor; surefire additionalClasspathElements)
#  2. aapt: link src/main/res + every AAR's res/ against framework-res.apk into target/android/resources.ap_
#     and generate R.java for the app package and for every AAR package that has resources (R.txt not empty),
#     all with the ids of that one linked resource table.
# Usage: android-resources.sh <basedir> <build-directory> <framework-res.apk>
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FRAMEWORK_APK=${3:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
AARS_MAIN="$TARGET/aars/main"
AARS_TEST="$TARGET/aars/test"
R_OUT="$TARGET/generated-sources/r"
ANDROID_OUT="$TARGET/android"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_APK" ] || { echo "$FRAMEWORK_APK not found: apt-get install -y android-framework-res" >&2; exit 1; }
[ -d "$AARS_MAIN-files" ] || { echo "$AARS_MAIN-files missing: maven-dependency-plugin copy-dependencies (initialize) did not run" >&2; exit 1; }

# unzip(1) is much faster than one `jar xf` JVM per archive (about 10 s for ~60 archives); jar is the fallback
unzip_to() { # <archive> <dest dir>
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# --- 0. unzip each AAR copied by maven-dependency-plugin: target/aars/{main,test}-files/X.aar -> target/aars/{main,test}/X/
unzip_aars() { # <dir with .aar files> <dest root>
  local files=$1 root=$2 f name
  [ -d "$files" ] || return 0
  mkdir -p "$root"
  for f in "$files"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar)
    if [ ! -f "$root/$name/.unzipped" ] || [ "$f" -nt "$root/$name/.unzipped" ]; then
      rm -rf "${root:?}/$name"; mkdir -p "$root/$name"
      unzip_to "$f" "$root/$name"
      touch "$root/$name/.unzipped"
    fi
  done
}
unzip_aars "$AARS_MAIN-files" "$AARS_MAIN"
unzip_aars "$AARS_TEST-files" "$AARS_TEST"

# --- 1. classes.jar -> output directories ------------------------------------------------------
extract_classes() { # <aar-dir-root> <dest>
  local root=$1 dest=$2 aar name stamp jarfile
  [ -d "$root" ] || return 0
  mkdir -p "$dest/META-INF/aar-stamps"
  for aar in "$root"/*/; do
    aar=${aar%/}; name=$(basename "$aar")
    stamp="$dest/META-INF/aar-stamps/$name"
    [ -f "$stamp" ] && continue
    for jarfile in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jarfile" ] || continue
      unzip_to "$jarfile" "$dest"
    done
    touch "$stamp"
  done
}
extract_classes "$AARS_MAIN" "$TARGET/classes"
extract_classes "$AARS_TEST" "$TARGET/aar-test-classes"

# --- 2. aapt -----------------------------------------------------------------------------------
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

APP_PKG=$(pkg_of "$MANIFEST")
RES_ARGS=(-S "$APP_RES")              # first -S wins; the AARs' res are overlays below it
EXTRA_PKGS=()
for aar in $(ls -d "$AARS_MAIN"/*/ | sort); do
  aar=${aar%/}
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES_ARGS+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then         # the library's classes read <its package>.R
    p=$(pkg_of "$aar/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [[ " ${EXTRA_PKGS[*]-} " != *" $p "* ]]; then
      EXTRA_PKGS+=("$p")
    fi
  fi
done
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")

mkdir -p "$ANDROID_OUT" "$R_OUT"
R_TMP="$ANDROID_OUT/r-tmp"
rm -rf "$R_TMP"; mkdir -p "$R_TMP"

EXTRA_JOINED=$(IFS=:; echo "${EXTRA_PKGS[*]-}")
CMD=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST"
     "${RES_ARGS[@]}"
     ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"}
     -I "$FRAMEWORK_APK"
     -J "$R_TMP"
     -F "$ANDROID_OUT/resources.ap_")
[ -n "$EXTRA_JOINED" ] && CMD+=(--extra-packages "$EXTRA_JOINED")
printf '%q ' "${CMD[@]}" > "$ANDROID_OUT/aapt-command.txt"; echo >> "$ANDROID_OUT/aapt-command.txt"
echo "[android-resources] aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, extra R packages: ${EXTRA_JOINED:-none}"
"${CMD[@]}"

# copy R.java files only when changed, so that an unchanged R does not force a recompile;
# drop R.java files of packages that are gone
(cd "$R_TMP" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$R_TMP/$f" "$R_OUT/$f"; then
    mkdir -p "$(dirname "$R_OUT/$f")"; cp "$R_TMP/$f" "$R_OUT/$f"
  fi
done
(cd "$R_OUT" && find . -name R.java) | while read -r f; do
  [ -f "$R_TMP/$f" ] || rm -f "$R_OUT/$f"
done
