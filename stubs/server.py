#!/usr/bin/env python3
"""Small working replacements of the app's outside servers, which can't be had here.

  python3 stubs/server.py ws  [PORT]   the app's web service (default port 8089; R.string.ws_base_url)
  python3 stubs/server.py cdn [PORT]   the sound CDN (default port 8090)

ws keeps accounts in memory for as long as it runs: users and passwords, favourites, playlists,
the subscription flag, password reset requests. The update versions it reports come from its own
setting, the environment variables FORCE_VERSION and INFO_VERSION (0 = none). Replies use the JSON
field names of the app's R*/E* entities; failures are {"code": "<n>", "msg": "..."} with the codes
of HWsErrors (135 no such account, 136 wrong password, 137 e-mail taken, 138 missing or bad field,
139 no such playlist, 140 no reset request), an unknown call is a 404.

cdn answers the address HSounds.getAbsoluteDownloadUrl builds with a redirect to the placeholder
audio in stubs/cdn/sound. The app reaches it through the JVM's http.proxyHost/http.proxyPort
setting pointed at this machine, so the CDN's host name in the app stays as it is.
"""
import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SOUNDS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "cdn", "sound")
PROXY_PREFIX = "/s3proxy/index.php/babynightlight/sound/"
MEDIA_PREFIX = "/media-store/babynightlight/sound/"


class Failure(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


class Accounts:
    """Users by e-mail, each with password, favourites, playlists and subscription."""

    def __init__(self):
        self.lock = threading.Lock()
        self.users = {}
        self.resets = {}
        self.next_user = 1
        self.next_playlist = 1

    def auth(self, f):
        user = self.users.get(need(f, "email"))
        if user is None:
            raise Failure(135, "no account with this e-mail")
        if user["password"] != f.get("password"):
            raise Failure(136, "wrong password")
        return user

    def register(self, f):
        email, password, name = need(f, "email"), need(f, "password"), need(f, "first_name")
        if email in self.users:
            raise Failure(137, "e-mail already registered")
        user = {"id": self.next_user, "first_name": name, "password": password, "favorites": [],
                "playlists": {}, "subscription": None}
        self.next_user += 1
        self.users[email] = user
        return {"data": {"user_id": user["id"], "security_token": "%s-%d" % (email, user["id"])}}

    def login(self, f):
        user = self.auth(f)
        return {"user_id": str(user["id"]), "is_subscription": "1" if user["subscription"] else "0"}

    def forgot_password(self, f):
        email = need(f, "email")
        if email not in self.users:
            raise Failure(135, "no account with this e-mail")
        self.resets[email] = {"time": time.time(), "subject": f.get("subject"), "content": f.get("content")}
        print("reset e-mail to %s: %s" % (email, f.get("content")), flush=True)
        return {}

    def reset_password(self, f):
        email, password = need(f, "email"), need(f, "password")
        if self.resets.pop(email, None) is None or email not in self.users:
            raise Failure(140, "no password reset request for this e-mail")
        self.users[email]["password"] = password
        return {}

    def update_user(self, f):
        user = self.auth(f)
        user["password"] = need(f, "new_password")
        return {"data": {"user_id": user["id"]}}

    def subscription(self, f):
        user = self.auth(f)
        user["subscription"] = {"sku": f.get("sku"), "purchase_token": need(f, "purchase_token")}
        return {}

    def favorites(self, f):
        return {"data": {"sounds_array": self.auth(f)["favorites"]}}

    def update_favorites(self, f):
        user = self.auth(f)
        user["favorites"] = ids(f)
        return {"data": {"sounds_array": user["favorites"]}}

    def create_playlist(self, f):
        user = self.auth(f)
        playlist = {"playlist_id": self.next_playlist, "playlist_name": need(f, "playlist_name"), "sounds_array": []}
        self.next_playlist += 1
        user["playlists"][playlist["playlist_id"]] = playlist
        return {"data": playlist}

    def playlists(self, f):
        return {"data": list(self.auth(f)["playlists"].values())}

    def update_playlist(self, f):
        playlist = self.playlist(f)
        playlist["playlist_name"] = f.get("playlist_name") or playlist["playlist_name"]
        playlist["sounds_array"] = ids(f)
        return {"data": playlist}

    def delete_playlist(self, f):
        playlist = self.playlist(f)
        del self.auth(f)["playlists"][playlist["playlist_id"]]
        return {}

    def playlist(self, f):
        user = self.auth(f)
        try:
            return user["playlists"][int(need(f, "playlist_id"))]
        except (KeyError, ValueError):
            raise Failure(139, "no such playlist")


def need(f, key):
    value = f.get(key)
    if not value:
        raise Failure(138, "missing field: " + key)
    return value


def ids(f):
    try:
        value = json.loads(need(f, "sounds_array"))
        if isinstance(value, list) and all(isinstance(i, int) for i in value):
            return value
    except ValueError:
        pass
    raise Failure(138, "sounds_array must be a JSON array of sound ids")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body, content_type="application/json", headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def reply_json(self, status, obj):
        self.reply(status, json.dumps(obj).encode())


class WsHandler(Handler):
    accounts = Accounts()
    CALLS = {"register", "login", "forgot_password", "reset_password", "update_user", "subscription",
             "favorites", "update_favorites", "create_playlist", "playlists", "update_playlist", "delete_playlist"}

    def do_GET(self):
        if urlsplit(self.path).path.strip("/") != "force_update":
            return self.reply_json(404, {"msg": "not found"})
        android = {}
        for key, env in (("force", "FORCE_VERSION"), ("info", "INFO_VERSION")):
            version = int(os.environ.get(env, "0") or 0)
            if version:
                android[key] = {"versionCode": version}
        self.reply_json(200, {"android": android})

    def do_POST(self):
        call = urlsplit(self.path).path.strip("/")
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        if call not in self.CALLS:
            return self.reply_json(404, {"msg": "not found"})
        try:
            with self.accounts.lock:
                self.reply_json(200, getattr(self.accounts, call)(form))
        except Failure as failure:
            self.reply_json(200, {"code": str(failure.code), "msg": failure.msg})


class CdnHandler(Handler):
    def do_GET(self):
        url = urlsplit(self.path)
        host = self.headers.get("Host") or url.netloc
        if url.path.startswith(PROXY_PREFIX):
            name = url.path[len(PROXY_PREFIX):]
            return self.reply(302, b"", "text/plain", [("Location", "http://%s%s%s" % (host, MEDIA_PREFIX, name))])
        name = url.path[len(MEDIA_PREFIX):] if url.path.startswith(MEDIA_PREFIX) else ""
        path = os.path.join(SOUNDS, os.path.basename(name))
        if not name or not os.path.isfile(path):
            return self.reply(404, b"not found", "text/plain")
        with open(path, "rb") as sound:
            self.reply(200, sound.read(), "audio/wav")

    do_HEAD = do_GET


def main():
    role = sys.argv[1] if len(sys.argv) > 1 else "ws"
    handler, port = {"ws": (WsHandler, 8089), "cdn": (CdnHandler, 8090)}[role]
    port = int(sys.argv[2]) if len(sys.argv) > 2 else port
    server = ThreadingHTTPServer(("127.0.0.1", port), handler)
    print("%s listening on 127.0.0.1:%d" % (role, port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
