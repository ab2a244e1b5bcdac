#!/usr/bin/env python3
"""Stand-in for the device's local management API (not the device itself).

HTTPS on 127.0.0.1:33443 (sysinfo adapters and settings, webmiddle self-check tool and database
restore) and HTTP on 127.0.0.1:8881 (monitor service factory reset), answering what the agent's
ISysOptionSdk and UpdateController send. It keeps its state in memory, computed from the calls it
gets, and logs each call to run/device_api.log.

Usage: device_api.py USER PASSWORD CERT KEY
"""
import base64
import copy
import ipaddress
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'adapters.json'), encoding='utf-8') as f:
    SEED = json.load(f)

state = {}
lock = threading.Lock()


def reset():
    state['adapters'] = copy.deepcopy(SEED)
    state['self_check_tool'] = None
    state['restore'] = 0


def valid_ipv4(text):
    try:
        ipaddress.IPv4Address(text or '')
        return True
    except ValueError:
        return False


class Handler(BaseHTTPRequestHandler):
    auth = None

    def log_message(self, fmt, *args):
        with open(os.path.join(HERE, 'run', 'device_api.log'), 'a', encoding='utf-8') as log:
            log.write('%s %s\n' % (self.log_date_time_string(), fmt % args))

    def answer(self, body, status=200):
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json;charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        text = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        return json.loads(text) if text.strip() else None

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/webmiddle/api' and parse_qs(url.query).get('module') == ['self_check_tool']:
            return self.answer({'success': True, 'paramsContent': state['self_check_tool']})
        self.answer({'success': False, 'msg': 'not found: GET ' + url.path}, 404)

    def do_POST(self):
        url = urlparse(self.path)
        try:
            body = self.body()
        except ValueError:
            return self.answer({'success': False, 'msg': 'body is not JSON'})
        with lock:
            if self.server.server_port == 8881:
                return self.monitor(url.path)
            if self.headers.get('Authorization') != self.auth:
                return self.answer({'success': False, 'msg': 'unauthorized'}, 401)
            if url.path == '/sysinfo/getadapters':
                adapters = [{'name': a['adapter'], 'mac': a['mac']} for a in state['adapters']]
                return self.answer({'success': True, 'adapters': adapters})
            if url.path == '/sysinfo/getinterfacesetting':
                name = parse_qs(url.query).get('interface', [''])[0]
                return self.interface(name)
            if url.path == '/sysinfo/setip':
                return self.set_ip(body or {})
            if url.path == '/webmiddle/api':
                return self.webmiddle(body or {})
        self.answer({'success': False, 'msg': 'not found: POST ' + url.path}, 404)

    def find(self, name):
        for adapter in state['adapters']:
            if adapter['adapter'] == name:
                return adapter
        return None

    def interface(self, name):
        adapter = self.find(name)
        if adapter is None:
            return self.answer({'success': False, 'msg': 'no adapter ' + name})
        self.answer({'success': True, 'config': adapter})

    def set_ip(self, config):
        adapter = self.find(config.get('adapter'))
        if adapter is None:
            return self.answer({'success': False, 'msg': 'no adapter %s' % config.get('adapter')})
        for key in ('ip', 'netmask'):
            if not valid_ipv4(config.get(key)):
                return self.answer({'success': False, 'msg': 'invalid %s: %s' % (key, config.get(key))})
        for key in ('gateway', 'dns1', 'dns2'):
            if config.get(key) and not valid_ipv4(config[key]):
                return self.answer({'success': False, 'msg': 'invalid %s: %s' % (key, config[key])})
        for key in ('onboot', 'ip', 'netmask', 'gateway', 'dns1', 'dns2'):
            adapter[key] = config.get(key)
        self.answer({'success': True, 'msg': 'ip of %s set to %s' % (adapter['adapter'], adapter['ip'])})

    def webmiddle(self, body):
        module = body.get('module')
        if module == 'self_check_tool':
            if not isinstance(body.get('paramsContent'), list):
                return self.answer({'success': False, 'msg': 'paramsContent is not a list'})
            state['self_check_tool'] = body['paramsContent']
            return self.answer({'success': True, 'msg': '%d process mappings kept' % len(body['paramsContent'])})
        if module == 'mysql_backup':
            kind = (body.get('params') or {}).get('type')
            if kind == 1:
                if state['restore'] == 1:
                    return self.answer({'success': True, 'msg': {'code': 500, 'result': 'a restore is running'}})
                state['restore'] = 1
                return self.answer({'success': True, 'msg': {'code': 200, 'result': {'state': 1}}})
            if kind == 2:
                current = state['restore']
                if current == 1:
                    state['restore'] = 2
                return self.answer({'success': True, 'msg': {'code': 200, 'result': {'state': current}}})
            return self.answer({'success': True, 'msg': {'code': 400, 'result': 'unknown type %s' % kind}})
        self.answer({'success': False, 'msg': 'unknown module %s' % module})

    def monitor(self, path):
        if path != '/v1/monitor/restoreInitializeDatabase':
            return self.answer({'code': 404, 'msg': 'not found: ' + path, 'data': None}, 404)
        if state['restore'] == 1:
            return self.answer({'code': 500, 'msg': 'a database restore is running', 'data': None})
        reset()
        self.answer({'code': 200, 'msg': 'success', 'data': 'factory settings restored'})


def main():
    user, password, cert, key = sys.argv[1:5]
    Handler.auth = 'Basic ' + base64.b64encode(('%s:%s' % (user, password)).encode('utf-8')).decode('ascii')
    reset()
    https = ThreadingHTTPServer(('127.0.0.1', 33443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    http = ThreadingHTTPServer(('127.0.0.1', 8881), Handler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    https.serve_forever()


if __name__ == '__main__':
    main()
