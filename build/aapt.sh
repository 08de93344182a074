#!/usr/bin/env bash
# Build glue the Android Gradle plugin would do: puts the AARs' classes on the class paths and links
# the app's resources with the libraries' through Debian's aapt into target/resources.ap_, which
# Robolectric loads. The libraries' R classes are generated; com.valnevio.app.R is committed.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/generated-sources/aapt
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/aapt

unpack() { # aar, class folder
  local d=$t/aar/x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -x 'module-info.class' 'META-INF/*' -d "$2" 2>/dev/null
  done
  return 0
}
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/test/*.aar; do
  [ -f $t/aar/main/$(basename "$a") ] || unpack "$a" $t/test-classes
done

res=() pkgs=()
for d in $t/aar/main/*.aar; do
  d=$t/aar/x/$(basename "$d" .aar)
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/aapt \
  -F $t/resources.ap_ -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $t/generated-sources/aapt/com/valnevio/app/R.java
