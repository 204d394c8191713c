#!/bin/bash
# Starts the local server stand-ins (server.py: http on 127.0.0.1:80, https on 127.0.0.1:443) in the background and
# returns once both ports answer. Makes, when the server is not already running, a self-signed certificate for the
# code's HTTPS host names and target/servers/truststore.jks (password changeit) trusting it, for the test JVM.
# Each caller is recorded (by its parent's pid) so that stop.sh stops the server only when the last caller is done.
# Needs /usr/bin/python3 with python3-eccodes, openssl and keytool.
cd "$(dirname "$0")/../.." || exit 1
dir=target/servers
mkdir -p "$dir/users"
exec 9>"$dir/lock"; flock 9
up() { (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
running() { [ -f "$dir/server.pid" ] && kill -0 "$(cat "$dir/server.pid")" 2>/dev/null; }
touch "$dir/users/$PPID"
if running && up; then exit 0; fi
if ! /usr/bin/python3 -c "import eccodes" 2>/dev/null; then
  echo "stubs/servers: /usr/bin/python3 lacks eccodes (apt-get install python3-eccodes)" >&2; exit 1
fi
hosts="grib.maritime-service.example grib2.maritime-service.example grib4.maritime-service.example grib2.seaforecast.example api.tiles.mapbox.com cdn.geogarage.com"
san=$(printf 'DNS:%s,' $hosts); san=${san%,}
rm -f "$dir/cert.pem" "$dir/key.pem" "$dir/truststore.jks" "$dir/server.pid"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=grib.maritime-service.example" \
  -addext "subjectAltName=$san" -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>"$dir/openssl.log" || { cat "$dir/openssl.log" >&2; exit 1; }
keytool -importcert -noprompt -alias stand-in -file "$dir/cert.pem" -keystore "$dir/truststore.jks" \
  -storetype JKS -storepass changeit >"$dir/keytool.log" 2>&1 || { cat "$dir/keytool.log" >&2; exit 1; }
# A bounded lifetime (seconds, 0 = none), so that a server left behind by a killed run stops by itself.
nohup /usr/bin/python3 stubs/servers/server.py "$dir/cert.pem" "$dir/key.pem" "$dir/server.pid" "${SERVERS_LIFETIME:-10800}" \
  >"$dir/server.log" 2>&1 </dev/null 9>&- &
for i in $(seq 1 100); do
  # server.py writes its pid file once both ports are bound.
  if [ -s "$dir/server.pid" ] && up; then exit 0; fi
  if ! kill -0 $! 2>/dev/null; then break; fi
  sleep 0.2
done
echo "stubs/servers: the server did not start, see $dir/server.log:" >&2
cat "$dir/server.log" >&2
exit 1
