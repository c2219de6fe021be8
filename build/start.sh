#!/bin/sh
# Starts the app: builds it, then runs driver.AppDriver (the backend stand-in, the app from its launcher under
# Robolectric, steps from the file named as the first argument or from standard input).
# usage: build/start.sh [STEPS-FILE]
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -q -B test-compile >&2
(cd app && mvn -q -B -o org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt >/dev/null)
cp="app/target/test-classes:app/target/classes:$(cat app/target/test-cp.txt)"
steps=""
[ -n "$1" ] && steps=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Xmx4g -cp "$cp" driver.AppDriver $steps
