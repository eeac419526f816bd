#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (generate-sources).

Usage: android-prep.py BASEDIR BUILD_DIR
- unpacks every AAR listed in BUILD_DIR/aars.txt: classes.jar and libs/*.jar into BUILD_DIR/classes
  (androidx.test AARs into BUILD_DIR/test-classes), res/, R.txt and the manifest into BUILD_DIR/aar/NAME;
- rewrites the AAR resources that Debian's aapt (v1, API 29) can't read, and renames the old support library's
  resources `sup_*` (AndroidX and the support library share resource names);
- links the app's resources with them (aapt), making R for the manifest package and the packages in R_PACKAGES,
  BUILD_DIR/res/resources.ap_ (resources and assets, which Robolectric loads) and the merged R.txt;
- writes each library package's R from its R.txt with the merged values.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE, BUILD = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Packages that the project's code imports R from, besides the manifest package.
R_PACKAGES = ['com.belnevo', 'app.midalix', 'app.resources', 'resources', 'com.fenrelio.sdk', 'com.tornemex.adr',
              'com.tornemex.pax.sdk', 'nz.co.rallavo.zta']
# The app's resource folders, one a part; where two define the same resource, the first wins.
APP_RES = ['res', 'res-belnevo', 'res-lanletor', 'res-evveria', 'res-widget', 'res-rn', 'res-fenrelio', 'res-sdk']
AAR_DIR = os.path.join(BUILD, 'aar')
GEN = os.path.join(BUILD, 'generated-sources', 'r')
RES_OUT = os.path.join(BUILD, 'res')
RENAMED = {'anim', 'animator', 'bool', 'color', 'dimen', 'drawable', 'font', 'fraction', 'integer', 'interpolator',
           'layout', 'mipmap', 'plurals', 'raw', 'string', 'style', 'xml', 'array'}
REF = re.compile(r'@(\+?)(%s)/([A-Za-z0-9_.]+)' % '|'.join(sorted(RENAMED)))


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))


def unpack(path):
    parts = path.split(os.sep)
    name = '%s-%s' % ('.'.join(parts[-5:-3]), os.path.basename(path)[:-4])
    folder = os.path.join(AAR_DIR, name)
    test = '/androidx/test/' in path
    classes = os.path.join(BUILD, 'test-classes' if test else 'classes')
    stamp = os.path.join(folder, '.unpacked')
    if not (os.path.exists(stamp) and os.path.exists(os.path.join(classes, '.aars'))):
        with zipfile.ZipFile(path) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    jar = aar.extract(entry, folder)
                    with zipfile.ZipFile(jar) as j:
                        j.extractall(classes, [n for n in j.namelist() if not n.startswith('META-INF/')
                                               or n.startswith('META-INF/services/') or n.endswith('.kotlin_module')])
                elif entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml'):
                    aar.extract(entry, folder)
        open(stamp, 'w').close()
        open(os.path.join(classes, '.aars'), 'a').close()
    manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    return {'name': name, 'folder': folder, 'package': package, 'test': test,
            'support': '/com/android/support/' in path or '/android/arch/' in path,
            'rename': '/com/android/support/' in path}


def resource_files(res):
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                yield os.path.join(root, f)


def sanitize(lib, known, defined_attrs):
    """Copies lib's res to res-fixed with the rewrites aapt v1 needs; returns the copy's folder."""
    src = os.path.join(lib['folder'], 'res')
    dst = os.path.join(lib['folder'], 'res-fixed')
    if not os.path.isdir(src):
        return None
    shutil.rmtree(dst, ignore_errors=True)
    for d in os.listdir(src):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            continue
        shutil.copytree(os.path.join(src, d), os.path.join(dst, d))
    if not os.path.isdir(dst):
        return None
    for path in resource_files(dst):
        text = open(path, encoding='utf-8').read()
        orig = text
        values = os.path.basename(os.path.dirname(path)).startswith('values')
        if values:
            text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'<dimen name="(\w+)">([\d.]+)</dimen>', r'<item type="dimen" format="float" name="\1">\2</item>', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
            # unknown android: attrs in styleables and style items
            text = re.sub(r'\s*<attr (?:format="[^"]*" )?name="android:(\w+)"[^>]*/>',
                          lambda m: m.group(0) if m.group(1) in known else '', text)
            text = re.sub(r'<attr ((?:format="[^"]*" )?)name="(android:\w+)"( format="[^"]*")?', r'<attr name="\2"', text)
            text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                          lambda m: m.group(0) if m.group(1) in known else '', text)
            text = dedupe_attrs(text, defined_attrs)
        else:
            text = text.replace('="@id/', '="@+id/')
            text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', text)
        if text != orig:
            open(path, 'w', encoding='utf-8').write(text)
    return dst


ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)


def dedupe_attrs(text, defined):
    """An attr defined by an earlier -S folder is dropped or becomes a reference here (aapt v1 refuses two
    formats); a top-level attr, with or without format, is a definition, one in a styleable only with one."""
    def attr(top):
        def one(m):
            name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
            if name.startswith('android:'):
                return m.group(0)
            if not top and 'format=' not in m.group(1) and not (m.group(3) or '').strip():
                return m.group(0)
            if name in defined:
                return '' if top else '<attr name="%s"/>' % name
            defined.add(name)
            return m.group(0)
        return one
    pieces = re.split(r'(<declare-styleable\b.*?</declare-styleable>)', text, flags=re.S)
    return ''.join(ATTR.sub(attr(i % 2 == 0), piece) for i, piece in enumerate(pieces))


