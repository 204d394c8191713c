# Stand-in for the GRIB forecast servers' GribServ* servlets (https://grib*.maritime-service.example/GribServ*),
# called by GribDownloader.DownloadTask, and for the model cycle status page (status/currentCycles.html) it reads.
# It is not a weather model: each request gets a GRIB2 file, made now with eccodes from its regular_ll sample,
# of the requested box, resolution, steps and parameters, whose values are plain fields computed from position
# and valid time. Messages: one per parameter per step; shortNames: see PARAMS and WAVES/CURRENTS below.
import gzip
import math
from datetime import datetime, timedelta, timezone

import eccodes
import numpy as np

# Params model prefix (with the servlet where two models share it) -> (model, status-page line, Days unit in hours).
# GribDownloader.prepareModelUrls sends Days as timespan/24 for some models and as the timespan in hours for others.
MODELS = {
    ("GribServ", "B"): ("GFS", 0, 24), ("GribServ", "D"): ("GFS025", 21, 24), ("GribServ", "C"): ("NAM", 20, 1),
    ("GribServ", "6"): ("GEM", 7, 24), ("GribServ", ":"): ("COAMPS Europe", 11, 24),
    ("GribServ", "7"): ("COAMPS West Atlantic", 8, 24), ("GribServ", "8"): ("COAMPS Central America", 9, 24),
    ("GribServ", "9"): ("COAMPS East Pacific", 10, 24), ("GribServ", "1"): ("WRF Europe", 2, 1),
    ("GribServ", ";"): ("WRF France", 12, 1), ("GribServ", "A"): ("WRF Greece", 13, 1),
    ("GribServ", "2"): ("WRF NW Africa", 3, 1), ("GribServ", "3"): ("WRF Azores", 4, 1),
    ("GribServ", "4"): ("WRF Lesser Antilles", 5, 1), ("GribServ", "5"): ("WRF Greater Antilles", 6, 1),
    ("GribServ", "0W"): ("FNMOC WW3 Euro", 14, 1), ("GribServ", "0X"): ("FNMOC WW3 Global", 15, 1),
    ("GribServ", "0H"): ("MyOcean Global HR", 16, 1), ("GribServ", "0G"): ("MyOcean Global", 16, 1),
    ("GribServ", "0I"): ("MyOcean IBI", 17, 24), ("GribServ", "0M"): ("MyOcean Med", 18, 1),
    ("GribServ", "0N"): ("MyOcean Baltic", 19, 1),
    ("GribServArome", "E"): ("Arome", 22, 1), ("GribServArpege", "F"): ("Arpège Europe", 23, 1),
    ("GribServAromeHD", "G"): ("Arome HD", 24, 1), ("GribServAromeAntilles", "E"): ("Arome Antilles", 25, 1),
    ("GribServAromeGuyane", "G"): ("Arome Guyane", 26, 1), ("GribServAromePolynesie", "H"): ("Arome Polynesie", 27, 1),
    ("GribServAromeCaledonie", "i"): ("Arome Calédonie", 28, 1), ("GribServAromeIndien", "j"): ("Arome Indien", 29, 1),
}

# Status-page line -> (run hours UTC, hours after a run until it is available), from ModelCatalog's runsTime and
# runsAvailability. Line 1 is read by no model; it follows GFS.
CYCLES = {
    0: ((0, 6, 12, 18), 5), 1: ((0, 6, 12, 18), 5), 2: ((0, 6, 12, 18), 6), 3: ((0, 6, 12, 18), 5),
    4: ((0, 6, 12, 18), 5), 5: ((0, 6, 12, 18), 7.5), 6: ((0, 6, 12, 18), 7.5), 7: ((0, 12), 5.5),
    8: ((0, 12), 3.75), 9: ((0, 12), 5.5), 10: ((0, 12), 5.5), 11: ((0, 12), 3.75), 12: ((0, 6, 12, 18), 6),
    13: ((0, 6, 12, 18), 5), 14: ((0, 12), 5.5), 15: ((0, 12), 5.5), 16: ((0,), 12), 17: ((0,), 12),
    18: ((0,), 12), 19: ((0,), 12), 20: ((0, 6, 12, 18), 5), 21: ((0, 6, 12, 18), 5),
    22: ((0, 3, 6, 12, 18), 3), 23: ((0, 6, 12, 18), 4), 24: ((0, 3, 6, 12, 18), 3), 25: ((0, 6, 12, 18), 3),
    26: ((0, 6, 12, 18), 3), 27: ((0, 6, 12, 18), 3), 28: ((0, 6, 12, 18), 3), 29: ((0, 6, 12, 18), 3),
}

# Params letter -> eccodes shortNames (U and V come as the pair "UV").
PARAMS = {"U": ["10u"], "V": ["10v"], "E": ["gust"], "P": ["prmsl"], "T": ["2t"], "C": ["tcc"], "R": ["tp"],
          "S": ["csnow"], "A": ["cape"]}
WAVES = ["swh", "mwd", "mwp"]     # FNMOC WW3 models (WHG, WDIR, WPER)
CURRENTS = ["spc", "dirc"]        # MyOcean models (CSPD, CDIR)


def current_cycle(line, now=None):
    """Latest run of the model at that status-page line that is available at `now` (UTC)."""
    runs, delay = CYCLES[line]
    t = (now or datetime.now(timezone.utc)) - timedelta(hours=delay)
    day = t.replace(hour=0, minute=0, second=0, microsecond=0)
    while True:
        for h in sorted(runs, reverse=True):
            run = day + timedelta(hours=h)
            if run <= t:
                return run
        day -= timedelta(days=1)


def status_page(now=None):
    return "".join(current_cycle(i, now).strftime("%Y%m%d%H") + "\n" for i in sorted(CYCLES))


