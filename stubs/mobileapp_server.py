"""Replacement, on 127.0.0.1, of the MobileApp web service: python3 stubs/mobileapp_server.py PORT DATAFILE.
DATAFILE is a JSON array of distributors. GetDistributorList answers it; CheckVersion answers the
Version of the entry whose Client_ID (any case) is the form's, or 404."""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        with open(sys.argv[2]) as f:
            distributors = json.load(f)
        answer = None
        if self.path.endswith("/GetDistributorList"):
            answer = distributors
        elif self.path.endswith("/CheckVersion"):
            client = form.get("Client_ID", [""])[0].lower()
            answer = next(({"Version": d["Version"]} for d in distributors if d["Client_ID"].lower() == client), None)
        body = b"" if answer is None else json.dumps(answer).encode()
        self.send_response(404 if answer is None else 200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
