#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
# Needs Debian's aapt, android-framework-res and unzip.
set -euo pipefail
T=target AP=target/app.ap_ R=target/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml

# 1. When the AAR lists change (or on a clean build): unpack each AAR to target/aar/NNN-name/,
#    fix up what aapt v1 rejects in aapt2-era resources, and unzip its classes.jar and libs/*.jar
#    into target/classes (test-only AARs: target/test-classes), where javac and surefire see them.
if [ ! -f $T/aar/.done ] || [ $T/aars.txt -nt $T/aar/.done ] || [ $T/test-aars.txt -nt $T/aar/.done ]; then
  rm -rf $T/aar $T/classes $T/test-classes $AP
  mkdir -p $T/aar $T/classes $T/test-classes
  : > $T/aar/.main
  n=0
  for list in aars test-aars; do
    dest=$T/classes; [ $list = test-aars ] && dest=$T/test-classes
    for aar in $(tr ':' ' ' < $T/$list.txt); do
      n=$((n+1)); d=$T/aar/$(printf %03d $n)-$(basename "$aar" .aar)
      unzip -qo "$aar" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $dest; fi
      done
      if [ $list = aars ]; then echo "$d" >> $T/aar/.main; fi
    done
  done
  touch $T/aar/.done
fi

# 2. aapt (when an input changed): the app's res first (it wins), then each library's res as an
#    overlay in dependency order; app + library assets; R.java for the app package and for every
#    library package that has resources (library code reads its own R at run time).
if [ ! -f $AP ] || [ -n "$(find $MANIFEST src/main/res src/main/assets $T/aar/.done -newer $AP 2>/dev/null | head -1)" ]; then
  res=() assets=() pkgs=""
  if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
  while read -r d; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then assets+=(-A "$d/assets"); fi
    if [ -s "$d/R.txt" ] || [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done < $T/aar/.main
  rm -rf $R; mkdir -p $R
  aapt package -f -m --auto-add-overlay -M $MANIFEST -I $FW -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "${pkgs#:}" -J $R -F $AP
fi

# 3. Robolectric 4.18 reads android_merged_manifest, android_resource_apk, android_custom_package
#    from com/android/tools/test_config.properties on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$AP
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
PROPS
