#!/usr/bin/env bash
# Installs what the build needs (aapt, Android's framework resources, unzip) and starts the servers that the
# app talks to: the Parse Server (parse/start.sh) and the app's backend replacement (stubs/backend/start.sh).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
bash parse/start.sh
bash stubs/backend/start.sh
