#!/bin/bash
# Starts the app: builds it, starts the stand-in server of stubs/ on loopback and the app with its settings pointed
# at that server. Under a machine without a desktop, run it as `xvfb-run -a ./run.sh`.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT="${PORT:-18080}"
java -cp "$CP" standin.StandInServerKt "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dtoolbox.server.url="http://127.0.0.1:$PORT" -Dskiko.renderApi=SOFTWARE_FAST -cp "$CP" com.jetbrains.toolbox.MainKt "$@"
