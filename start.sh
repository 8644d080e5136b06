#!/usr/bin/env bash
# Starts the kiosk server replacement from stubs/ and launches the app in Robolectric (its host).
# Usage: bash start.sh [seconds] [server key=value ...]   (input lines: see Paddy_Start.java)
set -euo pipefail
cd "$(dirname "$0")"
seconds=${1:-60}; shift || true
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cp=target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)
java -cp target/test-classes kioskserver.Kiosk_Server stubs/kiosk_server.properties "$@" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
PATH="$PWD/stubs:$PATH" java -cp "$cp" -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -Dseconds="$seconds" org.junit.runner.JUnitCore com.example.paddy_tester.Paddy_Start
