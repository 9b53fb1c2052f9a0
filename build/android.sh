#!/usr/bin/env bash
# Called by the pom at generate-sources with two space-separated lists of AAR files: main, test.
# Unpacks each AAR, puts its classes on the class path (target/classes, target/test-classes),
# makes R for the app and every library with Debian's aapt, and points Robolectric at the apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

unpack() { # scope classes-dir unzip-exclusions aar...
  local scope=$1 classes=$2 exclude=$3; shift 3
  for aar in "$@"; do
    local d=$t/aar/$scope/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$classes" ${exclude:+-x "$exclude"} 2>/dev/null || [ $? -eq 11 ] # 11: nothing matched the exclusion
    done
  done
}
unpack main $t/classes '' $1
# kotlinc cannot read androidx.test:monitor's Kotlin 2 module files.
unpack test $t/test-classes 'META-INF/*.kotlin_module' ${2:-}

res=() packages=()
for d in $t/aar/main/*; do
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
done

aapt package -f -m --auto-add-overlay -I $framework -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_

echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
