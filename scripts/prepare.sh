#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class path (target/classes) and makes R with Debian's aapt from the app's res and theirs.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=${1:-$top/target}
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
# androidx.test:monitor comes with robolectric (test scope) and is an AAR too
mon=$(find ~/.m2/repository/androidx/test/monitor -name '*.aar' 2>/dev/null | sort | tail -1 || true)
res_dirs=() packages=()
for aar in $T/aars/*.aar $mon; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'module-info.class' 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_dirs[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.selriria.parking
PROPS
