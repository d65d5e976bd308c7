#!/usr/bin/env bash
# Build step run by Maven (initialize): copies the sources that compile, puts the support AARs'
# classes on the class path, runs aapt for the R classes and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
target=$top/target

# 1. sources, less the files named in excluded-sources.txt
rm -rf "$target/app-src"
mkdir -p "$target/app-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./|src/main/java/|' | sort) > "$target/all-sources.txt"
grep -v '^\s*#' excluded-sources.txt | sed '/^\s*$/d' | sort > "$target/excluded.txt" || true
comm -23 "$target/all-sources.txt" "$target/excluded.txt" | sed 's|^src/main/java/||' > "$target/included.txt"
(cd src/main/java && xargs -a "$target/included.txt" -r cp --parents -t "$target/app-src")

# 2. the AARs' classes and resources (copied by maven-dependency-plugin into target/aar-files)
rm -rf "$target/aars"
mkdir -p "$target/classes" "$target/aars"
for file in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$file" .aar)"
  mkdir -p "$dir" && (cd "$dir" && jar xf "$file")
done
res_args=()
packages="com.talnevel.dzgplus:com.talnevel.utilslib"
for aar in "$target"/aars/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$target/classes" && jar xf "$jar")
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
rm -rf "$target/classes/META-INF"

# 3. R classes and the resource package
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 4. where Robolectric finds the resources
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.talnevel.klehb
PROPS
