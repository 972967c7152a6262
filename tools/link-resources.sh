#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's and the libraries' resources with
# Debian's aapt into R classes and the resource APK that Robolectric reads.
# Usage: tools/link-resources.sh <maven target folder>
set -euo pipefail
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes" "$target/android"

unpack() { # unpack <aar> <class folder>
  local dir="$work/$(basename "$1" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
  done
}
for aar in "$target"/aars/main/*.aar; do unpack "$(realpath "$aar")" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$aar" ] && unpack "$(realpath "$aar")" "$target/test-classes"
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

res_args=() packages=(android.support.compat)
for dir in $(ls -d "$work"/*/ | sort); do
  case "$dir" in */com.android.support.support-compat/) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
      s{<attr\b[^>]*>}{my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#="\@id/#="\@+id/#g' {} +
  res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$target/android/resources.ap_"
