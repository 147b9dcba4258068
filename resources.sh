#!/bin/bash
# Compiles src/main/res with Debian's aapt into target/english.ap_ (read by Robolectric), unpacks the
# AndroidX and Material AARs (classes into the compile output, res/ into aapt's inputs) and writes an
# R class for each library package. The app's own R stays src/main/java/com/drabetia/english/R.java:
# target/public-res/values/public.xml pins every resource that res/ defines to R.java's id.
# Run by Maven in generate-sources, after dependency:copy-dependencies has filled target/aar*.
set -e
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/r-pass1 $T/r-gen $T/public-res $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/r-pass1 $T/r-gen $T/public-res/values $T/classes $T/test-classes
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar-unpacked/$name
    [ -d "$d" ] && continue
    unzip -q -o "$aar" -d "$d"
    out=$T/classes
    [ "$(dirname "$aar")" = "$T/aar-test" ] && out=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' > /dev/null 2>&1
    [ "$out" = "$T/test-classes" ] && continue
    if [ -d "$d/res" ]; then
        # aapt 1 does not read <id name="x"/>
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
    --output-text-symbols $T/r-pass1 -J $T/r-pass1
python3 - <<'PY'
import re, glob
defined = set()
for l in open('target/r-pass1/R.txt'):
    p = l.split()
    if p[0] == 'int':
        defined.add((p[1], p[2]))
real = {}
for f in glob.glob('src/main/res/values*/*.xml'):
    for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
        real[n.replace('.', '_')] = n
out, cur = [], None
for l in open('src/main/java/com/drabetia/english/R.java'):
    m = re.match(r'\s*public static final class (\w+)', l)
    if m:
        cur = m.group(1)
    m = re.match(r'\s*public static final int (\w+) = (\d+);', l)
    if m and (cur, m.group(1)) in defined:
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (cur, real.get(m.group(1), m.group(1)), int(m.group(2))))
        if cur == 'id':
            out.append('    <item type="id" name="%s"/>' % m.group(1))
open('target/public-res/values/public.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(out) + '\n</resources>\n')
PY
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/public-res "${res[@]}" "${assets[@]}" \
    -I $FW -F $T/english.ap_ -J $T/r-gen
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    dir=$T/generated-sources/r/${pkg//.//}
    mkdir -p "$dir"
    sed "s/^package .*;/package $pkg;/" $T/r-gen/R.java > "$dir/R.java"
done
