#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and android-framework-res), builds the app and runs all its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q
    apt-get install -y -q aapt android-framework-res unzip
fi
mvn -B test "$@"
