#!/usr/bin/env bash
# The README's start: builds, starts the stand-in server, then launches the app under Robolectric through the
# manifest's launcher intent; writes target/start.png and prints the screen's text.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
java -Xmx3g -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.pelneno.UChatPay.StartApp
