#!/usr/bin/env python3
"""Stand-in for the app's update server, which can't be had here.

For each product (ds, qs, pricelist) it serves the update descriptor at /<product>.xml and the
content package that the descriptor names at /<product>.zip. The packages are built at start from
stubs/content/<product>/: each <name>.sql there is run into <name>.db3 with sqlite3, the other
files go in as they are. The app unpacks a package into hp/<product>/.

    python3 stubs/update_server.py [port]      (port 8080 unless another is given)
"""
import http.server
import io
import math
import os
import sqlite3
import sys
import tempfile
import zipfile

CONTENT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "content")
PRODUCTS = ("ds", "qs", "pricelist")


def build_package(folder):
    """Returns (version, archive bytes): the version is the newest modification time of the files."""
    version = 0
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
        for root, _, files in os.walk(folder):
            for name in sorted(files):
                path = os.path.join(root, name)
                entry = os.path.relpath(path, folder)
                version = max(version, int(os.path.getmtime(path)))
                if not name.endswith(".sql"):
                    archive.write(path, entry)
                    continue
                with tempfile.TemporaryDirectory() as tmp:
                    db = os.path.join(tmp, "content.db3")
                    with open(path, encoding="utf-8") as sql, sqlite3.connect(db) as connection:
                        connection.executescript(sql.read())
                    connection.close()
                    archive.write(db, entry[:-len(".sql")] + ".db3")
    return version, buffer.getvalue()


def descriptor(version, size, url):
    return ('<?xml version="1.0" encoding="utf-8"?>\n<update>\n'
            f"    <key>version</key><string>{version}</string>\n"
            f"    <key>filesize</key><string>{size}</string>\n"
            f"    <key>fileurl</key><string>{url}</string>\n"
            "</update>\n").encode("utf-8")


class Handler(http.server.BaseHTTPRequestHandler):
    packages = {}

    def do_GET(self):
        name, _, ext = self.path.lstrip("/").partition(".")
        if name not in self.packages or ext not in ("xml", "zip"):
            self.send_error(404)
            return
        version, archive = self.packages[name]
        if ext == "zip":
            body, kind = archive, "application/zip"
        else:
            host = self.headers.get("Host") or "%s:%d" % self.server.server_address
            size = "%dMB" % max(1, math.ceil(len(archive) / (1024 * 1024)))
            body, kind = descriptor(version, size, f"http://{host}/{name}.zip".lower()), "text/xml"
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    Handler.packages = {name: build_package(os.path.join(CONTENT, name)) for name in PRODUCTS}
    for name, (version, archive) in Handler.packages.items():
        print(f"{name}: version {version}, {len(archive)} bytes")
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"serving on http://localhost:{port}/")
    server.serve_forever()


if __name__ == "__main__":
    main()
