#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): compiles the app's and the AARs' resources with Debian's aapt,
# makes R for the app and for each library package, unpacks the AARs' classes and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
aar=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" "$aar"/unpacked
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# AARs: unpack, rewrite what aapt v1 can't read, classes into target/classes (test AARs into target/test-classes)
res_dirs=()
packages=()
for file in "$aar"/*.aar "$aar"/test/*.aar; do
  dir=$aar/unpacked/$(basename "$file" .aar)
  mkdir -p "$dir" && unzip -q -o "$file" -d "$dir"
  classes=$target/classes
  [[ $file == "$aar"/test/* ]] && classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" || [ $? -eq 11 ]; }
  done
  [[ $file == "$aar"/test/* ]] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)")
  [ -d "$dir"/res ] || continue
  find "$dir"/res -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  find "$dir"/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res_dirs+=(-S "$dir"/res)
done

# Resources: app first, libraries as overlays
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J "$gen" -F "$target/res.apk"

# R: the app's inner classes made extendable; each library package gets an R whose inner classes extend them
app_r=$gen/com/zalsavo/asuic/R.java
sed -i 's/public static final class/public static class/' "$app_r"
inner=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$app_r")
for package in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$package" = com.zalsavo.asuic ] && continue
  out=$gen/${package//.//}/R.java
  mkdir -p "$(dirname "$out")"
  { echo "package $package;"; echo "public final class R {"
    for class in $inner; do echo "  public static final class $class extends com.zalsavo.asuic.R.$class {}"; done
    echo "}"; } > "$out"
done

# Robolectric: the manifest, the compiled resources and the app's package
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/res.apk
android_custom_package=com.zalsavo.asuic
PROPERTIES
