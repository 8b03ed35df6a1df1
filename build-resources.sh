#!/bin/bash
# Runs at generate-sources: unpacks the AARs' classes, builds the resources apk and the
# libraries' R classes with aapt, and tells Robolectric where they are.
set -euo pipefail
T=target
rm -rf $T/aar-res $T/gen && mkdir -p $T/aar-res $T/gen $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d $T/aar-res/$name 2>/dev/null &&
    unzip -qo $T/aar-res/$name/classes.jar -d $T/classes
  unzip -qo "$aar" 'res/*' AndroidManifest.xml R.txt -d $T/aar-res/$name 2>/dev/null || true
  if [ -d $T/aar-res/$name/res ]; then
    # aapt1 reads only the older form of an id declaration.
    find $T/aar-res/$name/res -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' {} +
    res+=(-S $T/aar-res/$name/res)
  fi
  if [ -s $T/aar-res/$name/R.txt ]; then
    packages+=($(grep -o 'package="[^"]*"' $T/aar-res/$name/AndroidManifest.xml | cut -d'"' -f2))
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm $T/gen/org/calvanex/twa/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=org.calvanex.twa
PROPS
