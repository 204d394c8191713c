# Local stand-in for the servers that the app calls under placeholder host names (stubs/servers/hosts maps them to
# 127.0.0.1). It serves, on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, self-signed certificate made by start.sh):
#   http  grib|grib4.maritime-service.example/status/currentCycles.html  model cycles (gribserv.py)
#   https grib|grib2|grib4.maritime-service.example/GribServ*?...        gzip of a GRIB file made now (gribserv.py)
#   https grib2.seaforecast.example/GribServ?GetCode=...                  activation codes: a licence server, always refuses
#   map tiles of W4DJNIView.downloadTile: maps.tileserver.example (mask), api.tiles.mapbox.com, tiles.virtualearth.net,
#         cdn.geogarage.com: a 256x256 PNG, one solid colour per source
#   http  maps.google.com/maps/api/geocode/json?address=...               PlaceFinderActivity's geocoding fallback,
#         searching places.csv by name
# Usage: server.py CERT KEY PIDFILE [LIFETIME_SECONDS]
import json
import os
import re
import ssl
import struct
import sys
import threading
import unicodedata
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, unquote_plus

import gribserv

HERE = os.path.dirname(os.path.abspath(__file__))
MARITIME = ("grib.maritime-service.example", "grib2.maritime-service.example", "grib4.maritime-service.example")
TILE = 256
# One colour per tile source: the names of W4DJNIView.downloadTile, plus the osm mask.
COLOURS = {"mask": (255, 255, 255), "osm": (170, 211, 223), "bing": (120, 160, 90), "noaa": (240, 220, 150),
           "shom": (200, 230, 250), "ukho": (250, 200, 200), "ahs": (220, 200, 250), "chs": (200, 250, 210),
           "bsh": (250, 230, 180), "linz": (180, 220, 220), "sohma": (230, 180, 230), "waveyline": (160, 200, 250),
           "shn": (250, 250, 180), "nlho": (210, 210, 210), "nga": (190, 230, 160), "brazil": (250, 190, 140)}
grib_lock = threading.Lock()
png_cache = {}


def png(rgb, size=TILE):
    """A size x size PNG of one colour (8-bit RGB, no filter)."""
    if (rgb, size) not in png_cache:
        def chunk(kind, data):
            return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
        raw = (b"\x00" + bytes(rgb) * size) * size
        png_cache[(rgb, size)] = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                                  + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    return png_cache[(rgb, size)]


def tile_ok(z, row, col):
    return 0 <= z <= 30 and 0 <= row < (1 << z) and 0 <= col < (1 << z)


def bing_tile(digits):
    """z/row/col of a virtualearth key: one digit per level, row bit 1, column bit 2."""
    row = col = 0
    for d in digits:
        row, col = row * 2 + (int(d) & 1), col * 2 + (int(d) >> 1)
    return len(digits), row, col


def quadkey_tile(key):
    """z/row/col of a geogarage key: 't' then q/r/t/s per level (r: row bit, t: column bit, s: both)."""
    row = col = 0
    for c in key[1:]:
        row, col = row * 2 + (c in "rs"), col * 2 + (c in "ts")
    return len(key) - 1, row, col


def fold(s):
    return "".join(c for c in unicodedata.normalize("NFD", s) if not unicodedata.combining(c)).lower().strip()


def load_places():
    places = []
    with open(os.path.join(HERE, "places.csv"), encoding="utf-8") as f:
        for line in f:
            if line.strip() and not line.startswith("#"):
                name, lat, lon, country = line.rstrip("\n").split(";")
                places.append((name, float(lat), float(lon), country))
    return places


PLACES = load_places()


def geocode(address):
    """Places whose name equals, starts with or contains the address (in that order), as the geocoding JSON."""
    q = fold(address)
    found = []
    if q:
        for test in (lambda n: n == q, lambda n: n.startswith(q), lambda n: q in n):
            found += [p for p in PLACES if test(fold(p[0])) and p not in found]
    results = [{"address_components": [{"long_name": name, "short_name": name, "types": ["locality", "political"]},
                                       {"long_name": country, "short_name": country, "types": ["country", "political"]}],
                "formatted_address": name + ", " + country,
                "geometry": {"location": {"lat": lat, "lng": lon}, "location_type": "APPROXIMATE"},
                "types": ["locality", "political"]} for name, lat, lon, country in found[:5]]
    return {"results": results, "status": "OK" if results else "ZERO_RESULTS"}


