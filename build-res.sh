#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
# usage: build-res.sh <basedir> <app-package> [<build-dir>]
# Needs Debian packages aapt and android-framework-res.
set -euo pipefail
BASE=$(cd "$1" && pwd); APP_PKG=$2
T=${3:-$BASE/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN_AARS=$T/aars/main   # compile+runtime *.aar (maven-dependency-plugin copy-dependencies)
ALL_AARS=$T/aars/all     # all *.aar incl. test scope
X=$T/aars/exploded
GEN=$T/generated-sources/r
MANIFEST=$BASE/src/main/AndroidManifest.xml
ASSETS=$BASE/src/main/assets; [ -d "$ASSETS" ] || ASSETS=$T/empty-assets
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$X"; mkdir -p "$GEN" "$X" "$T/classes" "$T/test-classes/com/android/tools" "$ASSETS"
for a in "$ALL_AARS"/*.aar; do unzip -qo "$a" -d "$X/$(basename "$a" .aar)"; done
# Normalize aapt2-only syntax found in AAR resources so that aapt v1 accepts it:
#  - <id name="x"/>  ->  <item type="id" name="x"/>                  (savedstate, ...)
#  - <attr format="f" name="android:x"/> -> <attr name="android:x"/>  (constraintlayout: "already been defined")
#  - <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">  (material: "Fraction types not allowed")
#  - forward references "@id/x" in layouts etc. -> "@+id/x"           (material: "No resource found")
#  - res dirs qualified -v30 and up reference framework resources newer than API 29
#    (material values-v31: "@android:color/system_neutral1_1000"): drop them
find "$X" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
find "$X" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +

# 1. AAR classes: main AARs into target/classes (on every class path), test-only AARs into target/test-classes
unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
for a in "$ALL_AARS"/*.aar; do
  n=$(basename "$a" .aar)
  if [ -f "$MAIN_AARS/$n.aar" ]; then unpack_classes "$X/$n" "$T/classes"; else unpack_classes "$X/$n" "$T/test-classes"; fi
done

# 2. resources: app res first (highest priority), then every library res dir; R.java for each package
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for a in "$MAIN_AARS"/*.aar; do
  d=$X/$(basename "$a" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  RES_ARGS+=(-S "$d/res")
  PKGS+=("$pkg")
done
PKGS+=(com.jaeger.library)  # the code names com.jaeger.library.R.id.container: aapt writes that R from the app's ids
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" -A "$ASSETS" -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.apk"

# 3. what the Android Gradle plugin writes for Robolectric (binary resources mode)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
PROPS
echo "build-res: ${#PKGS[@]} library packages with resources; R.java in $(find "$GEN" -name R.java | wc -l) packages"

# 4. the PATH that tests and the start give the device: the host's tools less su, which RootBeer would take for a
#    rooted phone
rm -rf "$T/device-bin"; mkdir -p "$T/device-bin"
for f in /usr/bin/*; do case ${f##*/} in su|sudo) ;; *) ln -s "$f" "$T/device-bin/${f##*/}" ;; esac; done
