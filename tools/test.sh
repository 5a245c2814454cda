#!/usr/bin/env bash
# The build and the tests: starts the stand-in server on 127.0.0.1:18080, then `mvn -B test` points the app at it.
set -euo pipefail
cd "$(dirname "$0")/.."
tools/server.sh 18080 target/server-test.log
trap 'kill $(cat target/server.pid) 2>/dev/null || true' EXIT
mvn -B test -Dserver.port=18080 "$@"
