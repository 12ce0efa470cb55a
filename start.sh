#!/usr/bin/env bash
# Starts the app under Robolectric with the API stand-in (stubs/) running as its own process on 127.0.0.1.
set -euo pipefail
cd "$(dirname "$0")"
port=${API_PORT:-18089}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/android-all.classpath
key=$(sed -n 's|.*name="encryption_key">\([^<]*\)<.*|\1|p' src/main/res/values/strings.xml)
java -cp "target/classes:$(cat target/android-all.classpath)" apistub.ApiStub "$port" stubs/api-data "$key" &
trap 'kill $!' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapi.url="http://127.0.0.1:$port/s4i_api/Service1.svc/"