def parse_params(params):
    """'+B' 'UVEPT' style: the model prefix after '+' (two characters when it starts with 0), then the letters."""
    if not params.startswith("+") or len(params) < 2:
        raise ValueError("Params")
    n = 3 if params[1] == "0" else 2
    return params[1:n], params[n:]


def fields(short, lat, lon, hours):
    """Plain fields of latitude/longitude (degrees, 2-D) and valid time (hours since the epoch)."""
    la, lo = np.radians(lat), np.radians(lon)
    ph = 2 * math.pi * hours / 48.0             # a weather pattern that turns every two days
    day = 2 * math.pi * (hours % 24) / 24.0     # diurnal cycle
    u = 8 * np.cos(la) * np.sin(lo * 6 + ph) + 3
    v = 8 * np.sin(la * 6 - ph) * np.cos(lo * 4)
    spd = np.hypot(u, v)
    rain = np.clip(3 * np.sin(la * 8 + lo * 8 + ph), 0, None)
    t2 = 300 - 0.5 * np.abs(lat) + 4 * np.sin(day + lo)
    if short == "10u": return u
    if short == "10v": return v
    if short == "gust": return spd * 1.4
    if short == "prmsl": return 101325 + 1500 * np.sin(la * 5 + ph) * np.cos(lo * 5)
    if short == "2t": return t2
    if short == "tcc": return np.clip(50 + 60 * np.sin(la * 4 + lo * 3 - ph), 0, 100)
    if short == "tp": return rain
    if short == "csnow": return ((t2 < 273.15) & (rain > 0)).astype(float)
    if short == "cape": return np.clip(1500 * np.sin(la * 6 - lo * 2 + ph) * np.cos(la), 0, None)
    if short == "swh": return 0.3 + 0.12 * spd
    if short == "mwd": return np.degrees(np.arctan2(-u, -v)) % 360
    if short == "mwp": return 4 + 0.4 * spd
    if short == "spc": return 0.2 + 0.3 * np.abs(np.sin(la * 8 + lo * 8 + ph))
    if short == "dirc": return (np.degrees(lo + la) * 4 + hours * 15) % 360
    raise ValueError(short)


def _num(q, key):
    return float(q[key])


def make_grib(servlet, q):
    """GRIB2 bytes for a GribServ* query (dict of raw values). Raises KeyError/ValueError on a bad request."""
    prefix, letters = parse_params(q["Params"])
    model, line, unit = MODELS[(servlet, prefix)]
    lat_min, lat_max = _num(q, "LatMin"), _num(q, "LatMax")
    lon_min, lon_max = _num(q, "LonMin"), _num(q, "LonMax")
    res, step, days = _num(q, "Res"), int(q["Step"]), int(q["Days"])
    if res <= 0 or step <= 0 or lat_max < lat_min or lon_max < lon_min:
        raise ValueError("box")
    ni = int(math.floor((lon_max - lon_min) / res + 1e-6)) + 1
    nj = int(math.floor((lat_max - lat_min) / res + 1e-6)) + 1
    lats = lat_max - res * np.arange(nj)           # north to south (jScansPositively = 0)
    lons = lon_min + res * np.arange(ni)
    lon2, lat2 = np.meshgrid(lons, lats)
    if prefix in ("0W", "0X"):
        shorts = WAVES
    elif prefix.startswith("0"):
        shorts = CURRENTS
    else:
        shorts = [s for c in letters for s in PARAMS.get(c, [])]
    run = current_cycle(line)
    base = run.timestamp() / 3600.0

    sample = eccodes.codes_grib_new_from_samples("regular_ll_sfc_grib2")
    eccodes.codes_set(sample, "centre", "kwbc")
    eccodes.codes_set_long(sample, "dataDate", int(run.strftime("%Y%m%d")))
    eccodes.codes_set_long(sample, "dataTime", run.hour * 100)
    eccodes.codes_set_long(sample, "Ni", ni)
    eccodes.codes_set_long(sample, "Nj", nj)
    eccodes.codes_set(sample, "latitudeOfFirstGridPointInDegrees", float(lats[0]))
    eccodes.codes_set(sample, "latitudeOfLastGridPointInDegrees", float(lats[-1]))
    eccodes.codes_set(sample, "longitudeOfFirstGridPointInDegrees", float(lons[0] % 360))
    eccodes.codes_set(sample, "longitudeOfLastGridPointInDegrees", float(lons[-1] % 360))
    eccodes.codes_set(sample, "iDirectionIncrementInDegrees", res)
    eccodes.codes_set(sample, "jDirectionIncrementInDegrees", res)
    eccodes.codes_set_long(sample, "bitsPerValue", 16)
    out = []
    try:
        for h in range(0, days * unit + 1, step):
            for short in shorts:
                msg = eccodes.codes_clone(sample)
                try:
                    if short == "tp":
                        eccodes.codes_set_long(msg, "productDefinitionTemplateNumber", 8)
                    eccodes.codes_set(msg, "shortName", short)
                    if short == "tp":
                        eccodes.codes_set(msg, "stepRange", "%d-%d" % (max(h - step, 0), h))
                    else:
                        eccodes.codes_set_long(msg, "step", h)
                    values = fields(short, lat2, lon2, base + h)
                    if short == "tp":
                        values = values * (h - max(h - step, 0))
                    eccodes.codes_set_values(msg, values.ravel())
                    out.append(eccodes.codes_get_message(msg))
                finally:
                    eccodes.codes_release(msg)
    finally:
        eccodes.codes_release(sample)
    return b"".join(out)


def gzip_grib(servlet, q):
    return gzip.compress(make_grib(servlet, q))
