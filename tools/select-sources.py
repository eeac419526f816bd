#!/usr/bin/env python3
"""Mirrors the source folders into one folder of symlinks, leaving out the globs of the exclude file.

Usage: select-sources.py OUT EXCLUDE_FILE SRC [SRC ...]
Each line of EXCLUDE_FILE is a glob relative to a source folder (`com/evveria/*`), then `#` and its reason.
Both compilers (kotlinc has no excludes) read the mirror.
"""
import fnmatch, os, shutil, sys

out, exclude_file, sources = sys.argv[1], sys.argv[2], sys.argv[3:]
globs = []
for line in open(exclude_file, encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        globs.append(line)
shutil.rmtree(out, ignore_errors=True)
kept = left = 0
for src in sources:
    if not os.path.isdir(src):
        continue
    for root, _, files in os.walk(src):
        for name in files:
            if not name.endswith(('.java', '.kt')):
                continue
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            if any(fnmatch.fnmatch(rel, g) for g in globs):
                left += 1
                continue
            target = os.path.join(out, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if os.path.lexists(target):
                sys.exit('select-sources: %s is in two source folders' % rel)
            os.symlink(os.path.abspath(path), target)
            kept += 1
print('select-sources: %d files in the build, %d left out' % (kept, left))
