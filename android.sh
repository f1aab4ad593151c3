#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar, puts their
# classes on the class path (the test-only ones on the test class path), and makes R.java and
# target/res.apk with Debian's aapt (aapt android-framework-res unzip, see README.md).
set -euo pipefail
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    if [[ $aar == $t/aar/test/* ]]; then
        [[ -e $t/aar/main/$name.aar ]] && continue
        out=$t/test-classes
    fi
    d=$t/aar/x/$name
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [[ -e $jar ]] && unzip -qo "$jar" -d $out -x 'META-INF/*'
    done
    [[ $out == $t/classes && -d $d/res ]] || continue
    # aapt1 does not read three aapt2 forms: rewrite them in the unpacked copy
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # the project holds androidx.cardview.R itself
    [[ $pkg == androidx.cardview ]] || pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/res.apk
