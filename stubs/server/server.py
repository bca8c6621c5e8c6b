#!/usr/bin/env python3
"""Stand-in for the song server that the online part is a client of (the real one is not
available). It answers the app's API from data.json beside it, keeps changes (profiles, reports,
suggestions, counts) in memory while it runs, and generates the audio (short WAV tones) and images
(plain one-colour PNGs) that its data points to. The API is described in README.md.

    python3 stubs/server/server.py [port]      (or PORT=...; default 8642, on 127.0.0.1)
"""
import json, math, os, struct, sys, threading, wave, zlib, io
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs, unquote

PAGE = 10
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    data = json.load(f)
reports, suggestions = [], []
lock = threading.Lock()


def find(kind, item_id):
    return next((x for x in data[kind] if x["id"] == item_id), None)


def page_of(items, page):
    return items if page < 1 else items[(page - 1) * PAGE:page * PAGE]


def item(x, base):
    out = {"id": x["id"], "name": x["name"], "image": base + x["image"]}
    if "artist" in x:
        out["artist"] = find("artists", x["artist"])["name"]
    return out


def song(s, base):
    return {"id": s["id"], "title": s["title"], "artist": find("artists", s["artist"])["name"],
            "category": find("categories", s["category"])["name"], "album": find("albums", s["album"])["name"],
            "image": base + s["image"], "audio": base + s["audio"], "duration": s["duration"],
            "views": s["views"], "downloads": s["downloads"], "rating": s["rating"]}


def songs_where(key, value):
    return [s for s in data["songs"] if s[key] == value]


def songs_by_ids(ids):
    return [find("songs", i) for i in ids]


def matching(kind, field, text):
    return [x for x in data[kind] if text.lower() in x[field].lower()]


def api(f, base):
    """Answers one API request; f holds the request's fields (see README.md)."""
    g = lambda k: f.get(k, "")
    if g("package") not in data["authorised_apps"]:
        return {"success": "-1", "message": "This app is not authorised by the song server"}
    m, page, text = g("method"), int(g("page") or 0), unquote(g("search_text"))
    songs = lambda lst: {"success": "1", "songs": [song(s, base) for s in page_of(lst, page)]}
    items = lambda key, lst: {"success": "1", key: [item(x, base) for x in page_of(lst, page)]}
    if m == "app_details":
        return dict(data["settings"], success="1")
    if m == "home":
        top = sorted(data["songs"], key=lambda s: -int(s["views"]))[:PAGE]
        return {"success": "1", "albums": [item(x, base) for x in data["albums"][:PAGE]],
                "artists": [item(x, base) for x in data["artists"][:PAGE]],
                "trending": [song(s, base) for s in top],
                "banners": [dict(item(b, base), description=b["description"],
                                 songs=[song(s, base) for s in songs_by_ids(b["songs"])]) for b in data["banners"]]}
    if m == "latest":
        return songs(data["songs"][::-1])
    if m == "all_songs":
        return songs(sorted(data["songs"], key=lambda s: s["title"]))
    if m == "cat_songs":
        return songs(songs_where("category", g("cat_id")))
    if m == "artist_songs":
        return songs(songs_where("artist", g("artist_id")))
    if m == "album_songs":
        return songs(songs_where("album", g("album_id")))
    if m in ("playlist_songs", "banner_songs"):
        kind, key = ("playlists", "playlist_id") if m == "playlist_songs" else ("banners", "banner_id")
        found = find(kind, g(key))
        return songs(songs_by_ids(found["songs"]) if found else [])
    if m == "song_search":
        return {"success": "1", "songs": [song(s, base) for s in matching("songs", "title", text)[:PAGE]],
                "artists": [item(x, base) for x in matching("artists", "name", text)[:PAGE]],
                "albums": [item(x, base) for x in matching("albums", "name", text)[:PAGE]]}
    if m == "search_songs":
        return songs(matching("songs", "title", text))
    if m == "search_artists":
        return items("artists", matching("artists", "name", text))
    if m == "search_albums":
        return items("albums", matching("albums", "name", text))
    if m == "cat_list":
        return items("categories", data["categories"])
    if m == "artist_list":
        return items("artists", data["artists"])
    if m == "album_list":
        aid = g("artist_id")
        return items("albums", [a for a in data["albums"] if not aid or a["artist"] == aid])
    if m == "playlist":
        return items("playlists", data["playlists"])
    if m == "user_login":
        u = next((u for u in data["users"] if u["email"] == g("email")), None)
        if u is None or u["password"] != g("password"):
            return {"success": "0", "message": "Email or password is wrong"}
        return {"success": "1", "message": "Login successful", "user_id": u["id"], "name": u["name"]}
    user = find("users", g("user_id"))
    if user is None:
        return {"success": "0", "message": "Invalid user"}
    if m == "user_profile":
        return {"success": "1", "user_id": user["id"], "name": user["name"], "email": user["email"],
                "phone": user["phone"]}
    if m == "user_profile_update":
        with lock:
            if any(u["email"] == g("email") and u is not user for u in data["users"]):
                return {"success": "0", "message": "Email address already used by another account"}
            user.update(name=g("name"), email=g("email"), phone=g("phone"))
            if g("password"):
                user["password"] = g("password")
        return {"success": "1", "message": "Profile updated"}
    if m in ("song_report", "song_suggest"):
        if not g("report").strip():
            return {"success": "0", "message": "Empty text"}
        stored = reports if m == "song_report" else suggestions
        with lock:
            stored.append({"user_id": user["id"], "song_id": g("song_id"), "text": g("report")})
            return {"success": "1", "message": "Thank you, %d stored" % len(stored)}
    return {"success": "0", "message": "Unknown method"}


def wav(seconds, tone):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1), w.setsampwidth(2), w.setframerate(8000)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * tone * i / 8000)))
                               for i in range(8000 * seconds)))
    return out.getvalue()


def png(name, size=48):
    rgb = bytes((zlib.crc32(name.encode()) >> s) & 0xFF for s in (16, 8, 0))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    rows = b"".join(b"\0" + rgb * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind="application/json", code=200):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return "http://%s/" % self.headers.get("Host", "127.0.0.1")

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        fields = {k: v[0] for k, v in parse_qs(url.query + "&" + body, keep_blank_values=True).items()}
        self.send(api(fields, self.base()))

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        path = url.path.lstrip("/")
        if path == "remote_config":
            self.send(data["remote_config"])
        elif path == "apps":
            start, count = int(q.get("start", 0)), int(q.get("count", 100))
            apps = matching("apps", "name", q.get("query", ""))[start:start + count]
            self.send([dict(a, icon=self.base() + a["icon"]) for a in apps])
        elif path.startswith("image/") and path.endswith(".png"):
            self.send(png(path), "image/png")
        else:
            s = next((s for s in data["songs"] if s["audio"] == path), None)
            if s is None:
                return self.send({"message": "not found"}, code=404)
            if self.headers.get("Range", "bytes=0-").startswith("bytes=0-"):
                with lock:
                    key = "downloads" if q.get("download") else "views"
                    s[key] = str(int(s[key]) + 1)
            self.send(wav(int(s["duration"].split(":")[-1]), 220 + 20 * int(s["id"])), "audio/wav")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("PORT", 8642))
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
