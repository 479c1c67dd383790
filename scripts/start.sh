#!/usr/bin/env bash
# Starts the app as its users would, on its host here: MariaDB and the stand-in server come up, then Robolectric
# launches an activity (default MainActivity), prints what the screen shows and writes target/screen.png.
# Usage: bash scripts/start.sh [Activity] [extras, e.g. "userInfo=alice,1"]
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dactivity="${1:-MainActivity}" -Dextras="${2:-}" -Dscreenshot="$PWD/target/screen.png"
