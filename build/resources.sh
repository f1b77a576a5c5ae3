#!/usr/bin/env bash
# Puts the AARs' classes into target/classes (and androidx.test's into target/test-classes)
# and links src/main/res with the AARs' res through Debian's aapt into target/resources.ap_,
# writing the libraries' R classes to target/generated-sources/r. The project's own R classes
# are the committed ones under src/main/java; res/values/public.xml keeps their ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
WORK=$T/aar-unpacked
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$WORK" "$GEN"
mkdir -p "$WORK" "$GEN" $T/classes $T/test-classes

unpack() { # aar, classes dir
    local aar=$1 out=$WORK/$(basename "$1" .aar)
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    for jar in "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null; done
    return 0
}

res_args=(-S src/main/res)
packages=()
for aar in "$AARS"/*.aar; do
    unpack "$aar" $T/classes
    out=$WORK/$(basename "$aar" .aar)
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        # aapt2-era resources, rewritten for aapt1
        find "$out/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g'
        find "$out/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
        res_args+=(-S "$out/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
for aar in "$AARS"/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" $T/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" -m -J "$GEN" -F $T/resources.ap_
# the manifest package's R would only repeat the committed project R classes
rm -rf "$GEN/com/detect"
