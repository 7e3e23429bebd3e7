#!/bin/sh
# Starts the Fabric Server from the installed Fabric folder.
cd "$(dirname "$0")"
[ -d lib/system ] || cd ../..
exec java -Xmx384m -cp lib/system/fabric-server.jar gov.zenvirio.fabric.management.server.PublishedServer "$@"
