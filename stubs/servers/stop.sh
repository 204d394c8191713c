#!/bin/bash
# Stops the server started by stubs/servers/start.sh, once no caller recorded by start.sh is still running
# (the caller is this script's parent, as for start.sh).
cd "$(dirname "$0")/../.." || exit 1
dir=target/servers
mkdir -p "$dir/users"
exec 9>"$dir/lock"; flock 9
rm -f "$dir/users/$PPID"
for u in "$dir"/users/*; do
  [ -e "$u" ] || continue
  if kill -0 "$(basename "$u")" 2>/dev/null; then exit 0; fi
  rm -f "$u"
done
if [ -f "$dir/server.pid" ]; then
  pid=$(cat "$dir/server.pid")
  kill "$pid" 2>/dev/null
  for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  rm -f "$dir/server.pid"
fi
exit 0
