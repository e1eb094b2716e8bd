#!/bin/bash
# Fetches the Android libraries in android-libs.txt, merges their classes into target/android-libs.jar and
# builds the resource package and the R classes with aapt.
set -e
cd "$(dirname "$0")"
L=target/android-libs
if [ ! -f $L/.done ]; then
  mkdir -p $L
  items=$(sed -E 's#(.*):(.*):(.*):(.*)#<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\4</type></artifactItem>#' android-libs.txt)
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>l</groupId><artifactId>l</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><outputDirectory>.</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>" > $L/pom.xml
  mvn -q -f $L/pom.xml dependency:copy
  touch $L/.done
fi
C=$L/classes; rm -rf $C target/r; mkdir -p $C target/r
S=""; P=""
for f in $L/*.jar; do unzip -qo $f -d $C; done
for f in $L/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f classes.jar 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $C
  if [ -d $d/res ]; then
    rm -rf $d/res/values-v3[1-9]*
    find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g; s#<attr name="android:lStar"/>##g' {} +
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r --extra-packages ${P#:} -F target/resources.ap_
javac -nowarn -d $C $(find target/r -name R.java)
jar cf target/android-libs.jar -C $C .
