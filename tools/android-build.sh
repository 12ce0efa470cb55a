#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes R.java and the resources apk with Debian's aapt,
# with GIT_COMMIT_REVISION from git, and puts the classes of each AAR dependency on the class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/generated-sources/r $t/generated-res/values $t/classes $t/test-classes
echo "<resources><string name=\"GIT_COMMIT_REVISION\">$(git rev-parse HEAD)</string></resources>" > $t/generated-res/values/git.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $t/generated-res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
for scope in main test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    for aar in $t/aar/$scope/*.aar; do
        rm -rf $t/aar/x && mkdir $t/aar/x
        (cd $t/aar/x && jar xf "../../../$aar" classes.jar && cd "../../../$out" && jar xf ../aar/x/classes.jar)
    done
done
