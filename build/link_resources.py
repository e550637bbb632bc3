#!/usr/bin/env python3
"""Links the app's manifest and res/ with the AARs' res through Debian's aapt, the build's resource step.

Usage: link_resources.py <project dir> <target dir>   (run by Maven in generate-sources, after the AARs
are copied to target/aars/)

- unpacks each AAR and puts its classes.jar and libs/*.jar on the class path (unzipped into target/classes);
- copies the AARs' res/ with the fixes Debian's aapt 10 and its API-29 framework-res need: <macro>s inlined,
  -v30+ folders dropped, <id name=…/> written as <item type="id">, percent
  <dimen>s as <item type="dimen">, no format on framework attrs in styleables, an enum attr that an earlier library defines only referred to, @id/ written as @+id/, android:lStar
  (not in API 29) dropped from the styleables that name it;
- merges the AARs' manifests into the app's (components, permissions, provider meta-data);
- links everything into target/resources.ap_ and writes R for the app packages (one id set) and for each
  library package (its own names, from its R.txt, with the linked values);
- writes com/android/tools/test_config.properties so that Robolectric finds the linked resources.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = 'com.getkeepsafe.morpheus'
EXTRA_APP_PACKAGES = ['unnamed', 'com.galtetor.app', 'com.radaee.viewlib']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
TOOLS_NS = 'http://schemas.android.com/tools'
NEW_API = re.compile(r'-v(\d+)$')


def newer(src, dst):
    return not os.path.exists(dst) or os.path.getmtime(src) > os.path.getmtime(dst)


def unpack_aars(aars_dir, dest_root):
    dirs = []
    for f in sorted(os.listdir(aars_dir)) if os.path.isdir(aars_dir) else []:
        if not f.endswith('.aar'):
            continue
        dest = os.path.join(dest_root, f[:-4])
        if newer(os.path.join(aars_dir, f), os.path.join(dest, 'AndroidManifest.xml')):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aars_dir, f)) as z:
                z.extractall(dest)
        dirs.append(dest)
    return dirs


def unpack_classes(aars, classes_dir):
    """Unzips the AARs' jars into classes_dir, and deletes every other class file there: the app's classes
    are compiled anew each build, so no class of a deleted or moved source stays on the class path."""
    os.makedirs(classes_dir, exist_ok=True)
    keep = set()
    for aar in aars:
        jars = [os.path.join(aar, 'classes.jar')]
        libs = os.path.join(aar, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            stamp = os.path.join(aar, '.unpacked-' + os.path.basename(jar))
            if not os.path.exists(jar):
                continue
            if newer(jar, stamp) or not os.path.getsize(stamp):
                names = []
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        # a .kotlin_module file lets Kotlin find the library's top-level functions
                        if name.endswith('.class') and not name.startswith('META-INF/') or name.endswith('.kotlin_module'):
                            z.extract(name, classes_dir)
                            names.append(name)
                open(stamp, 'w').write('\n'.join(names))
            keep.update(open(stamp).read().split('\n'))
    for dirpath, _, files in os.walk(classes_dir):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), classes_dir)
            if (f.endswith('.class') or f.endswith('.kotlin_module')) and rel not in keep:
                os.remove(os.path.join(dirpath, f))


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            if not folder.startswith('values'):
                continue
            for f in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, f), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
    for _ in range(5):
        for k, v in macros.items():
            macros[k] = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), v)
    return macros


ENUM_ATTR = re.compile(r'<attr (?:format="[^"]*" )?name="([\w:]+)">\s*<(?:enum|flag) .*?</attr>', re.S)


def fix_xml(text, folder, macros, enum_attrs):
    text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    if folder.startswith('values'):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
        text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
        # an enum or flag attr that an earlier library defines is only referred to here (aapt 10 takes no repeat)
        parts = re.split(r'(<declare-styleable .*?</declare-styleable>)', text, flags=re.S)
        for i, part in enumerate(parts):
            ref = '<attr name="%s"/>' if i % 2 else ''
            parts[i] = ENUM_ATTR.sub(lambda m: ref.replace('%s', m.group(1)) if m.group(1) in enum_attrs
                                     else enum_attrs.add(m.group(1)) or m.group(0), part)
        text = ''.join(parts)
        text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    else:
        text = text.replace('"@id/', '"@+id/')
        text = re.sub(r'\s(android|app):lStar="[^"]*"', '', text)
    return text


def copy_res(aar, dest, macros, enum_attrs):
    res = os.path.join(aar, 'res')
    for folder in sorted(os.listdir(res)):
        m = NEW_API.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(res, folder)):
            src, dst = os.path.join(res, folder, f), os.path.join(dest, folder, f)
            if f.endswith('.xml'):
                text = open(src, encoding='utf-8').read()
                open(dst, 'w', encoding='utf-8').write(fix_xml(text, folder, macros, enum_attrs))
            else:
                shutil.copyfile(src, dst)


def manifest_package(path):
    return ET.parse(path).getroot().get('package')


def merge_manifests(app_manifest, aars, out):
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', TOOLS_NS)
    name_key = '{%s}name' % ANDROID_NS
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find('application')
    removed = {e.get(name_key) for e in root.iter() if e.get('{%s}node' % TOOLS_NS) == 'remove'}
    components = {e.get(name_key): e for e in app}
    permissions = {e.get(name_key) for e in root.findall('uses-permission')}
    for aar in aars:
        path = os.path.join(aar, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        text = open(path, encoding='utf-8').read().replace('${applicationId}', APP_PACKAGE)
        lib = ET.fromstring(text)
        pkg = lib.get('package')
        for perm in lib.findall('uses-permission'):
            if perm.get(name_key) not in permissions | removed:
                permissions.add(perm.get(name_key))
                root.insert(0, perm)
        lib_app = lib.find('application')
        if lib_app is None:
            continue
        for comp in lib_app:
            name = comp.get(name_key)
            if name and name.startswith('.'):
                name = pkg + name
                comp.set(name_key, name)
            if name in removed:
                continue
            if name in components:
                have = {c.get(name_key) for c in components[name]}
                for child in comp:
                    if child.get(name_key) not in have and child.get(name_key) not in removed:
                        components[name].append(child)
                continue
            components[name] = comp
            app.append(comp)
    for e in list(root.iter()):
        for child in list(e):
            if child.get('{%s}node' % TOOLS_NS) == 'remove':
                e.remove(child)
        for k in [k for k in e.attrib if k.startswith('{%s}' % TOOLS_NS)]:
            del e.attrib[k]
    tree.write(out, encoding='utf-8', xml_declaration=True)


def read_symbols(path):
    """R.txt lines: int <type> <name> <value>  |  int[] styleable <name> { ... }"""
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(gen_dir, pkg, symbols):
    by_type = {}
    for (rtype, name), (jtype, value) in symbols.items():
        by_type.setdefault(rtype, []).append((name, jtype, value))
    lines = ['/* Generated by build/link_resources.py from the linked resources. */',
             'package %s;' % pkg, '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append('  public static final class %s {' % rtype)
        for name, jtype, value in sorted(by_type[rtype]):
            lines.append('    public static final %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(gen_dir, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    project, target = sys.argv[1], sys.argv[2]
    aars = unpack_aars(os.path.join(target, 'aars'), os.path.join(target, 'aars-unpacked'))
    unpack_classes(aars, os.path.join(target, 'classes'))

    lib_res_root = os.path.join(target, 'aar-res')
    shutil.rmtree(lib_res_root, ignore_errors=True)
    with_res = [a for a in aars if os.path.isdir(os.path.join(a, 'res')) and os.listdir(os.path.join(a, 'res'))]
    # media3 and ExoPlayer 2 share resource names (exo_player_view…) and aapt keeps the first -S that has one: media3's
    # PlayerView is the one the app's layouts use, so its libraries come first.
    with_res.sort(key=lambda a: os.path.basename(a).startswith('exoplayer-'))
    macros = collect_macros([os.path.join(a, 'res') for a in with_res])
    res_dirs, enum_attrs = [], set()
    for aar in with_res:
        dest = os.path.join(lib_res_root, os.path.basename(aar))
        copy_res(aar, dest, macros, enum_attrs)
        res_dirs.append(dest)

    manifest = os.path.join(target, 'AndroidManifest.xml')
    merge_manifests(os.path.join(project, 'src/main/AndroidManifest.xml'), aars, manifest)

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    symbols_dir = os.path.join(target, 'r-symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    os.makedirs(os.path.join(target, 'aapt-r'), exist_ok=True)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-F', apk,
           '-m', '-J', os.path.join(target, 'aapt-r'), '--output-text-symbols', symbols_dir]
    app_res = os.path.join(project, 'src/main/res')
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    linked = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for pkg in [APP_PACKAGE] + EXTRA_APP_PACKAGES:
        write_r(gen, pkg, linked)
    for aar in aars:
        r_txt = os.path.join(aar, 'R.txt')
        if not os.path.exists(r_txt) or not os.path.getsize(r_txt):
            continue
        own = {}
        for key, (jtype, _) in read_symbols(r_txt).items():
            if key in linked:
                own[key] = linked[key]
            elif key[1].endswith('_android_lStar'):
                # android:lStar is not in API 29: the field reads the styleable's own lStar index
                own[key] = linked.get((key[0], key[1].replace('_android_lStar', '_lStar')), (jtype, '0'))
        pkg = manifest_package(os.path.join(aar, 'AndroidManifest.xml'))
        if own and pkg not in [APP_PACKAGE] + EXTRA_APP_PACKAGES:
            write_r(gen, pkg, own)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
