#!/bin/bash
# Starts the stand-in API server (stubs/store_api.py) on this machine, then the app under
# Robolectric (src/test/java/ondemand/store/StartApp.java) pointed at it.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8765}
python3 stubs/store_api.py "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstore.url="http://127.0.0.1:$PORT/"
