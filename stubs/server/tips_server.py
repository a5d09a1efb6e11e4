#!/usr/bin/env python3
"""Stand-in for the app's tips and weather server, which can't be had here.

A small working replacement on this machine, standard library only. It answers the three calls
the app makes, in the server's form {"state": {"code": 0, "msg": ...}, "data": ...}:
  ?act=index,home&latlon=LAT,LON  weather of the place in data.json nearest to LAT,LON
                                  (a failed state when latlon is missing or not two numbers)
  ?act=article,list               the tips: id, title, picture
  ?act=article,info&aid=N         one tip with its HTML body (a failed state for an unknown id)
and serves the placeholder pictures in pics/ under /plan/pics/.
Usage: python3 tips_server.py [PORT]   (default 8765, on 127.0.0.1)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as data_file:
    DATA = json.load(data_file)


def ok(data):
    return {"state": {"code": 0, "msg": "ok"}, "data": data}


def failed(msg):
    return {"state": {"code": 1, "msg": msg}, "data": None}


def home(latlon, pics):
    try:
        lat, lon = (float(part) for part in latlon.split(","))
    except ValueError:
        return failed("latlon is needed as LAT,LON")
    place = min(DATA["places"], key=lambda p: (p["lat"] - lat) ** 2 + (p["lon"] - lon) ** 2)
    weather = place["weather"]
    return ok({"weather": {"temperature": weather["temperature"], "weather": weather["weather"],
                           "icon": pics + weather["icon"]}})


def tip_info(aid, pics):
    for tip in DATA["tips"]:
        if str(tip["id"]) == aid:
            return ok({"id": tip["id"], "title": tip["title"], "pic": pics + tip["pic"], "content": tip["content"]})
    return failed("no tip " + aid)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/plan/pics/"):
            path = os.path.join(HERE, "pics", os.path.basename(url.path))
            if os.path.isfile(path):
                with open(path, "rb") as picture:
                    return self.answer(200, "image/png", picture.read())
            return self.answer(404, "text/plain", b"not found")
        query = parse_qs(url.query)
        act = query.get("act", [""])[0]
        pics = "http://%s/plan/pics/" % self.headers.get("Host", "127.0.0.1")
        if act == "index,home":
            body = home(query.get("latlon", [""])[0], pics)
        elif act == "article,list":
            body = ok([{"id": t["id"], "title": t["title"], "pic": pics + t["pic"]} for t in DATA["tips"]])
        elif act == "article,info":
            body = tip_info(query.get("aid", [""])[0], pics)
        else:
            body = failed("unknown act")
        self.answer(200, "application/json; charset=utf-8", json.dumps(body, ensure_ascii=False).encode("utf-8"))

    def answer(self, code, content_type, payload):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
