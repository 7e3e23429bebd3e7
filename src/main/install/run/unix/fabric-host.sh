#!/bin/sh
# Starts the Fabric Host daemon from the installed Fabric folder.
cd "$(dirname "$0")"
[ -d lib/system ] || cd ../..
exec java -Xmx256m -cp lib/system/fabric-host.jar gov.zenvirio.fabric.management.host.SubscribedHost "$@"
