#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that copy-dependencies put in target/aar (classes into target/classes, test AARs into
# target/test-classes), merges the libraries' manifest entries into the app's manifest, and has
# Debian's aapt link src/main/res with the libraries' resources against framework-res.apk. aapt
# writes R for the app and for every library package, and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/unpacked" "$T/generated-sources/r"

unpack() { # unpack AAR INTO_CLASSES_DIR
    local d="$T/aar/unpacked/$(basename "$1" .aar)"
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}

for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$T/test-classes"; done
packages=()
resources=()
manifests=()
for aar in "$T"/aar/main/*.aar; do
    unpack "$aar" "$T/classes"
    d="$T/aar/unpacked/$(basename "$aar" .aar)"
    manifests+=("$d/AndroidManifest.xml")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$d/res" ]; then
        # Two forms aapt 1 refuses: <id name="x"/> and a format on a redeclared android: attr.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
        resources+=(-S "$d/res")
    fi
done

python3 - "$T/AndroidManifest.xml" src/main/AndroidManifest.xml "${manifests[@]}" <<'EOF'
# Adds each library's permissions and <application> children to the app's manifest, as an
# Android build's manifest merger does, with ${applicationId} and relative class names resolved.
import sys
import xml.etree.ElementTree as ET
A = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1])
out, app_manifest, libraries = sys.argv[1], sys.argv[2], sys.argv[3:]
root = ET.parse(app_manifest).getroot()
package = root.get("package")
application = root.find("application")
seen = {(e.tag, e.get(A + "name")) for e in root}
for path in libraries:
    library = ET.parse(path).getroot()
    library_package = library.get("package")
    for element in library.iter():
        for key, value in list(element.attrib.items()):
            if key.startswith(TOOLS):
                del element.attrib[key]
            elif "${applicationId}" in value:
                element.set(key, value.replace("${applicationId}", package))
            elif key == A + "name" and value.startswith("."):
                element.set(key, library_package + value)
    for element in library:
        if element.tag in ("uses-permission", "permission") and (element.tag, element.get(A + "name")) not in seen:
            seen.add((element.tag, element.get(A + "name")))
            root.insert(list(root).index(application), element)
    if library.find("application") is not None:
        application.extend(library.find("application"))
ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)
EOF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$T/AndroidManifest.xml" -S src/main/res "${resources[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF
