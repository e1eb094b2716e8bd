#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
that answers from data files the user gives it, in DATA_DIR:
  GET .../programs/<id>     -> programs/<id>.json
  GET .../assistant/inbox   -> inbox/<session>.json, for the session in the Authorization header
                               (ExampleAuth sessionId="<session>"); 401 for an unknown session
  GET .../assets/<file>     -> assets/<file>
Anything else, or a missing file, gets 404. Usage: backend.py DATA_DIR [PORT]"""
import os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = sys.argv[1]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = self.path.split('?')[0]
        session = re.search(r'sessionId="([\w-]*)"', self.headers.get('Authorization', ''))
        name, missing = None, 404
        if re.search(r'/assistant/inbox$', path):
            name, missing = 'inbox/%s.json' % (session.group(1) if session else ''), 401
        elif re.search(r'/(programs|assets)/[\w.-]+$', path):
            name = '/'.join(path.split('/')[-2:])
            name += '.json' if name.startswith('programs/') else ''
        file = os.path.join(DATA, name) if name else None
        if not file or not os.path.isfile(file):
            self.send_response(missing)
            self.send_header('Content-Length', '0')
            self.end_headers()
            return
        body = open(file, 'rb').read()
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 8090), Handler).serve_forever()
