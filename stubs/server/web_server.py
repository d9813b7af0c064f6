#!/usr/bin/env python3
# Stand-in for the app's web/upload server and its update (OTA) server, which can't be had here.
# Paths: the client appends the storage paths to the web_server_url setting; update_server_url holds the
# whole version-check URL (path and query with {deviceName} {packageName} {versionCode}, filled in by the app):
#   GET  api/v1/storage/url?type=MIME        -> {"download_url": .../files/<id>.<ext>, "upload_url": .../upload/<token>}
#   GET  api/v1/storage/short_url?type=MIME  -> the same with a short download_url .../s/<code>
#   PUT  upload/<token>                      stores the body (once per token); then GET/HEAD of the download_url
#                                            serves it with its content type (single byte ranges too)
#   GET  api/v1/app/updatable/version?device_name=&package_name=&version_code=
#        -> {"result_code": 2001, "data": {version_code, version_name, download_url (URL-encoded)}} when the held
#           version is newer, else {"result_code": 2002}; the APK is served at apk/<file name>
# Usage: python3 web_server.py PORT [DATA_DIR] [--apk FILE --version-code N --version-name X [--package-name P]]
# Binds 127.0.0.1; PORT 0 takes a free port. Prints "listening on PORT" when ready. Uploads and their
# content types are kept in DATA_DIR (index.json), so they outlive a restart.
import argparse, json, mimetypes, os, re, secrets, sys, tempfile, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

MAX_UPLOAD = 200 * 1024 * 1024
TOKEN_TTL = 3600
APK_TYPE = "application/vnd.android.package-archive"


class Store:
    def __init__(self, root):
        self.root, self.lock, self.pending = root, threading.Lock(), {}
        os.makedirs(root, exist_ok=True)
        self.index_path = os.path.join(root, "index.json")
        self.index = json.load(open(self.index_path)) if os.path.exists(self.index_path) else {}

    def new_slot(self, mime, short):
        with self.lock:
            self.pending = {t: s for t, s in self.pending.items() if time.time() - s[2] < TOKEN_TTL}
            while True:
                key = ("s/" + "".join(secrets.choice("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789")
                                      for _ in range(6))) if short \
                    else "files/" + uuid.uuid4().hex + (mimetypes.guess_extension(mime) or "")
                if key not in self.index and key not in (v[0] for v in self.pending.values()):
                    break
            token = secrets.token_urlsafe(24)
            self.pending[token] = (key, mime, time.time())
            return key, token

    def take_slot(self, token):
        with self.lock:
            slot = self.pending.pop(token, None)
            return slot if slot and time.time() - slot[2] < TOKEN_TTL else None

    def put(self, key, mime, data):
        path = self.file_of(key)
        with open(path + ".part", "wb") as f:
            f.write(data)
        os.replace(path + ".part", path)
        with self.lock:
            self.index[key] = mime
            with open(self.index_path + ".part", "w") as f:
                json.dump(self.index, f)
            os.replace(self.index_path + ".part", self.index_path)

    def get(self, key):
        with self.lock:
            mime = self.index.get(key)
        return (self.file_of(key), mime) if mime else None

    def file_of(self, key):
        return os.path.join(self.root, key.replace("/", "_"))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def base(self):
        return "http://%s/" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def reply(self, code, body=b"", ctype="application/json", extra=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        path, q = url.path.lstrip("/"), {k: v[0] for k, v in parse_qs(url.query).items()}
        if path in ("api/v1/storage/url", "api/v1/storage/short_url"):
            mime = q.get("type", "")
            if not re.fullmatch(r"[\w.+-]+/[\w.+-]+", mime):
                return self.reply(400, {"error": "type must be a MIME type"})
            key, token = self.server.store.new_slot(mime.lower(), path.endswith("short_url"))
            return self.reply(200, {"download_url": self.base() + key, "upload_url": self.base() + "upload/" + token})
        if path == "api/v1/app/updatable/version":
            return self.update_check(q)
        apk = self.server.apk
        if apk and path == "apk/" + os.path.basename(apk["file"]):
            return self.send_file(apk["file"], APK_TYPE)
        found = self.server.store.get(path)
        if not found:
            return self.reply(404, {"error": "not found"})
        ctype = found[1] + ("; charset=utf-8" if found[1].startswith("text/") and "charset" not in found[1] else "")
        self.send_file(found[0], ctype)

    do_HEAD = do_GET

    def update_check(self, q):
        try:
            current = int(q.get("version_code", ""))
        except ValueError:
            return self.reply(400, {"result_code": 4000, "message": "version_code must be a number"})
        apk = self.server.apk
        if not apk or (apk["package"] and q.get("package_name") != apk["package"]) or apk["code"] <= current:
            return self.reply(200, {"result_code": 2002})
        link = self.base() + "apk/" + quote(os.path.basename(apk["file"]))
        return self.reply(200, {"result_code": 2001, "data": {
            "version_code": apk["code"], "version_name": apk["name"], "download_url": quote(link, safe="")}})

    def send_file(self, path, ctype):
        size = os.path.getsize(path)
        start, end, code = 0, size - 1, 200
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "").strip())
        if m and (m.group(1) or m.group(2)):
            if m.group(1):
                start, end = int(m.group(1)), min(int(m.group(2) or size - 1), size - 1)
            else:
                start = max(size - int(m.group(2)), 0)
            if start > end:
                return self.reply(416, extra={"Content-Range": "bytes */%d" % size})
            code = 206
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(end - start + 1))
        self.send_header("Accept-Ranges", "bytes")
        if code == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.end_headers()
        if self.command == "HEAD":
            return
        with open(path, "rb") as f:
            f.seek(start)
            left = end - start + 1
            while left > 0:
                chunk = f.read(min(left, 65536))
                if not chunk:
                    break
                self.wfile.write(chunk)
                left -= len(chunk)

    def do_PUT(self):
        path = urlsplit(self.path).path.lstrip("/")
        length = self.headers.get("Content-Length")
        if not path.startswith("upload/"):
            return self.reply(404, {"error": "not found"})
        if length is None or not length.isdigit():
            return self.reply(411, {"error": "Content-Length required"})
        if int(length) > MAX_UPLOAD:
            return self.reply(413, {"error": "too large"})
        data = self.rfile.read(int(length))
        slot = self.server.store.take_slot(path[len("upload/"):])
        if not slot:
            return self.reply(403, {"error": "unknown or expired upload url"})
        ctype = (self.headers.get("Content-Type") or slot[1]).strip()
        self.server.store.put(slot[0], ctype, data)
        self.reply(200, {"download_url": self.base() + slot[0], "size": len(data)})

    def log_message(self, fmt, *args):
        sys.stderr.write("web_server: " + fmt % args + "\n")


def main():
    p = argparse.ArgumentParser(description="Web/upload and update server stand-in")
    p.add_argument("port", type=int)
    p.add_argument("data_dir", nargs="?")
    p.add_argument("--apk")
    p.add_argument("--version-code", type=int)
    p.add_argument("--version-name", default="")
    p.add_argument("--package-name", default="")
    a = p.parse_args()
    if a.apk and (a.version_code is None or not os.path.isfile(a.apk)):
        p.error("--apk needs an existing file and --version-code")
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    server.daemon_threads = True
    server.store = Store(a.data_dir or tempfile.mkdtemp(prefix="web_server_"))
    server.apk = a.apk and {"file": a.apk, "code": a.version_code, "name": a.version_name or str(a.version_code),
                            "package": a.package_name}
    print("listening on %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
