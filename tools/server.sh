#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) on 127.0.0.1:<port> in the background and waits until it listens.
# usage: tools/server.sh <port> <log file>; its pid goes to target/server.pid
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
[ -d stubs/server/node_modules ] || (cd stubs/server && npm ci --silent)
(cd stubs/server && PORT=$1 QUIET=1 exec node server.js) > "$2" 2>&1 &
echo $! > target/server.pid
for _ in $(seq 100); do grep -q 'listening' "$2" && exit 0; sleep 0.2; done
echo "stand-in server did not start: $2" >&2; exit 1
