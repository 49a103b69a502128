#!/usr/bin/env bash
# Installs Debian's aapt and framework resources when they are missing, then runs Maven with the
# given arguments (for example: test).
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
exec mvn -B -ntp "$@"
