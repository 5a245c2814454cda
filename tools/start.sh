#!/usr/bin/env bash
# The README's start: builds, starts the stand-in server, then launches the app under Robolectric through the
# manifest's launcher intent, pointed at that server; writes target/start.png and prints the screen's text.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
tools/server.sh "$PORT" target/server.log
trap 'kill $(cat target/server.pid) 2>/dev/null || true' EXIT
# the device gets a PATH without the host's tools: RootBeer would take the host's su for a rooted phone
env PATH="$PWD/target/device-bin" java -Xmx3g --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED -Duchatpay.server=127.0.0.1:$PORT -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  com.pelneno.UChatPay.StartApp
