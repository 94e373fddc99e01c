#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): prepare.sh BASEDIR BUILDDIR list|all
#  - links the compiled set of sources into BUILDDIR/selected-src,
#  - unpacks the Android libraries (BUILDDIR/libs) onto the class path (BUILDDIR/classes),
#  - links all resources with Debian's aapt: R classes and BUILDDIR/resources.ap_,
#  - writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
base=$1; out=$2; mode=$3
src=$base/src/main/java
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: compiled-files.txt names files or globs under src/main/java, one a line
#    ("!glob" takes files out again).
rm -rf "$out/selected-src"; mkdir -p "$out/selected-src"
if [ "$mode" = all ]; then
    (cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \)) > "$out/selected-files.txt"
else
    : > "$out/selected-files.txt"
    while read -r line; do
        line=${line%%#*}; line=$(echo "$line" | xargs)
        [ -n "$line" ] || continue
        if [ "${line:0:1}" = '!' ]; then   # "!glob" takes matching files out again
            for f in $(cd "$src" && shopt -s globstar && compgen -G "${line:1}" || true); do
                grep -vxF "$f" "$out/selected-files.txt" > "$out/selected-files.tmp" || true
                mv "$out/selected-files.tmp" "$out/selected-files.txt"
            done
            continue
        fi
        found=0
        for f in $(cd "$src" && shopt -s globstar && compgen -G "$line" || true); do echo "$f" >> "$out/selected-files.txt"; found=1; done
        [ $found = 1 ] || { echo "compiled-files.txt: nothing matches $line" >&2; exit 1; }
    done < "$base/compiled-files.txt"
fi
sort -u -o "$out/selected-files.txt" "$out/selected-files.txt"
while read -r f; do
    mkdir -p "$out/selected-src/$(dirname "$f")"
    ln -sf "$src/$f" "$out/selected-src/$f"
done < "$out/selected-files.txt"

# 2. Libraries: classes (and any libs/*.jar) of each AAR and jar go to the output directory.
mkdir -p "$out/classes" "$out/aar"
unpack_jar() { unzip -o -q "$1" -d "$2" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true; }
for lib in "$out"/libs/*; do
    name=$(basename "$lib"); stamp="$out/aar/$name.done"
    [ -e "$stamp" ] && continue
    case "$lib" in
        *.aar)
            dir="$out/aar/${name%.aar}"; rm -rf "$dir"; unzip -o -q "$lib" -d "$dir"
            # Debian's aapt knows ids only as <item type="id">
            [ -d "$dir/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir"/res/values/*.xml
            if [[ $name == com.afollestad.material-dialogs.* || $name == me.zhanghai.android.materialprogressbar.* ]]; then
                # pre-AndroidX libraries: their support-library classes and layouts move to the
                # AndroidX names (jarjar rules in build/support-to-androidx.rules)
                java -jar "$out"/tools/*jarjar*.jar process "$base/build/support-to-androidx.rules" "$dir/classes.jar" "$dir/classes-androidx.jar"
                mv "$dir/classes-androidx.jar" "$dir/classes.jar"
                { grep -rl 'android\.support\.' "$dir/res" || true; } | xargs -r sed -i \
                    -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
                    -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
            fi
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -e "$jar" ] && unpack_jar "$jar" "$out/classes"; done ;;
        *.jar) unpack_jar "$lib" "$out/classes" ;;
    esac
    touch "$stamp"
done
for lib in "$out"/test-libs/*.aar; do
    [ -e "$lib" ] || continue
    dir="$out/test-libs/$(basename "${lib%.aar}")"; rm -rf "$dir"; unzip -o -q "$lib" -d "$dir"
    unpack_jar "$dir/classes.jar" "$out/test-libs/classes"
done

# 3. Resources: one aapt call makes every R class (same ids) and the resource apk.
args=(); pkgs=()
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# 4. Robolectric finds the manifest and the resource apk through this file.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.garnolin.android
PROPS
