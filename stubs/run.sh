#!/bin/bash
# Runs a command (the tests, or the start command) with the local server stand-ins of stubs/servers running,
# and stops them afterwards. Without a stubs/servers/start.sh the command runs alone.
cd "$(dirname "$0")/.."
if [ -f stubs/servers/start.sh ]; then
  bash stubs/servers/start.sh || exit 1
  trap 'bash stubs/servers/stop.sh' EXIT
fi
"$@"
