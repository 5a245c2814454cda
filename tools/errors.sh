#!/usr/bin/env bash
# Compiles the whole tree, the not-yet-compiled list ignored, and prints the errors grouped by file.
# usage: tools/errors.sh [build-dir]   (default target-all; kotlinc errors first: javac runs once Kotlin is clean)
cd "$(dirname "$0")/.." || exit 1
DIR=${1:-$PWD/target-all}
mvn -B compile -Dbuild.dir="$DIR" -Dpending.list="$PWD/tools/none.txt" > "$DIR.log" 2>&1
echo "rc=$? $(date -u +%FT%TZ) full log: $DIR.log"
grep -E '^\[(ERROR|WARNING)\] .*(\.kt|\.java):' "$DIR.log" | grep '^\[ERROR\]' \
  | sed -E "s#^\[ERROR\] (file://)?$DIR/build-src/##; s#^\[ERROR\] (file://)?##" | sort -u \
  | awk -F: '{f=$1; if (f!=last) {print "== " f; last=f} sub(/^[^:]*:/, ""); print "   " $0}'
