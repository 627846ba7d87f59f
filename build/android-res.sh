#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (see README, "Build and test"):
# unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars, puts their
# classes into target/classes, rewrites the two aapt2-era forms in their resources that aapt v1
# rejects, and runs aapt once to make R for the app and every library package plus the resource
# table target/resources.ap_ that Robolectric loads.
# Usage: build/android-res.sh FRAMEWORK_RES_APK   (run from the project root by Maven)
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=target
aars=$target/aars
libres=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$libres"
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

packages=()
resdirs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview's R.java is part of the app's sources (src/main/java/androidx/cardview).
    [ -n "$pkg" ] && [ "$pkg" != "androidx.cardview" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        out=$libres/$name
        if [ ! -d "$out" ]; then
            cp -r "$dir/res" "$out"
            find "$out" -name '*.xml' -path '*/values*' -exec sed -i \
                -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' \
                -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
        fi
        resdirs+=(-S "$out")
    fi
done

# Library layouts use @id/x before the @+id/x that defines it: declare every such id up front.
ids=$libres/_ids/values
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$libres" --include='*.xml' --exclude-dir=_ids | sed 's|@+id/||' | sort -u |
        sed 's|.*|    <item type="id" name="&"/>|'
    echo '</resources>'
} > "$ids/aar_ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${resdirs[@]}" -S "$libres/_ids" \
    --extra-packages "$extra" \
    -I "$framework" \
    -J "$gen" \
    -F "$target/resources.ap_"
