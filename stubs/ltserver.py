#!/usr/bin/python3
"""Stand-in for the translation server that LtInstance talks to (the maker's cloud, not to be had).

An HTTP server on 127.0.0.1 with only what LtInstance calls; the work is handed on to Debian's
packages: recognition to pocketsphinx (English), translation to apertium (English <-> Spanish),
speech to espeak-ng, photo text to tesseract (English and Spanish) and its language to langdetect.
Audio both ways is 16 kHz mono 16-bit PCM.
Usage: /usr/bin/python3 stubs/ltserver.py [port]   (default 8765, as in BuildConfig.LT_URL)
"""
import base64
import json
import subprocess
import sys
import tempfile
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

from langdetect import DetectorFactory, detect_langs
from langdetect.lang_detect_exception import LangDetectException

MODES = {("en", "es"): "eng-spa", ("es", "en"): "spa-eng"}
READ = ("en", "es")
DetectorFactory.seed = 0


def failed(reason):
    return {"ed": "-1", "e": reason}


def run(args, data):
    return subprocess.run(args, input=data, capture_output=True, timeout=120).stdout


def asr(q, body):
    lang = q.get("lang", "")
    if not lang.lower().startswith("en"):
        return failed("No recognition for " + lang)
    with tempfile.NamedTemporaryFile(suffix=".wav") as f:
        with wave.open(f.name, "wb") as w:
            w.setnchannels(1)
            w.setsampwidth(2)
            w.setframerate(16000)
            w.writeframes(body)
        text = run(["pocketsphinx_continuous", "-infile", f.name, "-logfn", "/dev/null"], None)
    text = " ".join(text.decode().split())
    return {"ed": "0", "a": text} if text else failed("Nothing was understood")


def tls(q, body):
    txt = body.decode()
    mode = MODES.get((q.get("from", ""), q.get("to", "")))
    if mode is None:
        return failed("No translation from %s to %s" % (q.get("from", ""), q.get("to", "")))
    return {"ed": "0", "f": txt, "a": run(["apertium", "-u", mode], body).decode().strip()}


def tts(q, body):
    voice = q.get("lang", "").split("-")[0].lower()
    speech = run(["espeak-ng", "-v", voice, "--stdout", body.decode()], None)
    if not speech:
        return failed("No voice for " + q.get("lang", ""))
    pcm = run(["sox", "-t", "wav", "-", "-t", "raw", "-r", "16000", "-e", "signed", "-b", "16", "-c", "1", "-"], speech)
    return {"ed": "0", "a": base64.b64encode(pcm).decode()}


def ocr(q, body):
    with tempfile.NamedTemporaryFile(suffix=".jpg") as f:
        f.write(body)
        f.flush()
        text = run(["tesseract", f.name, "stdout", "-l", "eng+spa"], None).decode().strip()
    return {"ed": "0", "txt": text, "lg": language(text)} if text else failed("No text found")


def language(text):
    try:
        found = [l.lang for l in detect_langs(text.lower()) if l.lang in READ]
    except LangDetectException:
        found = []
    return found[0] if found else "und"


ROUTES = {"/asr": asr, "/tls": tls, "/tts": tts, "/ocr": ocr}


class Handler(BaseHTTPRequestHandler):
    def answer(self, result):
        data = json.dumps(result).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer({"ed": "0"})

    def do_POST(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        self.answer(route(q, body))

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
