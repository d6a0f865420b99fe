#!/usr/bin/env bash
# Starts the local stand-in server (see Server.java). Usage: bash stubs/server/run.sh [port]
set -euo pipefail
cd "$(dirname "$0")"

if [ ! -f keys/server.p12 ]; then
  mkdir -p keys
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
    -storetype PKCS12 -keystore keys/server.p12 -storepass changeit
  keytool -exportcert -alias server -keystore keys/server.p12 -storepass changeit -rfc -file keys/server.crt
  rm -f keys/truststore.p12
  keytool -importcert -noprompt -alias server -file keys/server.crt \
    -storetype PKCS12 -keystore keys/truststore.p12 -storepass changeit
fi

exec java -Dserver.keystore=keys/server.p12 -Dserver.data=data -Dserver.lists=../../src/main/res/raw -Dserver.run=run Server.java "$@"
