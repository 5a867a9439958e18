#!/bin/sh
# Unpacks the support libraries' AARs (classes into target/classes, res for aapt), then has aapt
# write every R.java and the resource APK that Robolectric loads.
set -e
t=target
res=
pkgs=
for aar in $t/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -q "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J $t/generated-sources/r -F $t/resources.ap_
