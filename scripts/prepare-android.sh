#!/usr/bin/env bash
# Build step called by Maven (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, runs Debian's aapt to make R
# for the app and for every AAR package plus target/resources.ap_, and builds
# the project's native library (src/main/c) into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/native
resdirs=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  stamp=$T/aar/.$name.unpacked
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ] || [ ! -f $T/classes/.aars ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../$name.aar")
    if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "../aar/$name/classes.jar"); fi
    for lib in "$dir"/libs/*.jar; do
      [ -f "$lib" ] && (cd $T/classes && jar xf "$(realpath "$lib")")
    done
    rm -rf $T/classes/META-INF
    touch "$stamp"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
touch $T/classes/.aars
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
if [ -d src/main/c ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -O2 -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o $T/native/libproofOfWork.so src/main/c/*.c -lpthread
fi
