#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes R.java and the resources apk with Debian's aapt,
# with GIT_COMMIT_REVISION from git, and puts the classes of each AAR dependency (the app's and
# Robolectric's) on the class path, as Maven puts no AAR there.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p generated-sources/r generated-res/values classes aar/x
echo "<resources><string name=\"GIT_COMMIT_REVISION\">$(git rev-parse HEAD)</string></resources>" > generated-res/values/git.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S generated-res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
for aar in aar/*.aar; do
    (cd aar/x && jar xf "../../$aar" classes.jar && cd ../../classes && jar xf ../aar/x/classes.jar)
done
