#!/usr/bin/env bash
# Builds the stand-ins of the SDK's native libraries (stubs/native) for this machine into target/native,
# where the tests' java.library.path points.
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
for src in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "target/native/lib$(basename "$src" .c).so" "$src"
done
