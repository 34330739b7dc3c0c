#!/usr/bin/env bash
# Compiles res/ (the app's and the stand-ins') with aapt into $1/kuquo.ap_.
# Every resource that res/ defines is pinned to R.java's number by a public line made here;
# a resource that R.java lacks fails the build.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
res=$out/res-merged
rm -rf "$res" && mkdir -p "$res"
for dir in "$base/src/main/res" "$base/stubs/res"; do
  [ -d "$dir" ] && cp -r "$dir/." "$res/"
done
mkdir -p "$res/values"

# Resources that res/ defines, one "type name" a line.
{
  for f in "$res"/*/*; do
    type=$(basename "$(dirname "$f")"); type=${type%%-*}
    [ "$type" = values ] && continue
    name=$(basename "$f"); echo "$type ${name%%.*}"
  done
  { grep -rhoE '<(string|color|dimen|style|attr|drawable|integer|bool)( [^>]*)? name="[^"]+"' "$res"/values* ||:; } |
    sed -E 's/<([a-z]+).* name="([^"]+)"/\1 \2/'
  { grep -rhoE '<item type="id" name="[^"]+"' "$res"/values* ||:; } | sed -E 's/.*name="([^"]+)"/id \1/'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" ||:; } | sed 's#@+id/#id #'
} | sort -u > "$out/res-defined.txt"

# R.java's numbers, "type name number" a line.
awk '/public static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+ = [0-9]+;/ { sub(";", "", $7); print type, $5, $7 }' \
  "$base/src/main/java/com/android/kuquo/R.java" > "$out/r-ids.txt"

awk 'NR == FNR { id[$1 " " $2] = $3; next }
     { key = $1 " " $2; gsub(/\./, "_", key)
       if (!(key in id)) { print "resource not in R.java: " $1 "/" $2 > "/dev/stderr"; bad = 1; next }
       if ($1 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $2
       printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, id[key] }
     END { exit bad }' "$out/r-ids.txt" "$out/res-defined.txt" > "$out/public-lines.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$out/public-lines.txt"; echo '</resources>'; } \
  > "$res/values/public.xml"

aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/kuquo.ap_"
