#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from ac/R.java.

ac/R.java is the app's one R with fixed numeric ids; aapt must give each resource that res/
defines the same id. Run after adding resources: it pins every defined resource, and declares
in ids.xml every id that R.java names and a layout uses (aapt pins only ids declared in values).
"""
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else "."
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/renralix/kaoqin/app/ac/R.java"), encoding="utf-8").read()

ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    kind = block.group(1)
    if kind == "styleable":
        continue
    for name, value in re.findall(r"int (\w+) = (\d+);", block.group(2)):
        ids.setdefault(kind, {})[name] = int(value)

defined = {}
used_ids = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "array": "array", "integer-array": "array", "attr": "attr"}
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(path)):
        text = open(os.path.join(path, f), encoding="utf-8", errors="replace").read()
        used_ids.update(re.findall(r"@\+id/(\w+)", text))
        if kind == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for tag, name in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style|attr)\s+[^>]*?name=\"([\w.]+)\"", text):
                defined.setdefault(VALUE_TAGS[tag], set()).add(name.replace(".", "_"))
        else:
            defined.setdefault(kind, set()).add(f.split(".")[0])

declared_ids = sorted(n for n in used_ids if n in ids.get("id", {}))
defined["id"] = set(declared_ids)
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for n in declared_ids:
        out.write(f"    <item type=\"id\" name=\"{n}\"/>\n")
    out.write("</resources>\n")

missing = []
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind in sorted(defined):
        for name in sorted(defined[kind]):
            value = ids.get(kind, {}).get(name)
            if value is None:
                missing.append(f"{kind}/{name}")
                continue
            out.write(f"    <public type=\"{kind}\" name=\"{name}\" id=\"0x{value:08x}\"/>\n")
    out.write("</resources>\n")
for m in missing:
    print("not in R.java: " + m)
