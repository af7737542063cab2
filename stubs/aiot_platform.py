#!/usr/bin/env python3
"""Stand-in for the AIOT device-management platform and its Sec service, which can't be had here.

It is not the real platform: it commands no terminal and keeps its records in memory only, seeded
from aiot_platform.json beside it (terminals and events start empty). It serves, on 127.0.0.1 at
the port given as the first argument (default 8848), every path that the SDK calls.
Start it with: python3 stubs/aiot_platform.py 8848
"""
import json
import os
import secrets
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "aiot_platform.json"),
          encoding="utf-8") as seed:
    DB = json.load(seed)
DB.update(terminals=[], events=[])
SECRET = secrets.token_hex(16)
# An event filter's beginTime and endTime bound the event's eventTime; every other field must equal.
RANGES = {"beginTime": lambda t, v: t >= v, "endTime": lambda t, v: t <= v}


def ok(data, code="0", message="success"):
    return {"resultCode": code, "resultMessage": message, "data": data}


def matches(record, filters):
    return all(RANGES[k](record.get("eventTime", ""), v) if k in RANGES else record.get(k) == v
               for k, v in filters.items() if v is not None)


def page(records, number, size):
    start = (max(int(number), 1) - 1) * int(size)
    return ok({"total": len(records), "list": records[start:start + int(size)]})


def paged(name):
    return lambda b: page([r for r in DB[name] if matches(r, b.get("data") or {})],
                          b.get("pageNumber", 1), b.get("pageSize", 10))


def add_terminal(terminal):
    if not terminal.get("resourceName"):
        return ok(None, "1", "resourceName is required")
    terminal["resourceId"] = max([t["resourceId"] for t in DB["terminals"]], default=0) + 1
    DB["terminals"].append(terminal)
    return ok(terminal)


def update_position(position):
    found = [t for t in DB["terminals"] if t["resourceId"] == position.get("resourceId")]
    if not found:
        return ok(None, "1", "unknown resourceId: %s" % position.get("resourceId"))
    where = {"longitude": position.get("longitude"), "latitude": position.get("latitude")}
    found[0].update(where)
    event = dict(resourceId=found[0]["resourceId"], eventType="POSITION",
                 eventTime=time.strftime("%Y-%m-%d %H:%M:%S"), **where)
    DB["events"].append(event)
    return ok(event)


POSTS = {
    "/dmp/terminal/findTerminalProductList": paged("products"),
    "/dmp/terminal/findTerminal": paged("terminals"),
    "/dmp/terminalEvent/findTerminalEventParseForPage": paged("events"),
    "/dmp/terminal/addTerminal": add_terminal,
    "/dmp/terminal/updateTerminalPosition": update_position,
    "/dmp/terminal/findResourceSecret": lambda b: ok({"secret": SECRET}),
    "/dmp/terminalMessageSpec/findTerminalMessageSpecType": lambda b: ok(DB["messageSpecs"]),
    "/dmp/terminalMessageSpec/findTerminalMessageEventType": lambda b: ok(
        [e for e in DB["eventTypes"] if any(b.get(k) is not None and e[k] == b.get(k)
                                            for k in ("messageSpecId", "messageType"))]),
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, result):
        status = 200 if result else 404
        out = json.dumps(result or ok(None, "404", "no such path: " + self.path),
                         ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        url = urlsplit(self.path)
        query = dict(parse_qsl(url.query))
        if url.path == "/characteristicSpecValue/findSpecValueByCharSpecId":
            return self.reply(ok([v for v in DB["charSpecValues"]
                                  if str(v["charSpecId"]) == query.get("charSpecId")]))
        if url.path == "/iotsec/user/listPage":
            number, size = query.pop("page", 1), query.pop("size", 10)
            return self.reply(page([u for u in DB["users"]
                                    if all(str(u.get(k)) == v for k, v in query.items())],
                                   number, size))
        self.reply(None)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        route = POSTS.get(urlsplit(self.path).path)
        self.reply(route(json.loads(body or "{}")) if route else None)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8848
    print("AIOT platform stand-in on http://127.0.0.1:%d" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
