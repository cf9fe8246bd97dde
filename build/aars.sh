#!/usr/bin/env bash
# Unpacks the AAR/apklib dependencies that maven-dependency-plugin copied into target/aars,
# puts their classes into target/classes, and runs Debian's aapt (v1) over the app's res plus
# every library's res: it writes R.java for the app package and each library package, and the
# resource apk that Robolectric reads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
shopt -s nullglob
basedir=${1:-.}
cd "$basedir"
T=target
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "installing Debian's aapt and android-framework-res" >&2
    { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res; } >/dev/null
  fi
  command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
fi

# forget the library classes of the previous run (a dependency may have been dropped or changed)
if [ -f $T/aar-classes.txt ]; then (cd $T/classes 2>/dev/null && grep -v '/$' ../aar-classes.txt | xargs -r -d '\n' rm -f); fi
: > $T/aar-classes.txt
rm -rf $T/aar-unpacked $T/generated-sources/r $T/generated-sources/apklib
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/generated-sources/apklib $T/robolectric
: > $T/aar-unpacked/r-refs.txt
# a jar built for the old support library goes through build/Jetify.java first: one that refers to
# android/support classes it does not hold itself (AndroidX jars hold a few of their own)
add_jar() {
  unzip -Z1 "$1" >> $T/aar-classes.txt
  if comm -23 <(unzip -p "$1" | grep -aoE 'android/support/(annotation|v4/(app|view|widget|content))/[A-Za-z0-9_]+' | sort -u) \
              <(unzip -Z1 "$1" | sed -n 's#\.class$##p' | sort -u) | grep -q .; then
    echo "jetify: $2" >&2
    java -cp "$T/tools/asm.jar:$T/tools/asm-commons.jar" build/Jetify.java "$1" $T/classes
  else
    unzip -qo "$1" -d $T/classes
  fi
}
# plain jars copied here (not Maven dependencies) because they need jetifying, e.g. Glide 3.7.0
for j in $T/aars/*.jar; do add_jar "$j" "$(basename "$j")"; done
resargs=(-S src/main/res)
for f in $T/aars/*.aar $T/aars/*.apklib; do
  name=$(basename "$f"); name=${name%.*}
  d=$T/aar-unpacked/$name
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  # classes (and any bundled jars) go straight into target/classes, which is on every class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    case "$j" in */android-support-*.jar) continue;; esac  # old support library bundled in an apklib: AndroidX replaces it
    add_jar "$j" "$name"
  done
  # apklib: Java sources, compiled with the app
  if [ -d "$d/src" ]; then
    cp -r "$d"/src/. $T/generated-sources/apklib/
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 | tr . / >> $T/aar-unpacked/r-refs.txt
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows no <id name="x"/> shorthand (newer AndroidX, e.g. lifecycle 2.3+, savedstate 1.1+)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    resargs+=(-S "$d/res")
  fi
  # the R classes that library code refers to (AARs ship without them); AGP would give each library
  # an R class holding all resources: aapt does the same through --extra-packages below
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -p "$j" | grep -aoE '[A-Za-z][A-Za-z0-9_/]*/R\$[a-z]+' | sed 's#/R\$.*##' >> $T/aar-unpacked/r-refs.txt || true
  done
done
rm -f $T/classes/META-INF/MANIFEST.MF
# framework attributes newer than Debian's framework-res (API 29), e.g. android:lStar (androidx.core 1.7+):
# a styleable entry becomes a local attr of the same R field name (ColorStateListItem_android_lStar),
# which is never set; attribute uses in XML files are dropped
NEWER_ANDROID_ATTRS="lStar"
if [ -n "$NEWER_ANDROID_ATTRS" ]; then
  mkdir -p $T/aar-unpacked/newer-attrs/res/values
  { echo '<resources>'
    for a in $NEWER_ANDROID_ATTRS; do
      echo "  <attr name=\"android_$a\" format=\"float|integer|dimension|color|reference|boolean|string|fraction\"/>"
    done
    echo '</resources>'; } > $T/aar-unpacked/newer-attrs/res/values/attrs.xml
  for a in $NEWER_ANDROID_ATTRS; do
    if grep -rlq "android:$a\b" $T/aar-unpacked/*/res 2>/dev/null; then
      grep -rl "android:$a\b" $T/aar-unpacked/*/res | xargs sed -i -E \
        -e "s#<attr name=\"android:$a\"\s*/>#<attr name=\"android_$a\"/>#g" -e "s# android:$a=\"[^\"]*\"##g"
    fi
  done
  resargs+=(-S $T/aar-unpacked/newer-attrs/res)
fi
# apklib sources (viewpagerindicator) were written for the support library: move them to AndroidX
if [ -n "$(ls -A $T/generated-sources/apklib)" ]; then
  find $T/generated-sources/apklib -name '*.java' -exec sed -i \
    -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' \
    -e 's/android\.support\.v4\.view\.PagerAdapter/androidx.viewpager.widget.PagerAdapter/g' \
    -e 's/android\.support\.v4\.view\.MotionEventCompat/androidx.core.view.MotionEventCompat/g' \
    -e 's/android\.support\.v4\.view\.ViewConfigurationCompat/androidx.core.view.ViewConfigurationCompat/g' \
    -e 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' {} +
fi
extra=$(sort -u $T/aar-unpacked/r-refs.txt | grep -vx 'android' | tr / . | paste -sd: -)
echo "aapt: $(( ${#resargs[@]} / 2 )) res folders; R for the app and $(tr : '\n' <<<"$extra" | grep -c .) library packages"
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${resargs[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$FRAMEWORK" \
  -J $T/generated-sources/r \
  ${extra:+--extra-packages "$extra"} \
  -F $T/robolectric/resources.ap_