def support_rename(res):
    """Renames every resource of res except attrs, styleables and ids to sup_NAME; returns {type: names}."""
    names = {}
    for d in os.listdir(res):
        kind = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            if kind != 'values':
                names.setdefault(kind, set()).add(f.split('.')[0])
            else:
                text = open(os.path.join(res, d, f), encoding='utf-8').read()
                for tag, typ, name in re.findall(r'<(\w+)(?: type="(\w+)")? name="([^"]+)"', text):
                    kind2 = typ or {'string-array': 'array', 'integer-array': 'array', 'item': None,
                                    'declare-styleable': None, 'attr': None}.get(tag, tag)
                    if kind2 in RENAMED:
                        names.setdefault(kind2, set()).add(name)
    def ref(m):
        if m.group(3) in names.get(m.group(2), ()):
            return '@%s%s/sup_%s' % (m.group(1), m.group(2), m.group(3))
        return m.group(0)
    for d in os.listdir(res):
        kind = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if f.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                text = REF.sub(ref, text)
                if kind == 'values':
                    def define(m):
                        tag, typ, name = m.group(1), m.group(2), m.group(3)
                        kind2 = typ or {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                        if kind2 in RENAMED and name in names.get(kind2, ()):
                            return m.group(0).replace('name="%s"' % name, 'name="sup_%s"' % name)
                        return m.group(0)
                    text = re.sub(r'<(\w[\w-]*)(?: type="(\w+)")? name="([^"]+)"', define, text)
                    text = re.sub(r'parent="([A-Za-z][\w.]*)"', lambda m: 'parent="sup_%s"' % m.group(1)
                                  if m.group(1) in names.get('style', ()) else m.group(0), text)
                open(path, 'w', encoding='utf-8').write(text)
            if kind != 'values':
                os.rename(path, os.path.join(res, d, 'sup_' + f))
    return names


def first_wins(folders):
    """Copies of the app's resource folders without the files that an earlier folder defines under the same
    name and qualifiers (aapt takes the first of two equal files, but refuses a.png beside a.xml)."""
    seen, out = set(), []
    for folder in folders:
        copy = os.path.join(BUILD, 'app-res', os.path.basename(folder))
        shutil.rmtree(copy, ignore_errors=True)
        for d in sorted(os.listdir(folder)):
            for f in sorted(os.listdir(os.path.join(folder, d))):
                key = (d, f.split('.')[0]) if not d.startswith('values') else (d, f)
                if key in seen and not d.startswith('values'):
                    continue
                seen.add(key)
                os.makedirs(os.path.join(copy, d), exist_ok=True)
                shutil.copy(os.path.join(folder, d, f), os.path.join(copy, d, f))
        out.append(copy)
    return out


def read_symbols(path):
    table = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, entries, merged, renamed):
    lines = ['/* Generated by tools/android-prep.py from the library R.txt and the merged resource table. */',
             'package %s;' % package, '', 'public final class R {']
    for typ in sorted({t for t, _ in entries}):
        lines.append('  public static final class %s {' % typ)
        for t, name in sorted(n for n in entries if n[0] == typ):
            key = (t, 'sup_' + name) if name in renamed.get(t, ()) else (t, name)
            kind, value = merged.get(key, entries[(t, name)][0:1] + ('0',))
            if kind == 'int[]' and value == '0':
                value = '{ }'
            lines.append('    public static %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(GEN, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    aars = [p for p in open(os.path.join(BUILD, 'aars.txt')).read().strip().split(os.pathsep) if p]
    libs = [unpack(p) for p in aars]
    known = framework_attrs()
    defined = set()
    app_res = [os.path.join(BASE, 'src', 'main', d) for d in APP_RES
               if os.path.isdir(os.path.join(BASE, 'src', 'main', d))]
    for path in (p for d in app_res for p in resource_files(d)):
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            dedupe_attrs(open(path, encoding='utf-8').read(), defined)
    ordered = [l for l in libs if not l['test'] and not l['support']] + [l for l in libs if l['support']]
    renamed = {}
    res_dirs = []
    for lib in ordered:
        fixed = sanitize(lib, known, defined)
        if fixed:
            if lib['rename']:
                for k, v in support_rename(fixed).items():
                    renamed.setdefault(k, set()).update(v)
            res_dirs.append(fixed)
    os.makedirs(RES_OUT, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')]
    for d in first_wins(app_res):
        cmd += ['-S', d]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', GEN, '-F', os.path.join(RES_OUT, 'resources.ap_'),
            '--output-text-symbols', RES_OUT, '--extra-packages', ':'.join(R_PACKAGES)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    errors = [l for l in result.stderr.splitlines() if 'has no default translation' not in l]
    if result.returncode:
        sys.exit('aapt failed:\n' + '\n'.join(errors))
    merged = read_symbols(os.path.join(RES_OUT, 'R.txt'))
    packages = {}
    for lib in libs:
        symbols = os.path.join(lib['folder'], 'R.txt')
        if lib['test'] or not os.path.exists(symbols) or lib['package'] in R_PACKAGES:
            continue
        packages.setdefault(lib['package'], [lib['support'], {}])[1].update(read_symbols(symbols))
    for package, (support, entries) in packages.items():
        write_r(package, entries, merged, renamed if support else {})
    print('android-prep: %d AARs, %d resource folders, %d library R classes' % (len(libs), len(res_dirs), len(packages)))


main()
