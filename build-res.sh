#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs that target/aars holds, puts their classes on
# the class paths, and runs aapt over src/main/res and each AAR's res/ to make R and the resource
# apk that Robolectric loads (named in com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res
res="-S src/main/res"
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/classes
  case $n in androidx.test*) d=$t/test-classes;; esac
  rm -rf $t/aar-res/$n; unzip -qo "$a" -d $t/aar-res/$n
  [ -f $t/aar-res/$n/classes.jar ] && unzip -qo $t/aar-res/$n/classes.jar -d $d
  case $n in androidx.test*) ;; *) [ -d $t/aar-res/$n/res ] && res="$res -S $t/aar-res/$n/res";; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I "${1:-/usr/share/android-framework-res/framework-res.apk}" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.alsania.imshow\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
