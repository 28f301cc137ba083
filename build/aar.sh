#!/usr/bin/env bash
# Turns the AARs copied by maven-dependency-plugin into something javac and Robolectric can use:
#   classes.jar and libs/*.jar  -> target/classes (test-only AARs -> target/test-classes)
#   res of the app and all AARs -> R.java (target/generated-sources/r) and target/resources.apk
#   target/test-classes/com/android/tools/test_config.properties for Robolectric
# Run from the project root (the pom does so in generate-sources).
# JETIFIER_CP: class path of jetifier-processor, used on AARs still built on com.android.support.
set -euo pipefail

T=$PWD/target
MANIFEST=$PWD/src/main/AndroidManifest.xml
RES=$PWD/src/main/res
ASSETS=$PWD/src/main/assets
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
X=$T/aar/x
SYM=$T/aar/symbols
GEN=$T/generated-sources/r
APK=$T/resources.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "$MANIFEST missing" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PKG=$(pkg_of "$MANIFEST")

rm -rf "$X" "$SYM" "$T/aar/R" "$GEN" && mkdir -p "$X" "$SYM" "$T/aar/R" "$GEN" "$T/classes" "$T/test-classes"

# Unpack every AAR (test-scope ones that main lacks are test-only); note those whose classes still use com.android.support.
jetify=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  src=$T/aar/main/$name.aar
  [ -f "$src" ] || { src=$aar; touch "$X/$name.testonly"; }
  unzip -q -o "$src" -d "$d"
  case $(pkg_of "$d/AndroidManifest.xml") in androidx.* | com.google.android.material*) continue ;; esac
  if [ -f "$d/classes.jar" ] && grep -qa 'android/support/' < <(unzip -p "$d/classes.jar"); then
    jetify+=("$src" "$X/$name.jetified.aar")
  fi
done

if [ ${#jetify[@]} -gt 0 ]; then
  cat > "$X/Jetify.java" <<'EOF'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

class Jetify {
  public static void main(String[] a) {
    Set<FileMapping> files = new HashSet<>();
    for (int i = 0; i < a.length; i += 2) files.add(new FileMapping(new File(a[i]), new File(a[i + 1])));
    Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false,
        false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(files, false, false);
  }
}
EOF
  java -cp "${JETIFIER_CP:?set JETIFIER_CP to the jetifier-processor class path}" "$X/Jetify.java" "${jetify[@]}"
  for ((i = 1; i < ${#jetify[@]}; i += 2)); do
    out=${jetify[i]}; d=${out%.jetified.aar}
    rm -rf "$d" && unzip -q -o "$out" -d "$d"
  done
fi

# Classes: main AARs into target/classes, test-only AARs into target/test-classes.
# Symbols: each main AAR's R.txt, gathered by its package, decides what its R class holds.
res_dirs=()
for d in "$X"/*/; do
  d=${d%/}; name=$(basename "$d")
  dest=$T/classes
  if [ -f "$X/$name.testonly" ]; then dest=$T/test-classes; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  if [ -f "$X/$name.testonly" ]; then continue; fi
  if [ -f "$d/R.txt" ]; then cat "$d/R.txt"; else echo '*'; fi >> "$SYM/$(pkg_of "$d/AndroidManifest.xml")"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_dirs+=(-S "$d/res")
    # aapt 1 predates some newer resource syntax.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done

# Resources: the app's res first (it wins), then every AAR's.
app_res=() assets=()
if [ -d "$RES" ]; then app_res=(-S "$RES"); fi
if [ -d "$ASSETS" ]; then assets=(-A "$ASSETS"); fi
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${app_res[@]}" "${res_dirs[@]}" "${assets[@]}" \
  -J "$T/aar/R" -F "$APK"

# R classes: the app's with every symbol, each AAR package's with those in its R.txt ('*': all).
write_r() { # package symbols-file
  mkdir -p "$GEN/${1//.//}"
  awk -v pkg="$1" '
    FNR == NR { if ($0 == "*") all = 1; else keep[$2 " " $3] = 1; next }
    c || /^ *\/\*/ { c = !/\*\//; next }
    /^ *@Deprecated/ { next }
    /^package / { print "package " pkg ";"; next }
    /static final class / { cls = $5 }
    arr { if (arr > 0) print; if (/};/) arr = 0; next }
    /static final int/ {
      name = $5; sub(/[ =].*/, "", name); ok = all || ((cls " " name) in keep)
      if ($4 == "int[]") arr = ok ? 1 : -1
      if (ok) print
      next
    }
    { print }' "$2" "$T/aar/R/${APP_PKG//.//}/R.java" > "$GEN/${1//.//}/R.java"
}
write_r "$APP_PKG" <(echo '*')
for f in "$SYM"/*; do
  p=$(basename "$f")
  if [ "$p" != "$APP_PKG" ] && [ -s "$f" ]; then write_r "$p" "$f"; fi
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF

# Copied AARs go, so a changed version is not unpacked beside the old one next time.
rm -rf "$T/aar/main" "$T/aar/test"
