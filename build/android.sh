#!/bin/bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars (jetifying the four built on the
# old support library), puts their classes into target/classes, runs Debian's aapt over src/main/res and
# every AAR's res to make R (constant ids) and target/resources.ap_, and writes the
# com/android/tools/test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
OUT=$T/aar
TOOLS=$T/tools
GEN=$T/generated-sources/r
STAMP=$T/android.stamp

mkdir -p "$OUT" "$T/classes" "$T/test-classes" "$GEN"

newest=$(find src/main/res src/main/AndroidManifest.xml src/main/assets build pom.xml -newer "$STAMP" 2>/dev/null | head -1 || true)
if [ -f "$STAMP" ] && [ -z "$newest" ] && [ -d "$GEN" ]; then exit 0; fi

# framework apk for aapt -I: API 33 arsc (core >= 1.6 and splashscreen need android:lStar, windowSplashScreen*)
FW=$T/fw33.apk
if [ ! -f "$FW" ]; then
  rm -rf "$T/fw33" && mkdir -p "$T/fw33"
  (cd "$T/fw33" && unzip -q -o ../tools/android-all.jar AndroidManifest.xml resources.arsc && zip -q -0 ../fw33.apk AndroidManifest.xml resources.arsc)
fi

RES_ARGS=()
PKGS=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$OUT/$name
  if [ ! -d "$dir" ]; then
    src=$aar
    case "$(basename "$aar")" in
      material-dialogs*|core-0.9.6.0*|commons-0.9.6.0*|library-1.4.2*|library-5.4.3*|multipicker*)
        src=$T/jetified-$name.aar
        java -cp "$TOOLS/*" build/Jetify.java "$aar" "$src" ;;
    esac
    mkdir -p "$dir" && unzip -q -o "$src" -d "$dir"
    # aapt v1 knows no <id name=".."/> in values
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} + 2>/dev/null || true
    dest=$T/classes
    case "$name" in monitor-*|espresso-*) dest=$T/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' || true; }
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && { unzip -qq -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' || true; }; done
  fi
  case "$name" in monitor-*|espresso-*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
done

# the app's assets merged with the AARs' (android-device-names ships its database there)
ASSETS=$T/assets
rm -rf "$ASSETS" && mkdir -p "$ASSETS"
for a in "$OUT"/*/assets; do [ -d "$a" ] && cp -r "$a"/. "$ASSETS"/; done
cp -r src/main/assets/. "$ASSETS"/

rm -rf "$GEN" && mkdir -p "$GEN"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v '^com.fendanex.quiniela$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -A "$ASSETS" --extra-packages "$EXTRA" \
  -I "$FW" -F "$T/resources.ap_"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$ASSETS
android_custom_package=com.fendanex.quiniela
EOF
touch "$STAMP"

