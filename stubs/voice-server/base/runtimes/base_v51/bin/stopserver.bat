#!/bin/sh
# Stand-in stop script of the application server: stops the stand-in voice server that startserver.bat
# started. Usage: stopserver.bat SERVER_NAME
BIN=$(cd "$(dirname "$0")" && pwd)
PIDFILE="$BIN/../logs/${1:-IBMVoiceServer}/server.pid"
[ -f "$PIDFILE" ] || exit 0
kill "$(cat "$PIDFILE")" 2>/dev/null
rm -f "$PIDFILE"
exit 0
