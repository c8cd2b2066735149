#!/usr/bin/env python3
"""Build step: puts each AAR's classes on the class path, rewrites its res for Debian's aapt 1,
runs aapt over the manifest, src/main/res and the AAR res (all R classes and the resources apk),
and writes Robolectric's test_config.properties. Run by Maven (exec) with the target folder."""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
aar_dir = os.path.join(target, 'aar')
res_root = os.path.join(target, 'aar-res')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'r')
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
# Project packages whose code uses R.
project_packages = ['com.zenvivik.ui', 'com.zenvivik.common', 'com.zenvivik.protocol', 'com.zenvivik.bleclient',
                    'com.zenvivik.airmouse', 'com.ixnoria.widget', 'com.ixnoria.firmware', 'com.ixnoria.firmwareui',
                    'com.ixnoria.autosize']


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'[ \t]*<attr name="android:lStar"[^>]*/>\n?', '', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)

    def dedupe(match):
        seen, out = set(), []
        for line in match.group(0).split('\n'):
            m = re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$', line)
            if m:
                if m.group(1) in seen:
                    continue
                seen.add(m.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_dir, name)
    stamp = os.path.join(out, '.done')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(stamp, 'w').close()
    jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('.class') and not entry.startswith('META-INF/'):
                        z.extract(entry, classes)
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
    res = os.path.join(out, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        return package, None
    dest = os.path.join(res_root, name)
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(res, dest)
    for path in glob.glob(os.path.join(dest, '*', '*.xml')):
        folder = os.path.basename(os.path.dirname(path))
        text = open(path, encoding='utf-8').read()
        if folder.startswith('values'):
            text = rewrite_values(text)
        elif folder.startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        open(path, 'w', encoding='utf-8').write(text)
    return package, dest


def main():
    os.makedirs(classes, exist_ok=True)
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        package, res = unpack(aar)
        packages.append(package)
        if res:
            res_dirs.append(res)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted(set(packages + project_packages) - {'com.zenvivik.vassistant'})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest,
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-A', os.path.join(base, 'src', 'main', 'assets'),
            '-I', framework, '-J', gen, '-F', apk, '--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    # android:lStar is newer than aapt's framework, so its line went; core's colour state list
    # inflater still names the styleable index, which the app's own lStar attr stands for.
    for source in sources:
        text = open(source).read()
        text = re.sub(r'(public static int ColorStateListItem_lStar = (\w+);)',
                      r'\1\n        public static int ColorStateListItem_android_lStar = \2;', text)
        open(source, 'w').write(text)
    # The generated R classes are compiled here, since javac's excludes leave out the hand-written R.java files.
    subprocess.run(['javac', '--release', '17', '-nowarn', '-d', classes] + sources, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_merged_assets=%s\n' % os.path.join(base, 'src', 'main', 'assets'))
        f.write('android_custom_package=com.zenvivik.vassistant\n')


main()
