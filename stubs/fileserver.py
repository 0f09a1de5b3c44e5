#!/usr/bin/python3
"""Stand-in for the app's file server, which can't be had here: serves one folder over FTP on
port 21 (user "download", the password DirDownloader logs in with) and over HTTP on port 8088.
The serving is pyftpdlib's (Debian python3-pyftpdlib) and http.server's; this only starts them.

Usage: fileserver.py <folder>     (stubs/hosts points files.example at this machine)
"""
import functools
import sys
import threading
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

from pyftpdlib.authorizers import DummyAuthorizer
from pyftpdlib.handlers import FTPHandler
from pyftpdlib.servers import FTPServer

folder = sys.argv[1]
authorizer = DummyAuthorizer()
authorizer.add_user("download", "<FTP_PASSWORD>", folder, perm="elr")
FTPHandler.authorizer = authorizer
ftp = FTPServer(("127.0.0.1", 21), FTPHandler)
http = ThreadingHTTPServer(("127.0.0.1", 8088), functools.partial(SimpleHTTPRequestHandler, directory=folder))
threading.Thread(target=http.serve_forever, daemon=True).start()
ftp.serve_forever()
