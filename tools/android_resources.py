#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: unpacks the AARs that dependency:copy-dependencies
put in target/aars, puts their classes on the class path (target/classes), rewrites the
aapt2-only syntax in their resources for Debian's aapt, then runs aapt to write R.java for the app
and every library package and the compiled resources (target/android/resources.ap_)."""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
aars = os.path.join(target, "aars")
unpacked = os.path.join(target, "aars-unpacked")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "aapt")
out = os.path.join(target, "android")
framework = "/usr/share/android-framework-res/framework-res.apk"

for d in (unpacked, gen, out):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
os.makedirs(classes, exist_ok=True)


def extract_jar(data_zip, name):
    with zipfile.ZipFile(data_zip) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or entry.startswith("META-INF/"):
                continue
            dest = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as f:
                f.write(jar.read(entry))


def rewrite(res):
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    for path in glob.glob(os.path.join(res, "layout*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text.replace('="@id/', '="@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


packages, res_dirs, assets = [], [], []
for aar in sorted(glob.glob(os.path.join(aars, "*.aar"))):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpacked, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.exists(jar):
            extract_jar(jar, name)
    manifest = os.path.join(dest, "AndroidManifest.xml")
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
    res = os.path.join(dest, "res")
    if os.path.isdir(res) and os.listdir(res):
        rewrite(res)
        res_dirs.append(res)
    if os.path.isdir(os.path.join(dest, "assets")):
        assets.append(os.path.join(dest, "assets"))

packages.append("com.unity3d.player")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
app_assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(app_assets):
    cmd += ["-A", app_assets]
cmd += ["-I", framework, "-J", gen, "--extra-packages", ":".join(packages),
        "-F", os.path.join(out, "resources.ap_")]
subprocess.run(cmd, check=True)
# copy-dependencies only adds: start the next build from the current dependencies alone.
shutil.rmtree(aars)
