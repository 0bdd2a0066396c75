/*
 * Extracts every AAR in the aars folder: jar contents go straight into the shared classes folder,
 * while res, R.txt and the manifest go into a per-AAR exploded folder. Unless classesOnly is true,
 * library resources are rewritten into forms aapt v1 accepts, and then one aapt package run links
 * the app resources, all library resource folders and the assets. That run produces the app
 * R.java, the resource apk and a text symbol table. The symbol table is the single source of
 * values for the R.java copies of extra packages and the per-library R classes, so linking must
 * finish before any of them is written.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper: puts the classes of each AAR on the class path (unzipped into the classes folder), links the app's
 * resources with every AAR's resources by Debian's aapt against framework-res.apk, and writes R.java for the app,
 * for the other packages whose R the app imports, and for each library (its own symbols only), the resource apk and
 * Robolectric's test_config.properties. Arguments are key=value (see pom.xml).
 */
public class AarPrep {
    /**
     * Filled once by main from the command line and then read throughout it; a key that is missing
     * yields null, which Paths.get rejects, so every path key must be supplied.
     */
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] a) throws Exception {
        // Splits at the first '=', so a value may itself contain '='; an argument without '='
        // gives index -1, and substring(0, -1) throws.
        for (String s : a) { int i = s.indexOf('='); arg.put(s.substring(0, i), s.substring(i + 1)); }
        Path aars = Paths.get(arg.get("aars")), classes = Paths.get(arg.get("classes"));
        Files.createDirectories(classes);
        List<Path> list = new ArrayList<>();
        // Sorting fixes the order in which AARs are unpacked and in which their res folders reach
        // aapt, so when two AARs hold the same class file the later one overwrites it; a missing
        // aars folder just leaves the list empty.
        if (Files.isDirectory(aars)) try (Stream<Path> s = Files.list(aars)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(list::add); }
        Path exploded = aars.resolve("exploded");
        List<String[]> libs = new ArrayList<>(); // package, R.txt path
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : list) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = exploded.resolve(name);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Both the main classes.jar and any jars bundled under libs/ are unpacked into
                    // the one classes folder that all AARs share.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unjar(in, classes); }
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            // With classesOnly=true an AAR contributes only its classes; its copied resources are
            // never sanitised or linked.
            if ("true".equals(arg.get("classesOnly"))) continue;
            Path res = dir.resolve("res");
            // A res folder left with no files after sanitise deletes its high-version folders is
            // not passed to aapt.
            if (Files.isDirectory(res)) { sanitise(res); if (hasFiles(res)) resDirs.add(res); }
            Path rtxt = dir.resolve("R.txt"), man = dir.resolve("AndroidManifest.xml");
            // A library gets its own R class only when it has a non-empty R.txt and a manifest
            // whose package can be read; the regex takes the first package="..." in the file.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(man)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
                if (m.find()) libs.add(new String[]{m.group(1), rtxt.toString()});
            }
        }
        if ("true".equals(arg.get("classesOnly"))) return;

        Path gen = Paths.get(arg.get("gen")), apk = Paths.get(arg.get("apk"));
        // Clearing gen first removes R.java files that an earlier run wrote for libraries or extra
        // packages.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        Path symbols = apk.getParent().resolve("symbols");
        Files.createDirectories(symbols);
        // -m with -J makes aapt create package folders for R.java under gen, --auto-add-overlay
        // lets a later -S folder add resources that earlier folders lack, and the text symbols
        // supply the values reused below.
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", arg.get("manifest"), "-I", arg.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        Path appRes = Paths.get(arg.get("res"));
        // The app res folder is listed ahead of every library folder, and the library folders
        // follow in sorted AAR order.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = Paths.get(arg.get("assets"));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Records the exact command for rerunning aapt by hand; arguments are joined with single
        // spaces and are not quoted.
        Files.writeString(apk.getParent().resolve("aapt-command.txt"), String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to this process's console, and a non-zero exit stops the
        // run before any symbol file is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // symbol table of the linked app: "type name" -> value
        Map<String, String> values = new HashMap<>();
        // A line such as "int drawable icon 0x7f020000" splits into at most four fields, giving
        // the key "drawable icon" and the value "int 0x7f020000"; the limit keeps a spaced int[]
        // value like "{ 0x1, 0x2 }" whole.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        String pkg = arg.get("package");
        Path appR = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        String appRText = Files.readString(appR);
        // Each extra package gets a copy of the app R.java with only its package line changed, so
        // it carries every app symbol with the app's values; entries left empty by the split are
        // skipped.
        for (String extra : arg.getOrDefault("extraPackages", "").split(":")) {
            if (extra.isEmpty()) continue;
            Path out = gen.resolve(extra.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, appRText.replaceFirst("package " + Pattern.quote(pkg) + ";", "package " + extra + ";"));
        }
        // Seeded with the app package so that a library declaring the same package cannot
        // overwrite the app R.java; when several AARs declare one package, the first in sorted
        // order wins.
        Set<String> done = new HashSet<>(List.of(pkg));
        for (String[] lib : libs) {
            if (!done.add(lib[0])) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(Paths.get(lib[1]))) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                // Values come from the linked table instead of the library's own R.txt, so library
                // ids match the resource apk; names the link did not produce, such as ones defined
                // only in a deleted -v30 folder, are left out.
                String v = values.get(f[1] + " " + f[2]);
                if (v == null) continue;
                String[] tv = v.split(" ", 2);
                // An int[] value such as "{ 0x1, 0x2 }" becomes "new int[]{ 0x1, 0x2 }", while an
                // int value is written as it stands; fields are grouped by resource type.
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static final ").append(tv[0]).append(' ').append(f[2]).append(" = ")
                        .append(tv[0].equals("int[]") ? "new int[]" + tv[1] : tv[1]).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + lib[0] + ";\n\npublic final class R {\n");
            // The TreeMap orders the nested type classes alphabetically, so the same inputs always
            // give the same file.
            types.forEach((t, body) -> sb.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            sb.append("}\n");
            Path out = gen.resolve(lib[0].replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
        Path tc = Paths.get(arg.get("testConfig"));
        Files.createDirectories(tc.getParent());
        // The assets path is written even when that folder does not exist and so was not passed to
        // aapt.
        Files.writeString(tc, "android_merged_manifest=" + arg.get("manifest") + "\nandroid_resource_apk=" + apk
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=" + pkg + "\n");
    }

    /**
     * Copies each entry of a jar stream into classes, skipping directories and every META-INF
     * entry except service files and .kotlin_module files, because && binds tighter than ||.
     */
    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module")) continue;
            Path out = classes.resolve(n).normalize();
            // Entry names that would resolve outside classes, for example through "..", are
            // skipped.
            if (!out.startsWith(classes)) continue;
            Files.createDirectories(out.getParent());
            // Files.copy reads only to the end of the current entry, so the same stream then
            // continues with the next entry.
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites the aapt2-era forms that Debian's aapt v1 rejects, in library resources only. */
    static void sanitise(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            // A folder whose name holds -v with a number above 29, for example values-v31, is
            // deleted with everything in it, while values-v29 stays.
            Matcher m = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
            if (m.find() && Integer.parseInt(m.group(1)) > 29) { deleteTree(d); continue; }
        }
        // Macros are collected from every xml before any file is rewritten, so a reference can be
        // replaced in a file other than the one that defines it; a later definition of the same
        // name overwrites an earlier one.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path x : xmls) {
            String t = Files.readString(x, StandardCharsets.UTF_8);
            Matcher mm = macro.matcher(t);
            while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
        }
        for (Path x : xmls) {
            String t = Files.readString(x, StandardCharsets.UTF_8), o = t;
            // Macro definitions are removed, and each @macro/name is replaced as plain text by the
            // trimmed body of that macro.
            t = macro.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
            boolean values = x.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // In values folders, a bare <id/> becomes an id item, the format is dropped from a
                // redeclared android: attr, and a percentage dimen such as 50% becomes a fraction
                // item.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // Outside values folders every @id reference becomes @+id, so the id is declared
                // where it is used.
                t = t.replaceAll("\"@id/", "\"@+id/");
            }
            // A file is written back only when a rewrite changed it.
            if (!t.equals(o)) Files.writeString(x, t, StandardCharsets.UTF_8);
        }
    }

    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order puts each child path before its parent, so files are deleted before their
        // folders; a failed File.delete is ignored, and a missing path does nothing.
        try (Stream<Path> s = Files.walk(d)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
}
