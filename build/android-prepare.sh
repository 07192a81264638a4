#!/usr/bin/env bash
# Android build steps Maven can't do by itself (run by exec-maven-plugin in generate-sources):
#  1. unpack every AAR listed by maven-dependency-plugin:build-classpath (target/aars-main.txt,
#     target/aars-all.txt; Maven's resolution order) into target/aars/NNN-<artifact>-<version>/
#  2. put each AAR's classes.jar + libs/*.jar on the class path by extracting them into
#     target/classes (main AARs) or target/test-classes (test-only AARs: Robolectric's androidx.test:monitor)
#  3. aapt (v1, Debian's) over src/main/res + every main AAR's res (earlier = higher priority, app first):
#     R.java for the app package and for every AAR package (--extra-packages), and target/resources.ap_
#     (binary manifest + resources.arsc + res/), which Robolectric loads via com/android/tools/test_config.properties
# usage: build/android-prepare.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1; out=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

unz() { # unz <zip> <dir> [exclude-pattern]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then  # unzip exits 11 when the -x pattern matched nothing
    unzip -qo "$1" -d "$2" ${3:+-x "$3"} 2>/dev/null || { rc=$?; [ $rc -eq 11 ] || return $rc; }
  else (cd "$2" && jar xf "$1"); fi
}
aarlist() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

rm -rf "$out/aars"; mkdir -p "$out/aars" "$out/classes" "$out/test-classes"
main=$(aarlist "$out/aars-main.txt")
i=0; resdirs=(); assets=(); pkgs=()
while read -r f; do
  [ -n "$f" ] || continue
  i=$((i+1)); d="$out/aars/$(printf '%03d' $i)-$(basename "$f" .aar)"
  unz "$f" "$d"
  if grep -qxF "$f" <<<"$main"; then
    dest="$out/classes"
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=( -S "$d/res" )
    [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && assets+=( -A "$d/assets" )
    # an R class is needed only for AARs whose code uses one: R.txt missing (unknown) or not empty
    if [ -f "$d/AndroidManifest.xml" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
      p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      [ -n "$p" ] && pkgs+=( "$p" )
    fi
  else
    dest="$out/test-classes"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unz "$j" "$dest" 'META-INF/*'
  done
done < <(aarlist "$out/aars-all.txt")

app_assets=(); [ -d "$base/src/main/assets" ] && app_assets=( -A "$base/src/main/assets" )
extra=(); pkgs=( $(printf '%s\n' ${pkgs[@]+"${pkgs[@]}"} | awk '!seen[$0]++') )
[ ${#pkgs[@]} -gt 0 ] && extra=( --extra-packages "$(IFS=:; echo "${pkgs[*]}")" )

rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
echo "android-prepare: $i AARs, $(( ${#resdirs[@]} / 2 )) with res; R classes for: ${pkgs[*]:-app only}"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  -S "$base/src/main/res" ${resdirs[@]+"${resdirs[@]}"} \
  ${app_assets[@]+"${app_assets[@]}"} ${assets[@]+"${assets[@]}"} \
  ${extra[@]+"${extra[@]}"} \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"
