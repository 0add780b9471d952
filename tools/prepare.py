#!/usr/bin/env python3
"""Build step (Maven phase initialize, run by exec-maven-plugin from the project's root).

Maven cannot put the classes of an AAR on a class path, and no Android build tool runs here. This script:
1. converts the AARs that still use the old support library with Jetifier (tools/Jetify.java);
2. unpacks each AAR under target/aars/ and its classes.jar and libs/*.jar into target/classes
   (test-scope AARs into target/test-classes), which Maven puts on the class paths;
3. rewrites the unpacked resources that Debian's aapt (Android 10) can't read;
4. runs aapt: R sources for the app, the card-reader SDK's packages and each library package whose
   R the library classes use, and the resources apk that Robolectric reads through
   com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
AAR_FILES = os.path.join(T, 'aar-files')
AARS = os.path.join(T, 'aars')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_PACKAGE = 'cz.pelraren.pexeso'
# packages of the app's own resource table whose R the code imports
APP_EXTRA = ['com.fenvevo.merchant.reader', 'com.fenvevo.designlib.circuitui']
# attributes that framework-res 29 lacks: renamed to a local attr of the same R field name
NEW_ANDROID_ATTRS = ['lStar']


def aar_list():
    out = []
    for scope_dir in sorted(glob.glob(os.path.join(AAR_FILES, '*'))):
        scope = os.path.basename(scope_dir)
        for f in sorted(glob.glob(os.path.join(scope_dir, '*.aar'))):
            out.append((scope, f))
    return out


def has_support_classes(aar):
    with zipfile.ZipFile(aar) as z:
        if 'classes.jar' not in z.namelist():
            return False
        import io
        with zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))) as cj:
            for n in cj.namelist():
                if n.endswith('.class') and b'android/support/' in cj.read(n):
                    return True
    return False


def jetify(aars):
    """Returns the AAR paths to use, with support-library AARs replaced by converted copies."""
    out_dir = os.path.join(T, 'jetified')
    os.makedirs(out_dir, exist_ok=True)
    todo, result = [], []
    for scope, f in aars:
        name = os.path.basename(f)
        if name.startswith(('androidx.', 'com.google.android.material.')):
            result.append((scope, f))
            continue
        conv = os.path.join(out_dir, name)
        if os.path.exists(conv) and os.path.getmtime(conv) >= os.path.getmtime(f):
            result.append((scope, conv))
        elif has_support_classes(f):
            todo.append((f, conv))
            result.append((scope, conv))
        else:
            result.append((scope, f))
    if todo:
        cp = os.pathsep.join(glob.glob(os.path.join(T, 'jetifier', '*.jar')))
        args = ['java', '-cp', cp, os.path.join(ROOT, 'tools', 'Jetify.java')]
        for src, dst in todo:
            args += [src, dst]
        subprocess.run(args, check=True)
    return result


def unpack(scope, aar):
    name = os.path.splitext(os.path.basename(aar))[0]
    dest = os.path.join(AARS, name)
    stamp = os.path.join(dest, '.unpacked')
    classes_out = os.path.join(T, 'test-classes' if scope == 'test' else 'classes')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar) \
            and os.path.exists(os.path.join(classes_out, '.aar-' + name)):
        return dest
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    os.makedirs(classes_out, exist_ok=True)
    jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                for n in z.namelist():
                    if n.endswith('.class') or n.endswith('.kotlin_module') or (
                            not n.endswith('/') and not n.startswith('META-INF/')):
                        z.extract(n, classes_out)
    fix_resources(os.path.join(dest, 'res'))
    open(os.path.join(classes_out, '.aar-' + name), 'w').close()
    open(stamp, 'w').close()
    return dest


def fix_resources(res):
    if not os.path.isdir(res):
        return
    for d in glob.glob(os.path.join(res, '*')):
        m = re.search(r'-v(\d+)$', os.path.basename(d))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value.strip()
    for f in glob.glob(os.path.join(res, '*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        o = s
        folder = os.path.basename(os.path.dirname(f))
        if folder.startswith('values'):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', s)
            s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
            s = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', s)
            s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
        for name, value in macros.items():
            s = s.replace('@macro/' + name, value)
        if folder.startswith('layout'):
            s = s.replace('"@id/', '"@+id/')
        for a in NEW_ANDROID_ATTRS:
            s = s.replace('<attr name="android:%s"' % a, '<attr name="android_%s"' % a)
            s = s.replace('<item name="android:%s">' % a, '<item name="android_%s">' % a)
            s = re.sub(r'\s+android:%s="[^"]*"' % a, '', s)
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)
    for a in NEW_ANDROID_ATTRS:
        if any(('name="android_%s"' % a) in open(f, encoding='utf-8').read()
               for f in glob.glob(os.path.join(res, 'values*', '*.xml'))):
            os.makedirs(os.path.join(res, 'values'), exist_ok=True)
            with open(os.path.join(res, 'values', 'zz_local_attrs.xml'), 'w') as w:
                w.write('<resources><attr name="android_%s" format="float"/></resources>\n' % a)


def manifest_package(dest):
    m = os.path.join(dest, 'AndroidManifest.xml')
    if not os.path.exists(m):
        return None
    found = re.search(r'package="([^"]+)"', open(m, encoding='utf-8').read())
    return found.group(1) if found else None


def uses_own_r(dest, pkg):
    needle = (pkg.replace('.', '/') + '/R$').encode()
    j = os.path.join(dest, 'classes.jar')
    if not os.path.exists(j):
        return False
    with zipfile.ZipFile(j) as z:
        return any(n.endswith('.class') and needle in z.read(n) for n in z.namelist())


def compile_library_r(r_dir, packages):
    """Library R classes are compiled here once, and again only when they change, not by every build."""
    lib_dir = os.path.join(T, 'r-lib')
    changed = False
    for pkg in packages:
        if pkg in APP_EXTRA:
            continue
        rel = os.path.join(*pkg.split('.'), 'R.java')
        src, dst = os.path.join(r_dir, rel), os.path.join(lib_dir, rel)
        text = open(src, encoding='utf-8').read()
        os.remove(src)
        if not os.path.exists(dst) or open(dst, encoding='utf-8').read() != text:
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            open(dst, 'w', encoding='utf-8').write(text)
            changed = True
    if changed or not os.path.exists(os.path.join(T, 'classes', 'androidx', 'core', 'R.class')):
        files = glob.glob(os.path.join(lib_dir, '**', 'R.java'), recursive=True)
        subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(T, 'classes')] + files, check=True)


def main():
    aars = jetify(aar_list())
    res_dirs, extra = [], list(APP_EXTRA)
    for scope, aar in aars:
        dest = unpack(scope, aar)
        if scope == 'test':
            continue
        if os.path.isdir(os.path.join(dest, 'res')) and os.listdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
        pkg = manifest_package(dest)
        if pkg and pkg not in extra and uses_own_r(dest, pkg):
            extra.append(pkg)
    r_dir = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(T, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', r_dir, '-F', apk,
           '--custom-package', APP_PACKAGE, '--extra-packages', ':'.join(extra)]
    if os.path.isdir(os.path.join(ROOT, 'src/main/res')):
        cmd += ['-S', os.path.join(ROOT, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        cmd += ['-A', os.path.join(ROOT, 'src/main/assets')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    compile_library_r(r_dir, extra)
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as w:
        w.write('android_merged_manifest=%s\n' % MANIFEST)
        w.write('android_resource_apk=%s\n' % apk)
        w.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
