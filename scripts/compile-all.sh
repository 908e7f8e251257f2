#!/usr/bin/env bash
# Compiles every source file, the build's left-out list ignored, and prints the errors per file:
# a line "== path (N errors)" for each file that has any, then javac's messages for it.
# The classes go to a scratch folder; target/classes is not touched.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=compile
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' > "$out/sources.txt"
javac -nowarn -Xmaxerrs 1000000 -encoding UTF-8 -source 8 -target 8 -proc:none -d "$out/classes" \
    -cp "$(cat target/classpath.txt):target/classes" @"$out/sources.txt" > "$out/errors.txt" 2>&1 || true
python3 - "$out/errors.txt" <<'PY'
import collections, re, sys
per_file = collections.OrderedDict()
current = None
for line in open(sys.argv[1], encoding='utf-8', errors='replace'):
    m = re.match(r'^(\S+\.java):\d+: error: ', line)
    if m:
        current = m.group(1)
        per_file.setdefault(current, []).append(line.rstrip('\n'))
    elif current and not re.match(r'^\d+ errors?$', line) and not line.startswith('Note:'):
        per_file[current].append(line.rstrip('\n'))
for path in sorted(per_file):
    n = sum(1 for l in per_file[path] if ': error: ' in l)
    print('== %s (%d error%s)' % (path, n, '' if n == 1 else 's'))
    print('\n'.join(per_file[path]))
print('%d files with errors' % len(per_file))
PY
rm -rf "$out"
