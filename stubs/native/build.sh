#!/bin/bash
# Builds the native stand-in (stubs/native/*.c) into libWeather4D.so in the folder given as $1.
set -e
out="$1"; mkdir -p "$out"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
src=$(ls "$(dirname "$0")"/*.c 2>/dev/null || true)
[ -n "$src" ] || exit 0
gcc -shared -fPIC -O1 -o "$out/libWeather4D.so" -I"$jh/include" -I"$jh/include/linux" $src -leccodes -lpthread -lm
