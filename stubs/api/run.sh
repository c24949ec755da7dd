#!/bin/sh
# Starts the API stand-in by hand on http://localhost:8765/ (Ctrl-C stops it).
cd "$(dirname "$0")/../.." || exit 1
mvn -q -B test-compile || exit 1
exec java -cp "target/test-classes:$(mvn -q -B dependency:build-classpath -Dmdep.outputFile=/dev/stdout)" apistub.ApiServer
