#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes in target/classes (test-only AARs in target/test-classes), mends
# the few resource forms that Debian's aapt 1 refuses, and runs aapt over the app's resources and the
# libraries': R.java for the app and each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res=$1
t=target
rm -rf $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/resources.ap_
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for f in $t/aars/all/*.aar; do
    n=$(basename "$f" .aar)
    d=$t/aar/$n
    unzip -qo "$f" -d "$d"
    out=$t/test-classes
    [ -f "$t/aars/main/$n.aar" ] && out=$t/classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ "$out" = $t/classes ] || continue
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
            's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
             s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
             s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
        find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    "${res[@]}" -A src/main/assets -J $t/generated-sources/r --extra-packages "$extra" \
    -F $t/resources.ap_
