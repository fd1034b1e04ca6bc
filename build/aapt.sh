#!/bin/sh
# Run by Maven (generate-sources) in target/: unpacks the aars that copy-dependencies put in
# aars/ and test-aars/, puts their classes on the main and test class paths, then has Debian's
# aapt write R for the app and each library package, and the resource apk Robolectric reads.
set -e
framework_res=$1
for kind in aars test-aars; do
  out=classes; [ $kind = aars ] || out=test-classes
  mkdir -p $out
  for a in $kind/*.aar; do
    [ -e "$a" ] || continue
    d=$kind/$(basename $a .aar); rm -rf $d; mkdir -p $d
    (cd $d && jar xf ../$(basename $a))
    for j in $d/classes.jar $d/libs/*.jar; do
      [ -e "$j" ] && (cd $out && jar xf ../$j)
    done
    rm -rf $out/META-INF
  done
done
res=
for r in aars/*/res; do [ -d "$r" ] && res="$res -S $r"; done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I "$framework_res" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.graphics.drawable:android.support.graphics.drawable.animated:android.support.v4:com.google.android.gms:com.google.android.gms.ads \
  -J generated-sources/r -F resources.ap_
