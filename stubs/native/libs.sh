#!/usr/bin/env bash
# Stand-ins for the game's native Panda3D and FMOD libraries: one empty shared
# library, built with gcc, for each name that PandaBootstrap loads, into the
# folder given as $1 (on java.library.path under Robolectric). The engine
# itself is not rebuilt.
set -euo pipefail
mkdir -p "$1"
for name in $(sed -n 's/.*loadLib("\([^"]*\)").*/\1/p' src/main/java/com/zenralix/cupcake/PandaBootstrap.java); do
  gcc -shared -fPIC -x c /dev/null -o "$1/lib$name.so"
done
