#!/usr/bin/env bash
# Installs the Debian packages the build needs when missing, then builds and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
if [ -n "$need" ]; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends $need
fi
if [ "${1:-}" = "start" ]; then
  # boots the app under Robolectric and prints its screen (stubs/robolectric/.../Phone.java)
  exec mvn -B -q test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false -Dscreen="${2:-}"
fi
exec mvn -B test
