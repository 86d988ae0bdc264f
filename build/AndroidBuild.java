// Build helper run by Maven (exec-maven-plugin) with the JDK's source launcher, so that it works the same
// on x86 and Arm. Maven puts no AAR on a class path and has no Android resource step, so this file does:
//   1. unpacks the classes of every AAR into the output folder (test AARs into the test output folder);
//   2. copies the AARs' resources, rewritten where Debian's aapt 10 (framework-res of API 29) rejects them;
//   3. copies the sources to target/src-main;
//   4. runs aapt over the app's and the AARs' resources: the resource package Robolectric reads, and R;
//   5. writes and compiles one R class per library package from its R.txt, with the app's final values.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * All methods are static and share the two paths below, so main must set them before any helper
 * runs.
 */
public class AndroidBuild {
    /**
     * base is the project folder from args[0] and target its "target" folder; every output path is
     * resolved against one of them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // The framework resource package that aapt links against with -I; it is passed through as
        // given.
        String frameworkRes = args[1];

        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
        // Test AARs are matched against these file names, so an AAR that is also a main dependency
        // is unpacked only into the main output folder.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // TreeMaps keep service files and library packages in sorted order, so the written files
        // and generated R classes come out the same on every run.
        Map<String, List<String>> services = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        // Several AARs can declare the same package; each adds its own R.txt copy here, and
        // writeLibraryR merges them into one R class.
        Map<String, List<Path>> rTxtByPackage = new TreeMap<>();
        for (Path aar : mainAars) {
            unpackAar(aar, classes, services, resDirs, rTxtByPackage);
        }
        writeServices(classes, services);
        Map<String, List<String>> testServices = new TreeMap<>();
        for (Path aar : list(target.resolve("aars/test"), ".aar")) {
            if (!mainNames.contains(aar.getFileName().toString())) {
                // Passing null for both collections means test AARs add only classes and service
                // files, with no resources and no R class.
                unpackAar(aar, testClasses, testServices, null, null);
            }
        }
        writeServices(testClasses, testServices);

        copySources();

        Path gen = target.resolve("r-gen");
        // The stamp covers the resource folders that unpackAar just collected, so it must be taken
        // after the main AARs are unpacked.
        String stamp = resourceStamp(resDirs);
        Path stampFile = target.resolve("r-gen.stamp");
        // The stamp alone is not enough to skip: the resource package and the app's compiled R
        // class must also still exist, or everything runs again.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(target.resolve("app.ap_"))
                && Files.exists(classes.resolve("com/quamerel/fei/R.class"))) {
            return;
        }
        // The stamp is removed before aapt runs and written again only at the end, so a failed
        // aapt or javac run leaves no stamp and the next build starts over.
        Files.deleteIfExists(stampFile);
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java under its package folders in gen, and --output-text-symbols writes the
        // R.txt that readSymbols reads. --auto-add-overlay lets later -S folders add resources the
        // first one lacks. The app's own res folder goes first, and aapt gives the first matching
        // -S folder precedence.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "--output-text-symbols", gen.toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-F", target.resolve("app.ap_").toString(), "--max-res-version", "29",
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // inheritIO sends aapt's messages to Maven's log; a non-zero exit stops the build before
        // any R class is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The app's final ids keyed by "type name", for example "string app_name" → "0x7f0e001b",
        // with int[] values kept as their brace text.
        Map<String, String> values = readSymbols(gen.resolve("R.txt"));
        Path rSources = target.resolve("r-sources");
        // The folder is rebuilt from scratch, so R classes of libraries that are no longer
        // dependencies are not compiled again.
        deleteTree(rSources);
        List<File> javaFiles = new ArrayList<>();
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path p : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                // The aapt output keeps its package path under r-sources, for example
                // com/quamerel/fei/R.java.
                Path out = rSources.resolve(gen.relativize(p));
                Files.createDirectories(out.getParent());
                Files.copy(p, out);
                javaFiles.add(out.toFile());
            }
        }
        for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet()) {
            // aapt has already generated the app's own R, and a second class of the same name
            // would clash.
            if (e.getKey().equals("com.quamerel.fei")) continue;
            javaFiles.add(writeLibraryR(rSources, e.getKey(), e.getValue(), values));
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // No class path is needed because the R sources refer to nothing outside themselves;
            // -implicit:none stops javac writing classes for any source it pulls in implicitly.
            List<String> options = List.of("-d", classes.toString(), "--release", "17", "-nowarn", "-implicit:none");
            boolean ok = javac.getTask(null, fm, null, options, null, fm.getJavaFileObjectsFromFiles(javaFiles)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
        Files.writeString(stampFile, stamp);
    }

    // Names, sizes and times of every resource input; the same stamp means aapt would write the same.
    static String resourceStamp(List<Path> resDirs) throws IOException {
        // Each input file adds a line of path, size and modification time, in a fixed order.
        StringBuilder sb = new StringBuilder();
        List<Path> inputs = new ArrayList<>(List.of(base.resolve("src/main/AndroidManifest.xml"),
                base.resolve("src/main/res"), base.resolve("src/main/assets")));
        inputs.addAll(resDirs);
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                // Sorted so the order of the walk cannot change the stamp.
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    sb.append(p).append(' ').append(Files.size(p)).append(' ')
                            .append(Files.getLastModifiedTime(p).toMillis()).append('\n');
                }
            }
        }
        // The hash of the text in hex followed by its length, e.g. "5f1a2c" and 4821 give
        // "5f1a2c4821"; a change in length changes the stamp even if the hashes match.
        return Integer.toHexString(sb.toString().hashCode()) + sb.length();
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting by name fixes the unpack order. That order decides which jar's copy of a
            // class path is written last, and it also sets the order in which AAR resource folders
            // reach aapt.
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Jars are unpacked only while the AAR's marker is missing. Resources are gathered only when
     * resDirs is given, and reused when the marker exists and the rewritten folder is still there.
     * R.txt is copied again on every call.
     */
    static void unpackAar(Path aar, Path out, Map<String, List<String>> services, List<Path> resDirs,
                          Map<String, List<Path>> rTxtByPackage) throws IOException {
        // The AAR's file name without ".aar" names its marker, its resource folder, its R.txt copy
        // and its kotlin_module prefix.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // The marker lives in the output folder, so that a wiped output folder is unpacked again.
        Path marker = out.resolve("META-INF/aar-unpacked").resolve(name);
        boolean unpacked = Files.exists(marker);
        Path resOut = target.resolve("aar-res").resolve(name);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            String pkg = null;
            ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
            if (manifest != null) {
                // The package is read from the manifest text; with no manifest or no match, pkg
                // stays null and the AAR's R.txt is skipped.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, manifest));
                if (m.find()) pkg = m.group(1);
            }
            // The map holds two kinds of entry: macro name to macro body, and "@dimen/x" to
            // "@fraction/x" for percent dimens. rewrite tells them apart by the "@dimen/" prefix.
            Map<String, String> macros = new HashMap<>();
            List<ZipEntry> res = new ArrayList<>();
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (!unpacked && (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) {
                    unpackJar(zip.getInputStream(e), out, name, services);
                } else if (resDirs != null && n.startsWith("res/") && !e.isDirectory()) {
                    res.add(e);
                    // All values files are scanned before any file is written, so a macro defined
                    // in one file is replaced in every other file of the same AAR.
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL).matcher(read(zip, e));
                        while (m.find()) macros.put(m.group(1), m.group(2).trim());
                        // A dimension in percent is a fraction, which aapt 10 refuses as a dimen.
                        m = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>").matcher(read(zip, e));
                        while (m.find()) macros.put("@dimen/" + m.group(1), "@fraction/" + m.group(1));
                    }
                }
            }
            // Reused only when this AAR was unpacked before and its rewritten folder survived;
            // otherwise the folder is built again.
            if (resDirs != null && !res.isEmpty() && unpacked && Files.isDirectory(resOut)) {
                resDirs.add(resOut);
            } else if (resDirs != null && !res.isEmpty()) {
                // Cleared first so files the AAR no longer holds do not linger.
                deleteTree(resOut);
                for (ZipEntry e : res) {
                    // Stripping "res/" keeps the rest of the path, so "res/values/values.xml"
                    // lands in resOut/values/values.xml.
                    Path dest = resOut.resolve(e.getName().substring(4));
                    Files.createDirectories(dest.getParent());
                    // Only XML is rewritten, with the values rules for any folder starting with
                    // values, such as values-v21; other files are copied byte for byte.
                    if (e.getName().endsWith(".xml")) {
                        Files.writeString(dest, rewrite(read(zip, e), e.getName().startsWith("res/values"), macros));
                    } else {
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, dest);
                        }
                    }
                }
                resDirs.add(resOut);
            }
            ZipEntry rTxt = zip.getEntry("R.txt");
            // An AAR without a package, without R.txt or with an empty one gets no R class.
            if (rTxtByPackage != null && pkg != null && rTxt != null && zip.getEntry("R.txt").getSize() != 0) {
                // Copies are named after the AAR, so two AARs with the same package keep separate
                // files.
                Path copy = target.resolve("aar-rtxt").resolve(name + ".txt");
                Files.createDirectories(copy.getParent());
                Files.writeString(copy, read(zip, rTxt));
                rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).add(copy);
            }
        }
        Files.createDirectories(marker.getParent());
        // The marker is written only after the whole AAR is handled, so an unpack that failed
        // partway runs again next time.
        if (!unpacked) Files.writeString(marker, "");
    }

    // The rewrites that aapt 10 with framework-res of API 29 needs for the served AARs' resources.
    static String rewrite(String xml, boolean values, Map<String, String> macros) {
        for (Map.Entry<String, String> m : macros.entrySet()) {
            if (m.getKey().startsWith("@dimen/")) {
                // Only a reference that ends at '<' or '"' is replaced, so "@dimen/foo" becomes
                // "@fraction/foo" but "@dimen/foo_bar" is left alone.
                xml = xml.replace(m.getKey() + "<", m.getValue() + "<").replace(m.getKey() + "\"", m.getValue() + "\"");
                continue;
            }
            // Macro uses as attribute values and as element text are replaced by the macro's body.
            xml = xml.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"");
            xml = xml.replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
        }
        if (values) {
            // Definitions are dropped once their uses hold the body.
            xml = xml.replaceAll("(?s)<macro name=\"[^\"]+\">.*?</macro>", "");
            // Self-closing and open tags both keep their attributes after the tag name.
            xml = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
            // Only the format attribute is removed from declarations of android: attributes: <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            xml = Pattern.compile("<attr[^>]*name=\"android:[^>]*>").matcher(xml)
                    .replaceAll(r -> Matcher.quoteReplacement(r.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
            // A percent dimen is turned into a fraction item, e.g. <dimen name="x">50%</dimen>
            // into <item name="x" type="fraction">50%</item>, which matches the "@fraction/x" that
            // references were rewritten to.
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
            // This runs after the format stripping above, so an lStar declaration that had a
            // format also matches the exact text here.
            xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // Items declared as dimen with fraction format become fraction items; this line and
            // the next cover both orders of the two attributes.
            xml = xml.replaceAll("<item([^>]*)type=\"dimen\"([^>]*)format=\"fraction\"", "<item$1type=\"fraction\"$2");
            xml = xml.replaceAll("<item([^>]*)format=\"fraction\"([^>]*)type=\"dimen\"", "<item$1$2type=\"fraction\"");
        } else {
            // Outside values files, a reference to an id becomes a declaration, so an id first met
            // as a reference is created.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unpackJar(InputStream jar, Path out, String aarName, Map<String, List<String>> services) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            String n = e.getName();
            // Entries that belong to a jar as a whole (its manifest, signature files, module
            // descriptor and versioned classes) are left out, since every jar lands in one shared
            // folder.
            if (e.isDirectory() || n.equals("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA") || n.equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            // Service files are gathered rather than copied, so several jars naming the same
            // service are joined by writeServices instead of the last one replacing the rest.
            if (n.startsWith("META-INF/services/")) {
                String text = new String(zin.readAllBytes(), StandardCharsets.UTF_8);
                services.computeIfAbsent(n, k -> new ArrayList<>()).add(text);
                continue;
            }
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) {
                // The AAR name is put in front, so "META-INF/x.kotlin_module" from AAR "a" becomes
                // "META-INF/a_x.kotlin_module" and two AARs cannot overwrite each other's.
                n = "META-INF/" + aarName + "_" + n.substring("META-INF/".length());
            }
            Path dest = out.resolve(n);
            Files.createDirectories(dest.getParent());
            // Files.copy reads only the current entry from the zip stream, and a later jar's copy
            // of the same path replaces an earlier one.
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void writeServices(Path out, Map<String, List<String>> services) throws IOException {
        for (Map.Entry<String, List<String>> e : services.entrySet()) {
            Path dest = out.resolve(e.getKey());
            Files.createDirectories(dest.getParent());
            // The texts are joined with newlines and one is added at the end; the blank lines this
            // can produce are ignored by ServiceLoader.
            Files.writeString(dest, String.join("\n", e.getValue()) + "\n");
        }
    }

    static void copySources() throws IOException {
        Path dest = target.resolve("src-main");
        // Only changed files are written, so that an incremental compile sees what really changed.
        Set<Path> kept = new HashSet<>();
        // Both roots go into one folder; a relative path in both ends up with the stubs copy, as
        // that root is walked second.
        for (Path root : List.of(base.resolve("src/main/java"), base.resolve("stubs/java"))) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Backslashes are turned into slashes so the same path is built on any system.
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    Path d = dest.resolve(rel);
                    kept.add(d);
                    byte[] bytes = Files.readAllBytes(p);
                    // An unchanged file keeps its modification time.
                    if (Files.exists(d) && Arrays.equals(bytes, Files.readAllBytes(d))) continue;
                    Files.createDirectories(d.getParent());
                    Files.write(d, bytes);
                }
            }
        }
        if (Files.isDirectory(dest)) {
            try (Stream<Path> s = Files.walk(dest)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Files that no longer exist in either root are deleted; empty folders stay.
                    if (!kept.contains(p)) Files.delete(p);
                }
            }
        }
    }

    /**
     * Matches R.txt lines such as "int string app_name 0x7f0e001b" or "int[] styleable Foo { 0x1,
     * 0x2 }". The groups are the Java type, the resource type, the name and the rest of the line
     * as the value.
     */
    static final Pattern SYMBOL = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");

    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            Matcher m = SYMBOL.matcher(line);
            // Lines that do not match are skipped, and a repeated type and name keeps its last
            // value.
            if (m.matches()) values.put(m.group(2) + " " + m.group(3), m.group(4));
        }
        return values;
    }

    static File writeLibraryR(Path dir, String pkg, List<Path> rTxts, Map<String, String> values) throws IOException {
        // Types and names are sorted, and a name found in several R.txt files of the same package
        // yields a single field.
        Map<String, Map<String, String>> types = new TreeMap<>();
        for (Path rTxt : rTxts) {
            for (String line : Files.readAllLines(rTxt)) {
                Matcher m = SYMBOL.matcher(line);
                if (!m.matches()) continue;
                String type = m.group(2), name = m.group(3);
                // Values come from the app's R.txt, so the library's constants equal the ids in
                // the resource package the app ships.
                String value = values.get(type + " " + name);
                if (value == null) {
                    // Left out by --max-res-version 29 (resources of API 31 and later); never read here.
                    value = m.group(1).equals("int") ? "0" : "{ }";
                }
                types.computeIfAbsent(type, k -> new TreeMap<>()).put(name, m.group(1) + " " + name + " = " + value);
            }
        }
        // The result reads, for example, "public static final class string { public static final
        // int app_name = 0x7f0e001b; }" inside a final R class.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n");
            for (String field : t.getValue().values()) {
                sb.append("        public static final ").append(field).append(";\n");
            }
            sb.append("    }\n");
        }
        sb.append("}\n");
        Path out = dir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
        return out.toFile();
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Deepest paths sort first in reverse order, so each file is deleted before the folder
            // that holds it.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
