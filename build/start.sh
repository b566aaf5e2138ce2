#!/usr/bin/env bash
# Starts the program: the local server (stubs/server) as its own process, then the app under Robolectric from its launcher
# through the intro into the main window (src/test/java/com/galteria/AppStart.java), printing each screen's visible text and
# saving a PNG of each under target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -Djdk.net.hosts.file=stubs/hosts -cp "target/classes:$(cat target/classpath.txt)" server.LocalServer > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
echo "Screens saved in target/screens/; the server's log is target/server.log"
