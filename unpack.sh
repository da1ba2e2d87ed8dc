#!/bin/sh
# Turns what Ivy retrieved into target/classes, the AARs' R classes and target/app.ap_ (BUILD.md).
set -e
T=$PWD/target
rm -rf $T/aar $T/gen $T/services && mkdir -p $T/aar $T/gen $T/classes/META-INF/services $T/services $T/assets $T/test-classes/com/android/tools
RES="" PKGS=""
for f in $T/lib/*.aar; do
  d=$T/aar/$(basename $f .aar)
  unzip -qo $f classes.jar 'res/*' AndroidManifest.xml -d $d || true
  [ -f $d/classes.jar ] && mv $d/classes.jar $d.jar
  [ -d $d/res ] || continue
  sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $d/res/values*/*.xml 2>/dev/null || true
  RES="$RES -S $d/res" PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
for j in $T/lib/*.jar $T/aar/*.jar; do
  unzip -qo $j -x 'META-INF/services/*' '*module-info.class' 'META-INF/versions/*' -d $T/classes 2>/dev/null
  for s in $(unzip -Z1 $j 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
    unzip -p $j $s >> $T/services/${s##*/}; echo >> $T/services/${s##*/}
  done
done
cp $T/services/* $T/classes/META-INF/services/
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${PKGS#:} -J $T/gen -F $T/app.ap_
rm -rf $T/gen/fi
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=fi.beldavex
P
