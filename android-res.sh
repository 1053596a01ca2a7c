#!/bin/bash
# Android resources for a Maven + Robolectric build. Run by exec-maven-plugin (generate-sources)
# from the project directory:   bash android-res.sh APP_PACKAGE [OTHER_R_PACKAGE...]
# In : target/aar/*.aar (copied there by maven-dependency-plugin), src/main/{AndroidManifest.xml,res,assets}
# Out: AAR classes unpacked into target/classes; R.java files in target/generated-sources/r;
#      resources compiled by aapt into target/resources.ap_; Robolectric's test_config.properties.
set -euo pipefail
PKG=$1; shift; EXTRA=$(IFS=:; echo "$*")          # R classes the app's own code imports
T=$PWD/target; A=$T/aar; R=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian's android-framework-res (API 29)
mkdir -p "$T/classes" "$R" "$T/test-classes/com/android/tools"

# aapt needs package= in the manifest (AGP 8 projects keep it in build.gradle as 'namespace')
M=$T/AndroidManifest.xml
if grep -q ' package="' src/main/AndroidManifest.xml; then cp src/main/AndroidManifest.xml "$M"
else sed "0,/<manifest /s//<manifest package=\"$PKG\" /" src/main/AndroidManifest.xml > "$M"; fi

S=(); LIBS=()
for f in "$A"/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  # the AAR's code (and any jar it bundles) goes straight onto the compile and test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && LIBS+=("$d")                 # its code reads fields of its own R class
done

# Resources written for aapt2 (AAR ones and maybe the app's) need three rewrites for Android 10's
# aapt v1: <id name=x/> -> <item type="id" name=x/>;  forward @id/ references -> @+id/;
# no format= on redeclared android: attributes (constraintlayout). The app's res is copied first.
rm -rf "$T/res"; cp -r src/main/res "$T/res"
find "$T/res" "$A"/*/res -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#"@id/#"@+id/#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# app res first: with --auto-add-overlay the first -S that defines a resource wins
aapt package -f -m --auto-add-overlay -M "$M" -S "$T/res" "${S[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$R" ${EXTRA:+--extra-packages "$EXTRA"} --output-text-symbols "$T" \
  -F "$T/resources.ap_"

# Each library gets an R class with those symbols of its R.txt that the app has, at the app's
# final ids (as Gradle does; symbols of older dependency versions are dropped).
for d in "${LIBS[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); mkdir -p "$R/${p//.//}"
  awk -v pkg="$p" '
    NR == FNR { k = $2 " " $3; t[k] = $1; v[k] = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v[k]); next }
    ($2 " " $3) in v { k = $2 " " $3; body[$2] = body[$2] "    public static final " t[k] " " $3 " = " v[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (c in body) print "  public static final class " c " {\n" body[c] "  }"
          print "}" }' "$T/R.txt" "$d/R.txt" > "$R/${p//.//}/R.java"
done

{ echo "android_merged_manifest=$M"
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_custom_package=$PKG"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"

