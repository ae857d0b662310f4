#!/usr/bin/env bash
# Start command: builds the app and launches DashboardActivity in Robolectric (the app's host here),
# with the media files of FOLDER placed on the device's external storage (sub-folders kept, e.g.
# Camera/, Music/, WhatsApp/Media/.Statuses/). Writes a PNG of the screen and prints the texts shown.
#
#   bash start.sh FOLDER [TAB] [SCREEN.png]
#     TAB     optional tab to open before the screenshot: Gallery, Videos, Folders, Music or Status
#     SCREEN  where the PNG goes (default target/screen.png)
set -eu
if [ $# -lt 1 ] || [ ! -d "$1" ]; then
    echo "usage: bash start.sh MEDIA_FOLDER [TAB] [SCREEN.png]" >&2
    exit 2
fi
media=$(cd "$1" && pwd)
tab=${2:-}
cd "$(dirname "$0")"
screen=${3:-target/screen.png}
case "$screen" in /*) ;; *) screen="$PWD/$screen" ;; esac
# The Pixabay stand-in (stubs/) runs on a free loopback port; the settings pixabay.baseUrl and pixabay.key point the app at it.
port=${PIXABAY_PORT:-$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}
bash build/test.sh -q -Dtest=AppStart -Dpixabay.port="$port" -Dpixabay.baseUrl="http://127.0.0.1:$port/" \
    -Dpixabay.key="${PIXABAY_KEY:-stand-in}" -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dsurefire.useFile=false -Dmedia.dir="$media" -Dtab="$tab" -Dscreen="$screen"
