#!/usr/bin/env bash
# Makes R and the resource APK with Debian's aapt, and puts the AARs' classes on the class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p "$gen" target/classes target/test-classes
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F target/resources.ap_ \
    --extra-packages com.ixnelor.android.activity:com.ixnelor.android.tree:com.ixnelor.android.pay:com.ixnelor.android.units.file:com.ixnelor.android.units.tools:com.ixnelor.android.image:com.ixnelor.android.biaoqian:com.bytedance.sdk.openadsdk:androidx.loader
unpack() { # aar, class folder
    local tmp; tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$1" classes.jar)
    (cd "$2" && jar xf "$tmp/classes.jar")
    rm -rf "$tmp"
}
for aar in target/aar/*.aar; do unpack "$PWD/$aar" target/classes; done
for aar in target/aar/test/*.aar; do unpack "$PWD/$aar" target/test-classes; done
