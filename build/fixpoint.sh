#!/bin/bash
# Developer tool: after `mvn -q -B compile` has made app/target/src, prints the files under src/main/java
# that still fail to compile when every excluded file is put back, so a part can see which of its files now compile.
# usage: build/fixpoint.sh [PART]  (with PART, only that part's excluded files are tried back)
set -u
root=$(cd "$(dirname "$0")/.." && pwd); cd "$root"
(cd app && mvn -q -B -o org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null)
cp=$(cat app/target/cp.txt)
work=$(mktemp -d)
(cd app/target/src && find . -name '*.java' | sed 's#^\./##') | sort > "$work/cur.txt"
if [ -n "${1:-}" ]; then sed 's/#.*//' "build/excluded/$1.txt" | grep .; else cat build/excluded/*.txt | sed 's/#.*//' | grep .; fi > "$work/back.txt"
while read -r f; do mkdir -p "app/target/src/$(dirname "$f")"; ln -sf "$root/src/main/java/$f" "app/target/src/$f"; echo "$f"; done < "$work/back.txt" >> "$work/cur.txt"
sort -u -o "$work/cur.txt" "$work/cur.txt"
: > "$work/excl.txt"
for i in $(seq 1 40); do
  rm -rf "$work/out"; mkdir -p "$work/out"
  (cd app/target/src && javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 200000 -proc:none -cp "$cp" -d "$work/out" $(cat "$work/cur.txt") $(find ../generated-sources/r -name '*.java')) > "$work/log.txt" 2>&1
  grep -oE '^[^ :]+\.java:[0-9]+: error' "$work/log.txt" | cut -d: -f1 | sed 's#^\./##' | sort -u > "$work/bad.txt"
  echo "pass $i: $(wc -l < "$work/cur.txt") files, $(wc -l < "$work/bad.txt") with errors" >&2
  [ -s "$work/bad.txt" ] || break
  cat "$work/bad.txt" >> "$work/excl.txt"
  comm -23 "$work/cur.txt" "$work/bad.txt" > "$work/c2.txt"; mv "$work/c2.txt" "$work/cur.txt"
done
sort -u "$work/excl.txt"
cp "$work/log.txt" /tmp/fixpoint-last.log 2>/dev/null
rm -rf "$work"
