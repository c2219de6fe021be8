#!/bin/sh
# Run by app/pom.xml in generate-sources. Links the sources that compile -- src/main/java and stubs/java,
# less the files named in build/excluded.txt (paths under src/main/java) -- into app/target/src,
# and makes R (also for the extra packages the code imports) and app.ap_ with aapt.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/app/target
aars=$root/libs/target/aars
rm -rf "$out/src" "$out/generated-sources/r"
mkdir -p "$out/src" "$out/generated-sources/r"
cp -rs "$root/src/main/java/." "$out/src/"
cp -rs "$root/stubs/java/." "$out/src/"
sed 's/#.*//' "$root/build/excluded.txt" | grep . | (cd "$out/src" && xargs -r rm -f)
res=""
for d in appcompat-v7 design recyclerview-v7 cardview-v7 coordinatorlayout transition support-compat; do
  res="$res -S $aars/com.android.support.$d/res"
done
res="$res -S $aars/com.android.support.constraint.constraint-layout/res"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.constraint:android.support.coordinatorlayout:xtom.frame:com.brirobex.filemanager:com.brirobex.map \
  -F "$out/app.ap_"
