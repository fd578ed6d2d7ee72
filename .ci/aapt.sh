#!/bin/sh
# Build step (run by the pom at generate-sources): unpacks the AndroidX AARs, puts their classes
# into target/classes, and makes R and target/resources.ap_ with Debian's aapt.
set -e
fw=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p $t/aar/$n
  unzip -qo "$a" -d $t/aar/$n
  if [ -f $t/aar/$n/classes.jar ]; then unzip -qqo $t/aar/$n/classes.jar -d $t/classes -x 'META-INF/*'; fi
done
res=""
pkgs=""
for d in $t/aar/*; do
  [ -d $d/res ] || continue
  [ -f $d/res/values/values.xml ] && sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  --extra-packages "${pkgs#:}" -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_
