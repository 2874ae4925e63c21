#!/usr/bin/env bash
# Run by Maven (generate-sources): links the app's resources with its AARs' through Debian's aapt, puts the
# AARs' classes on the class paths and tells Robolectric where the linked resources are.
set -euo pipefail
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes/com/android/tools
res=() packages=()
for f in $t/aars/*/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [[ $f == $t/aars/main/* ]] && main=true || main=false
    unzip -qo "$d/classes.jar" -d $($main && echo $t/classes || echo $t/test-classes) -x 'META-INF/*'
    if $main && [ -s "$d/R.txt" ]; then
        # aapt1 reads no <id name="x"/>, which aapt2 writes.
        [ -d "$d/res/values" ] && sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values/*.xml
        [ -d "$d/res" ] && res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/r
# The committed R.java is the app's R.
rm $t/r/com/dravovel/welllid/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dravovel.welllid\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
