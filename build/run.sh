#!/usr/bin/env bash
# bash build/run.sh test           builds the app and runs its tests
# bash build/run.sh start [ITEM]   starts the app under Robolectric and draws target/screen.png;
#                                  ITEM, a drawer item's title, is then selected
# Installs aapt and the framework resources it links against when they are missing.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi

case "${1:-test}" in
  test) mvn -B -ntp test ;;
  start) mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ${2:+"-Dopen=$2"} ;;
  *) echo "usage: bash build/run.sh test | start [drawer item]" >&2; exit 2 ;;
esac
