#!/bin/bash
# Unpacks the AARs that Maven resolved (their classes into the class folders) and makes R.java
# and target/resources.ap_ with Debian's aapt against framework-res.apk.
set -euo pipefail
target=$1 rdir=$2
aars=$target/aars
rm -rf "$aars" "$rdir"; mkdir -p "$aars" "$rdir" "$target/classes" "$target/test-classes"
res=() pkgs=()
unpack() { # list-file class-folder
  tr ':' '\n' < "$1" | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$aars/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    echo "$d"
  done
}
for d in $(unpack "$target/aars-main.txt" "$target/classes"); do
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
unpack "$target/aars-test.txt" "$target/test-classes" > /dev/null
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
