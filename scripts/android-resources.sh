#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to <build dir>/aars, puts each one's
# classes on the class path (classes; androidx.test ones on test-classes) and runs
# Debian's aapt over the app's and the libraries' resources. aapt writes the R classes of the app and
# of every library package with resources, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    out="$T/classes"
    case "$name" in androidx.test.*) out="$T/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    --extra-packages "$extra" \
    "${assets[@]}" \
    -F "$T/resources.ap_"
