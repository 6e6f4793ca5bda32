#!/usr/bin/env python3
"""Stand-in for the CRM server, which can't be had here: serves the app's calls on localhost.
Accounts and the starting cards come from crm.json; uploaded photos and the vCards go to storage/.
Start: python3 stubs/crm_server.py [port]  (port 8000 unless given)"""
import json, mimetypes, os, re, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
STORAGE = os.path.join(HERE, 'storage')
DATA = json.load(open(os.path.join(HERE, 'crm.json')))
TOKENS = set()
VCARD = [('FN', 'title'), ('ORG', 'title_company'), ('TITLE', 'job_title'), ('EMAIL', 'email'),
         ('TEL;TYPE=WORK', 'phone'), ('TEL;TYPE=CELL', 'mobile_phone'), ('URL', 'website'),
         ('ADR', 'address'), ('NOTE', 'note')]


def write_vcard(card):
    lines = ['%s:%s' % (tag, card[key]) for tag, key in VCARD if card.get(key)]
    with open(os.path.join(STORAGE, card['path_vcf']), 'w') as f:
        f.write('\r\n'.join(['BEGIN:VCARD', 'VERSION:3.0'] + lines + ['END:VCARD', '']))


def add_card(name, image):
    card_id = max([c['id'] for c in DATA['cards']] + [0]) + 1
    card = {'id': card_id, 'company_id': 0, 'title': name or 'Card %d' % card_id,
            'path_card': 'card%d%s' % (card_id, os.path.splitext(name or '')[1] or '.jpg'),
            'path_vcf': 'card%d.vcf' % card_id}
    with open(os.path.join(STORAGE, card['path_card']), 'wb') as f:
        f.write(image)
    write_vcard(card)
    DATA['cards'].append(card)
    return card


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind='application/json'):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def signed_in(self):
        return self.headers.get('Authorization', '').removeprefix('Bearer ') in TOKENS

    def do_GET(self):
        if self.path == '/api/businesscard/list':
            return self.answer(*((200, DATA['cards']) if self.signed_in() else (401, {})))
        path = os.path.join(STORAGE, os.path.basename(self.path))
        if self.path.startswith('/storage/') and os.path.isfile(path):
            with open(path, 'rb') as f:
                return self.answer(200, f.read(), mimetypes.guess_type(path)[0] or 'text/x-vcard')
        self.answer(404, {})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if self.path == '/api/v1/businesscard/postImage':
            if not self.signed_in():
                return self.answer(401, {})
            boundary = b'--' + self.headers.get_param('boundary').encode()
            for part in body.split(boundary)[1:-1]:
                head, _, data = part.partition(b'\r\n\r\n')
                if re.search(rb'\bname="file"', head):
                    name = re.search(rb'filename="([^"]*)"', head)
                    return self.answer(200, add_card(name and name.group(1).decode(), data[:-2]))
            return self.answer(400, {})
        form = {k: v[0] for k, v in parse_qs(body.decode('latin-1')).items()}
        if self.path == '/api/v1/user/login':
            for account in DATA['accounts']:
                if (account['email'], account['password']) == (form.get('email'), form.get('password')):
                    TOKENS.add(token := secrets.token_hex(16))
                    employee = {k: v for k, v in account.items() if k != 'password'}
                    return self.answer(200, {'data': employee, 'token': token})
            return self.answer(401, {})
        if self.path == '/api/v1/user/logout':
            TOKENS.discard(form.get('token'))
            return self.answer(200, {})
        self.answer(401 if self.path.startswith('/api/') else 404, {})


if __name__ == '__main__':
    os.makedirs(STORAGE, exist_ok=True)
    for card in DATA['cards']:
        write_vcard(card)
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    print('CRM stand-in on http://localhost:%d/' % port)
    ThreadingHTTPServer(('localhost', port), Handler).serve_forever()
