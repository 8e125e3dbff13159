#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every .aar on the class path,
# makes R from the libraries' and the app's resources with Debian's aapt2, and writes the config
# Robolectric reads to find the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/res-zips $T/gen

unpack() { # $1 = aar, $2 = classes dir
  local dir=$T/aar-x/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] || return 0
  local jar=$dir/jar && mkdir -p "$jar" && unzip -qo "$dir/classes.jar" -d "$jar"
  if [ -d "$jar/META-INF" ]; then
    mkdir -p "$2/META-INF/services"
    for m in "$jar"/META-INF/*.kotlin_module; do [ -f "$m" ] && cp "$m" "$2/META-INF/"; done
    for s in "$jar"/META-INF/services/*; do [ -f "$s" ] && cat "$s" >> "$2/META-INF/services/$(basename "$s")"; done
    rm -rf "$jar/META-INF"
  fi
  cp -r "$jar"/. "$2"/
}

if [ ! -f $T/aar-x/.done ]; then
  for a in $T/aar/main/*.aar; do unpack "$a" $T/classes; done
  for a in $T/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes; done
  # API 31 attribute that the API 29 framework-res lacks
  sed -i '/<attr name="android:lStar"\/>/d' $T/aar-x/core-1.16.0/res/values/values.xml
  touch $T/aar-x/.done
fi

packages=()
zips=()
for dir in $T/aar-x/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/res-zips/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res-zips/$name.zip
    zips+=(-R $T/res-zips/$name.zip)
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o $T/app-res.zip
rm -rf $T/gen && mkdir -p $T/gen
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  "${zips[@]}" -R $T/app-res.zip --auto-add-overlay --java $T/gen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d $T/classes $(find $T/gen -name R.java)

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fennonex.fiji
EOF
