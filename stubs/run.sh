#!/usr/bin/env bash
# The README's start command: builds the app, then runs it under Robolectric from ui/home/APPStartup with its own
# Application class, after starting the stand-in server (in the same JVM) and the MQTT broker (mosquitto).
# Commands are read from standard input; each screen is printed.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/run.cp -Dmdep.includeScope=test
t=target/tls
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=$t/hosts \
  -Djavax.net.ssl.trustStore=$t/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Djavax.net.ssl.trustStoreType=PKCS12 -Dselrerix.broker=tcp://127.0.0.1:1883 -Dstandin.keystore=$t/server.p12 \
  -Dstandin.location="${STANDIN_LOCATION:-22.544073,113.964524}" \
  -cp "target/test-classes:target/classes:$(cat target/run.cp)" io.selrerix.standin.launcher.Launch
