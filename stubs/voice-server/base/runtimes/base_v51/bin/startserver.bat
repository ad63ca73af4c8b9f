#!/bin/sh
# Stand-in start script of the application server (Linux shell despite the name the debugger calls):
# starts the stand-in voice server of stubs/voice-server in the background and returns once it listens.
# Usage: startserver.bat SERVER_NAME
BIN=$(cd "$(dirname "$0")" && pwd)
BASE=$(cd "$BIN/../../.." && pwd)
STUB=$(cd "$BASE/.." && pwd)
LOGS="$BIN/../logs/${1:-IBMVoiceServer}"
mkdir -p "$LOGS"
nohup java -cp "$STUB/target/voice-server.jar:$STUB/target/lib/*" voiceserver.standin.VoiceServer "$BASE" "$PPID" \
  > "$LOGS/SystemOut.log" 2>&1 &
echo $! > "$LOGS/server.pid"
for i in $(seq 120); do
  grep -q "voice server started" "$LOGS/SystemOut.log" 2>/dev/null && exit 0
  kill -0 "$(cat "$LOGS/server.pid")" 2>/dev/null || exit 1
  sleep 0.25
done
exit 1
