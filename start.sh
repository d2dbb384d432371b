#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in server (stubs/server) as its own
# process, launches the app's launcher activity under Robolectric (AppStart), prints the screen
# it reaches and saves target/start-screen.png. Needs aapt and android-framework-res (README).
set -euo pipefail
cd "$(dirname "$0")"
url=$(sed -n 's|.*<vts.server.url>\([^,<]*\).*|\1|p' pom.xml)
port=$(echo "$url" | sed -n 's|.*:\([0-9][0-9]*\)/.*|\1|p')
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
java -cp "target/test-classes:$(cat target/test-classpath.txt)" vts.stub.StubServer "$port" 2131 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
mvn -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false 2>&1 | grep -v "^WARNING" || true
