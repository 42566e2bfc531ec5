#!/usr/bin/env bash
# Starts the backend stub (server.js) unless something already answers; waits until it is up.
set -u
cd "$(dirname "${BASH_SOURCE[0]}")" || exit 1
PORT="${BACKEND_PORT:-8765}"
URL="http://127.0.0.1:${PORT}/other.html"

# Any HTTP answer counts (a broken other.json gives 500 but the port is taken).
up() { [ "$(curl -s -o /dev/null -w '%{http_code}' --max-time 2 "$URL")" != "000" ]; }

if up; then
  echo "backend stub already answering at $URL"
  exit 0
fi

nohup node server.js >> server.log 2>&1 &
echo "started backend stub (pid $!), log: $(pwd)/server.log"

for _ in $(seq 1 40); do
  if up; then
    echo "backend stub answering at $URL"
    exit 0
  fi
  sleep 0.5
done
echo "backend stub did not answer at $URL within 20 s; see $(pwd)/server.log" >&2
exit 1
