#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and
# links every resource with Debian's aapt, writing R for the app and each library package.
# Also makes the content stand-in server's key store (see stubs/) when it is missing.
set -e
aars=$1; rdir=$2; classes=$3
work=$(dirname "$aars")/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work" "$rdir" "$classes"
res=""; pkgs=""
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
  case "$name" in com.android.support.*) continue ;; esac
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    pkgs="${pkgs:+$pkgs:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I "$framework" -J "$rdir" --extra-packages "$pkgs" \
  -F "$(dirname "$aars")/resources.ap_"
store=$(dirname "$aars")/content-server.p12
if [ ! -f "$store" ]; then
  keytool -genkeypair -alias content -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.portal.example -ext SAN=dns:www.portal.example -storetype PKCS12 \
    -keystore "$store" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
