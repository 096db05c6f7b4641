#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources that are in the build to
# target/src-main (all of src/main/java but the patterns in build/out-of-build.txt), unpacks the AARs
# that Maven copied to target/aars (classes into target/classes, test AARs into
# target/test-aar-classes), makes their res/ readable by Debian's aapt (v1) and runs aapt once to
# write R.java (into target/src-main) for the app, the SDK, the kit and every AAR package, and
# target/resources.ap_.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# --- sources in the build
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
patterns=$(grep -v '^\s*#' build/out-of-build.txt | sed '/^\s*$/d' || true)
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
  skip=0
  while read -r p; do
    [ -z "$p" ] && continue
    case "$f" in $p) skip=1; break;; esac
  done <<< "$patterns"
  if [ $skip = 0 ]; then mkdir -p "$T/src-main/$(dirname "$f")"; cp "src/main/java/$f" "$T/src-main/$f"; fi
done

# stand-ins for libraries that no registry here serves (stubs/*/src), compiled with the app
for d in stubs/*/src; do [ -d "$d" ] && cp -r "$d"/. "$T/src-main/"; done

# --- AARs
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes"
res_args=(); packages="com.cysavex.graphicsremotesdk:com.gartaro.mobileappkit"
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    case "$name" in  # built against android.arch/support: Jetifier rewrites them to AndroidX
      io.insert-koin.koin-android-viewmodel-*|io.insert-koin.koin-android-scope-*)
        java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/aar/$name-jetified.aar"
        aar="$T/aar/$name-jetified.aar";;
    esac
    unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"; case "$name" in androidx.test*) dest="$T/test-aar-classes";; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
      # Kotlin finds an AAR's top-level functions (core-ktx, Koin...) through META-INF/*.kotlin_module
      [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; }
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads aapt2's res after three rewrites
      for v in "$dir"/res/values*/*.xml; do
        [ -f "$v" ] || continue
        perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
          s{(<declare-styleable\b.*?</declare-styleable>)}{ my $s=$1; $s =~ s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s =~ s/<attr format="[^"]*" (name="android:)/<attr $1/g; $s }gse' "$v"
      done
      if [ -f "$dir/R.txt" ]; then
        mkdir -p "$dir/res/values"
        { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
          awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$dir/R.txt"
          echo '</resources>'; } > "$dir/res/values/0_aapt1_ids.xml"
      fi
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

# --- aapt: R for every package, binary resources for Robolectric

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --extra-packages "$packages" \
  -J "$T/src-main" -F "$T/resources.ap_"