def parse_query(query):
    """Raw query values (percent-decoded, '+' kept: GribDownloader does not encode Params)."""
    q = {}
    for part in query.split("&"):
        if part:
            k, _, v = part.partition("=")
            q[unquote(k)] = v
    return q


class Handler(BaseHTTPRequestHandler):
    server_version = "StandIn/1"

    def send(self, code, body, ctype="text/plain; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        host = self.headers.get("Host", "-") if getattr(self, "headers", None) else "-"
        sys.stderr.write("%s %s %s\n" % (self.log_date_time_string(), host, fmt % args))

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        https = self.server.https
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        path, _, query = self.path.partition("?")
        q = parse_query(query)
        if not https and host in ("grib.maritime-service.example", "grib4.maritime-service.example") \
                and path == "/status/currentCycles.html":
            return self.send(200, gribserv.status_page().encode())
        if https and path == "/GribServ" and "GetCode" in q and host in MARITIME + ("grib2.seaforecast.example",):
            return self.send(403, b"refused\n")
        m = re.fullmatch(r"/(GribServ\w*)", path)
        if https and m and host in MARITIME:
            try:
                with grib_lock:
                    body = gribserv.gzip_grib(m.group(1), q)
            except (KeyError, ValueError) as e:
                return self.send(400, ("bad request: %r\n" % e).encode())
            return self.send(200, body, "application/octet-stream")
        tile = None
        m = re.fullmatch(r"/mask/(\d+)/(\d+)/(\d+)\.png", path)
        if m and not https and host == "maps.tileserver.example":
            tile = ("mask",) + tuple(map(int, m.groups()))
        m = re.fullmatch(r"/v2/YOUR_MAP_ID/(\d+)/(\d+)/(\d+)\.png32", path)
        if m and https and host == "api.tiles.mapbox.com":
            tile = ("osm",) + tuple(map(int, m.groups()))
        m = re.fullmatch(r"/tiles/a([0-3]*)\.jpg", path)
        if m and not https and host == "tiles.virtualearth.net":
            tile = ("bing",) + bing_tile(m.group(1))
        m = re.fullmatch(r"/YOUR_CLIENT_ID/(\w+)/((?:[qrst]{6}/)*)(t[qrst]*)\.png", path)
        if m and https and host == "cdn.geogarage.com" and m.group(1) in COLOURS and m.group(1) not in ("mask", "osm", "bing"):
            key = m.group(3)
            if m.group(2) == "".join(key[i:i + 6] + "/" for i in range(0, len(key) - 5, 6)):
                tile = (m.group(1),) + quadkey_tile(key)
        if tile and tile_ok(*tile[1:]):
            return self.send(200, png(COLOURS[tile[0]]), "image/png")
        if not https and host == "maps.google.com" and path == "/maps/api/geocode/json" and "address" in q:
            body = json.dumps(geocode(unquote_plus(q["address"])), ensure_ascii=True).encode()
            return self.send(200, body, "application/json; charset=UTF-8")
        self.send(404, b"not found\n")


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64

    def __init__(self, port, context=None):
        super().__init__(("127.0.0.1", port), Handler)
        self.https = context is not None
        if context:
            self.socket = context.wrap_socket(self.socket, server_side=True, do_handshake_on_connect=False)


def main():
    cert, key, pidfile = sys.argv[1:4]
    lifetime = float(sys.argv[4]) if len(sys.argv) > 4 else 0
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    servers = [Server(80), Server(443, context)]
    with open(pidfile, "w") as f:
        f.write(str(os.getpid()))
    if lifetime > 0:
        t = threading.Timer(lifetime, os._exit, (0,))
        t.daemon = True
        t.start()
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
