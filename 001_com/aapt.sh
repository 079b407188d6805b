#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, test AARs into target/test-classes), then one aapt
# call writes every R and the resource package (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t="${1:-target}"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack() { # folder of AARs, class folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -e "$j" ] || { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }; done
    fi
  done
}
unpack "$t/aar" "$t/classes"
unpack "$t/test-aar" "$t/test-classes"
# R for each package whose code imports one; the three hand-written R classes of the first commit
# (launchersupport, hs.airlog, smartpage.dataframework) are kept, their numbers pinned in public.xml.
pkgs=com.cysanix.card:com.cysanix.cardviewer:com.cysanix.cfw:com.lanritro.smartpage.viewer:com.skt.prod.voice.ui
res=(-S src/main/res)
for m in "$t"/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
# BuildConfig, as Android's build makes it (release build).
mkdir -p "$t/generated-sources/r/com/cysanix/launcher"
cat > "$t/generated-sources/r/com/cysanix/launcher/BuildConfig.java" <<'JAVA'
package com.cysanix.launcher;

/** Written by aapt.sh, as the Android build writes it. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cysanix.launcher";
  public static final String BUILD_TYPE = "release";
}
JAVA
