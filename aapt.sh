#!/bin/bash
# Packs src/main/res, src/main/assets and the manifest into target/resources.ap_ with Debian's aapt.
# Every resource that res/ defines gets the id that the first commit's R.java gives it: public.xml and the
# list of ids are made here from R.java and res/, so they always follow what res/ holds. aapt writes no R of
# its own; R.java stays the R the code compiles against.
set -e
cd "$(dirname "$0")"
R=src/main/java/com/talraro/huixue/R.java
OUT=target/res
rm -rf "$OUT" && mkdir -p target && cp -r src/main/res "$OUT"
mkdir -p "$OUT/values"

# "type name" of every resource defined in res/ (styles keep their dotted name after a third field)
{
	for dir in src/main/res/*/; do
		type=$(basename "$dir"); type=${type%%-*}
		[ "$type" = values ] && continue
		for f in "$dir"*; do
			[ -f "$f" ] || continue
			n=$(basename "$f"); echo "$type ${n%%.*}"
		done
	done
	cat src/main/res/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -o '<[a-z-]*[^>]*name="[^"]*"[^>]*>' | \
	sed -n -E -e 's/^<(string|color|dimen|attr|drawable|integer|bool)[ >].*name="([^"]*)".*/\1 \2/p' \
		-e 's/^<(string-array|integer-array|array)[ >].*name="([^"]*)".*/array \2/p' \
		-e 's/^<item .*type="([^"]*)".*name="([^"]*)".*/\1 \2/p' \
		-e 's/^<item .*name="([^"]*)".*type="([^"]*)".*/\2 \1/p' \
		-e 's/^<style .*name="([^"]*)".*/style \1/p'
} | awk '{n=$2; if ($1=="style") gsub(/\./,"_",n); print $1, n, $2}' | sort -u > target/res-defined.txt

# ids made with @+id in layouts and menus, declared in values so that they can be public
grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res 2>/dev/null | sed 's#@+id/##' | sort -u > target/res-ids.txt

awk -v defined=target/res-defined.txt -v ids=target/res-ids.txt '
	BEGIN {
		while ((getline l < defined) > 0) { split(l, a, " "); real[a[1] " " a[2]] = a[3] }
		while ((getline l < ids) > 0) { real["id " l] = l; isid[l] = 1 }
	}
	/public static final class/ { type = $5 }
	type != "styleable" && /public static final int [A-Za-z0-9_]+=0x/ {
		split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;.*/, "", id)
		if ((type " " name) in real) {
			pub = pub sprintf("\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, real[type " " name], id)
			if (type == "id" && (name in isid)) decl = decl sprintf("\t<item type=\"id\" name=\"%s\"/>\n", name)
		}
	}
	END {
		printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s</resources>\n", decl > "target/res/values/gen_ids.xml"
		printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s</resources>\n", pub > "target/res/values/public.xml"
	}' "$R"

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S "$OUT" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
