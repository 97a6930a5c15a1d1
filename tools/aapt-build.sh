#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, runs Debian's aapt (v1) over the app's and the
# libraries' resources, and writes Robolectric's build-system config.
# usage: aapt-build.sh BASEDIR BUILDDIR AARSDIR GENDIR TESTRESDIR
# needs: apt-get install -y aapt android-framework-res
set -euo pipefail
base=$1 build=$2 aars=$3 gen=$4 testres=$5
pkg=com.ixronia.screencam
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. unpack each AAR into a folder of its own (jar ships with every JDK)
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    # aapt2-era shorthand <id name="x"/> (lifecycle 2.3+, savedstate 1.1+) is unknown to aapt v1
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
done

# 2. app res first (wins), then each library's res as an overlay; every library that
#    has resources (non-empty R.txt) gets its own R class with the same ids
res_args=(-S "$base/src/main/res")
pkgs=()
for dir in "$aars"/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$lib" ] && [ "$lib" != "$pkg" ] && pkgs+=("$lib")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$gen" && mkdir -p "$gen"
apk=$build/app-resources.apk
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$gen" --extra-packages "$extra" \
  -F "$apk"

# 3. Robolectric's build-system API file (what AGP writes for includeAndroidResources)
mkdir -p "$testres/com/android/tools"
cat > "$testres/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$pkg
PROPS
echo "aapt: wrote $apk and R.java for $pkg:$extra"
