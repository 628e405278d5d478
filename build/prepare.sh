#!/bin/sh
# Unpacks the AARs (classes onto the class paths, res for aapt), generates R and builds the native stand-ins.
set -e
T=target
A=$T/aars
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native
RES=""
for aar in $A/*.aar $A/test/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        case "$aar" in
            $A/test/*) unzip -qo "$d/classes.jar" -d $T/test-classes ;;
            *) unzip -qo "$d/classes.jar" -d $T/classes ;;
        esac
    fi
done
for lib in appcompat-v7 recyclerview-v7 constraint-layout lottie support-compat; do
    d=$(echo $A/*.$lib)
    [ -d $d/res ] && RES="$RES -S $d/res"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $RES -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/resources.ap_ --extra-packages com.elrinix.chang.base:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.constraint:com.airbnb.lottie:android.support.compat:android.support.coreui:android.support.fragment
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    n=$(basename "$c" .c)
    JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$n.so "$c"
done
