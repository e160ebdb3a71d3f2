#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <build dir>
# 1. unpack each AAR copied by maven-dependency-plugin, put its classes.jar (+ libs/*.jar)
#    into target/classes (test-scope AARs: target/test-classes) so javac and surefire see them;
# 2. run aapt over the app's res + every AAR's res -> R.java for app + library packages, resource APK;
# 3. write com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
T=${2:?build dir}; mkdir -p "$T"; T=$(cd "$T" && pwd)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
APP_PACKAGE=com.telnovo.partnersminiscreentester   # the app's package

unpack() { # <dir of .aar files> <unpack dir> <classes dir>
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$3" && jar xf "$j")
    done
  done
  rm -rf "$3/META-INF/MANIFEST.MF"
}
unpack "$T/aar" "$T/aars" "$T/classes"
# test-aar holds every AAR of the test class path: keep only the test-only ones (androidx.test:monitor ...)
for aar in "$T"/test-aar/*.aar; do [ -e "$T/aar/$(basename "$aar")" ] && rm -f "$aar"; done
unpack "$T/test-aar" "$T/test-aars" "$T/test-classes"

# aapt (v1) does not understand two aapt2-isms found in AndroidX AARs; rewrite them in the unpacked copies:
#  <id name="x"/>  -> <item type="id" name="x"/>
#  <attr format="dimension" name="android:foo"/> (inside declare-styleable) -> <attr name="android:foo"/>
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'

RES=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aars/*/; do
  d=${d%/}
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # a library whose code reads its own R class ships a non-empty R.txt
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/.*="\(.*\)"/\1/')")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$EXTRA" \
  2> >(grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' >&2)
{ set +x; } 2>/dev/null

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
