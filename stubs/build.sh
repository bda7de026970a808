#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml): unpacks the AARs' classes, makes R and the
# resource apk with Debian's aapt, writes Robolectric's test_config.properties, and builds the C
# stand-ins of the native libraries (stubs/native) with gcc for this machine.
set -euo pipefail
java_home="$1"
t=target
mkdir -p $t/classes $t/test-classes $t/aar/x $t/generated-sources/r $t/native $t/test-classes/com/android/tools

unpack() { # aar, class folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

res_args=()
packages=()
for aar in $t/aar/main/*.aar; do
  unpack "$aar" $t/classes
  name=$(basename "$aar" .aar)
  if [ -d "$t/aar/x/$name/res" ] && [ -n "$(ls -A "$t/aar/x/$name/res")" ]; then
    rm -rf "$t/aar/res/$name" && mkdir -p "$t/aar/res" && cp -r "$t/aar/x/$name/res" "$t/aar/res/$name"
    find "$t/aar/res/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$t/aar/res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/x/$name/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $t/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  ${extra:+--extra-packages "$extra"}

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dam.cctv.viewer
PROPS

for c in stubs/native/*.c; do
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o $t/native/lib$name.so "$c"
done
cp $t/native/libJni_VideoFrame.so $t/native/libJni_VideoFrame_noNeon.so
