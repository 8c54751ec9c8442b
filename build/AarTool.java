/*
 * Turns the dependency AARs into files a plain javac and Robolectric build can use, in a fixed
 * order. main deletes target/aar, unpacks the main AARs and then the test AARs, patches each main
 * AAR's res, builds one aapt command line from the app and the main AAR directories, and runs it.
 * It then syncs the generated R.java files and writes the Robolectric config. unpackAll returns
 * the main AAR directories in name order, and that is also the order of their -S arguments.
 * Everything goes through writeIfChanged except the unpacked AAR tree, which is rewritten in
 * place, and the resource apk, which aapt writes itself.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by maven-antrun-plugin in generate-sources (see pom.xml):
 *
 * <pre>java build/AarTool.java BASEDIR TARGETDIR FRAMEWORK_RES_APK</pre>
 *
 * <ol>
 *   <li>Unzips each AAR of target/aar-files/main and target/aar-files/test (copied there by
 *       maven-dependency-plugin) to target/aar/NAME/, and extracts the classes of its classes.jar and
 *       libs/*.jar into target/classes (test AARs: target/test-classes).</li>
 *   <li>Rewrites three aapt2-only idioms in the AARs' res that aapt v1 rejects (see rewriteRes).</li>
 *   <li>Runs aapt once: R.java for the app package and for every AAR package with a non-empty R.txt
 *       (into target/generated-sources/aapt), and the resource apk target/aapt/resources.ap_.</li>
 *   <li>Writes target/generated-test-resources/aapt/com/android/tools/test_config.properties, read by
 *       Robolectric.</li>
 * </ol>
 *
 * Files are written only when their content changes (extracted classes keep their zip timestamps), so
 * an unchanged build recompiles nothing. Errors go to stderr with exit code 1; the pom shows them.
 */
public class AarTool {

    /**
     * Both the aapt lookup and the framework res check end their failure message with this install
     * command.
     */
    static final String APT_HINT = "apt-get install -y aapt android-framework-res";

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            fail("usage: java build/AarTool.java BASEDIR TARGETDIR FRAMEWORK_RES_APK");
        }
        // Making these absolute and normalized lets the startsWith checks in unzip and
        // extractClasses compare like with like. It also makes every path passed to aapt or
        // written to test_config.properties absolute.
        Path base = Path.of(args[0]).toAbsolutePath().normalize();
        Path target = Path.of(args[1]).toAbsolutePath().normalize();
        Path framework = Path.of(args[2]);

        Path aapt = findAapt();
        // fail never returns, because it ends the JVM with exit code 1, so the lines below may
        // assume each checked value is present.
        if (aapt == null) {
            fail("aapt not found on PATH. Install it with: " + APT_HINT);
        }
        if (!Files.isRegularFile(framework)) {
            fail(framework + " not found. Install it with: " + APT_HINT);
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        if (!Files.isRegularFile(manifest)) {
            fail(manifest + " not found");
        }
        String appPackage = manifestPackage(manifest);
        if (appPackage == null) {
            fail(manifest + " has no package= attribute (aapt names the R class after it)");
        }

        Path aarRoot = target.resolve("aar");
        // Deleting the whole tree first means unzip's Files.copy, which does not replace existing
        // files, always writes into empty directories, and r-tmp holds only this run's R.java
        // files.
        deleteTree(aarRoot);
        // Main classes go to target/classes and test classes to target/test-classes; each call has
        // its own first-wins set, so a class found in both lists lands in both trees. Only the
        // main AAR directories are kept, because test AARs add no res and no R classes.
        List<Path> mainAars = unpackAll(target.resolve("aar-files/main"), aarRoot, target.resolve("classes"));
        unpackAll(target.resolve("aar-files/test"), aarRoot, target.resolve("test-classes"));

        // aapt: the app's res first (the first -S defining a resource wins), then the AARs' res
        List<String> cmd = new ArrayList<>(List.of(aapt.toString(), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString()));
        // r-tmp lives under the tree deleted above, so aapt always writes into an empty directory.
        Path rTmp = aarRoot.resolve("r-tmp");
        Path apk = target.resolve("aapt/resources.ap_");
        Files.createDirectories(rTmp);
        Files.createDirectories(apk.getParent());
        // -J receives the generated R.java files in package directories, and -F receives the
        // packaged resources.
        cmd.addAll(List.of("-J", rTmp.toString(), "-F", apk.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            cmd.addAll(List.of("-S", appRes.toString()));
        }
        // A TreeSet keeps the package list sorted and free of duplicates, so the same AARs give
        // the same command line on every run.
        Set<String> extraPackages = new TreeSet<>();
        for (Path dir : mainAars) {
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !isEmptyDir(res)) {
                rewriteRes(res);
                cmd.addAll(List.of("-S", res.toString()));
            }
            Path rTxt = dir.resolve("R.txt");
            Path aarManifest = dir.resolve("AndroidManifest.xml");
            // An AAR gets its own R class only when its R.txt is non-empty and its manifest has a
            // package. An AAR that shares the app's package is skipped because aapt writes that R
            // class anyway.
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0 && Files.isRegularFile(aarManifest)) {
                String pkg = manifestPackage(aarManifest);
                if (pkg != null && !pkg.equals(appPackage)) {
                    extraPackages.add(pkg);
                }
            }
        }
        // the app's assets, then the ones the build makes (target/generated-assets: Cordova's cordova.js)
        for (Path assets : List.of(base.resolve("src/main/assets"), target.resolve("generated-assets"))) {
            if (Files.isDirectory(assets)) {
                cmd.addAll(List.of("-A", assets.toString()));
            }
        }
        if (!extraPackages.isEmpty()) {
            // Packages are joined with ':', so the packages a.b and c.d give "a.b:c.d".
            cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        }
        runAapt(cmd);

        // R.java files: copy to the source root only when changed; drop ones no longer generated
        Path genSrc = target.resolve("generated-sources/aapt");
        // Holds every path written this run. Any other file under generated-sources/aapt is left
        // over from an AAR that is gone or now has an empty R.txt, and is deleted below; its
        // directories are left in place.
        Set<Path> wanted = new HashSet<>();
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(rTmp)) {
            rFiles = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : rFiles) {
            // Relativizing keeps the package directories, so r-tmp/com/x/R.java becomes
            // generated-sources/aapt/com/x/R.java.
            Path dest = genSrc.resolve(rTmp.relativize(f).toString());
            wanted.add(dest);
            // A null time gives a changed R.java the current time, so javac sees it as new.
            writeIfChanged(dest, Files.readAllBytes(f), null);
        }
        if (Files.isDirectory(genSrc)) {
            try (Stream<Path> s = Files.walk(genSrc)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    if (!wanted.contains(f)) {
                        Files.delete(f);
                    }
                }
            }
        }

        // The manifest and apk paths are absolute because they derive from the normalized base and
        // target.
        String config = "# generated by build/AarTool.java; read by Robolectric (DefaultManifestFactory)\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage + "\n";
        writeIfChanged(target.resolve("generated-test-resources/aapt/com/android/tools/test_config.properties"),
                config.getBytes(StandardCharsets.UTF_8), null);

        System.out.println("AarTool: " + mainAars.size() + " main AARs, R for " + appPackage + " + "
                + extraPackages.size() + " AAR packages, " + target.relativize(apk));
    }

    // ---------------------------------------------------------------------------------------------

    static void fail(String message) {
        // No caller ever continues after this call.
        System.err.println("AarTool: " + message);
        System.exit(1);
    }

    /**
     * Searches the PATH entries in order and then /usr/bin, and returns the first regular,
     * executable file named aapt, or null. A null PATH leaves only /usr/bin to search.
     */
    static Path findAapt() {
        String path = System.getenv("PATH");
        List<String> dirs = new ArrayList<>();
        if (path != null) {
            dirs.addAll(List.of(path.split(java.io.File.pathSeparator)));
        }
        dirs.add("/usr/bin");
        for (String d : dirs) {
            Path p = Path.of(d, "aapt");
            if (Files.isRegularFile(p) && Files.isExecutable(p)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Finds the first <manifest tag and the double-quoted value of its package attribute; [^>]*?
     * keeps the search inside that tag. For <manifest xmlns:android="…" package="com.a.b">, group
     * 1 is com.a.b, while a single-quoted value does not match.
     */
    static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        // No match gives null, which main treats as fatal for the app manifest and as "no R class"
        // for an AAR.
        return m.find() ? m.group(1) : null;
    }

    /** Unzips every *.aar of {@code from} (sorted by name) and extracts its classes into {@code classes}. */
    static List<Path> unpackAll(Path from, Path aarRoot, Path classes) throws IOException {
        List<Path> dirs = new ArrayList<>();
        // A missing source directory gives an empty list, so a build with no test AARs needs no
        // target/aar-files/test.
        if (!Files.isDirectory(from)) {
            return dirs;
        }
        List<Path> aars;
        try (Stream<Path> s = Files.list(from)) {
            // Name order decides which AAR wins a duplicate class and fixes the -S order of the
            // AARs' res.
            aars = s.filter(p -> p.getFileName().toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // Shared by every jar in this call: the first jar that holds an entry name writes it, and
        // later jars skip that name.
        Set<String> written = new HashSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // Strips the .aar suffix, so foo-1.0.aar unpacks to aar/foo-1.0.
            Path dir = aarRoot.resolve(name.substring(0, name.length() - ".aar".length()));
            unzip(aar, dir);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.isRegularFile(classesJar)) {
                extractClasses(classesJar, classes, written);
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    // The jars in libs come after classes.jar, so classes.jar wins over the AAR's
                    // bundled jars, and the bundled jars are taken in path order.
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) {
                        extractClasses(jar, classes, written);
                    }
                }
            }
            dirs.add(dir);
        }
        return dirs;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as ../x, stops the build with an
                // IOException instead of being written.
                if (!out.startsWith(dir)) {
                    throw new IOException("bad entry " + e.getName() + " in " + zip);
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // The parent directory is created for file entries too, because a zip need not
                    // list a directory entry before its files.
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        Files.copy(in, out);
                    }
                }
            }
        }
    }

    /** Copies the entries of a jar (not its signature/manifest) into a class directory; the first AAR wins. */
    static void extractClasses(Path jar, Path classes, Set<String> written) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                // Skips directories, the jar manifest, and top-level signature files such as
                // META-INF/CERT.SF or .RSA. The startsWith test spares the regex for every entry
                // outside META-INF.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")
                        || (n.startsWith("META-INF/") && n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"))) {
                    continue;
                }
                // add returns false for a name an earlier jar already wrote, so the first copy
                // wins and later copies are not even compared.
                if (!written.add(n)) {
                    continue;
                }
                Path out = classes.resolve(n).normalize();
                if (!out.startsWith(classes)) {
                    throw new IOException("bad entry " + n + " in " + jar);
                }
                // The zip timestamp is kept when the bytes change; if the entry has no time, the
                // result is null and the file keeps its write time.
                writeIfChanged(out, zin.readAllBytes(), e.getLastModifiedTime());
            }
        }
    }

    static void writeIfChanged(Path out, byte[] data, FileTime time) throws IOException {
        // Equal bytes return early, so the file and its modification time stay untouched and
        // incremental builds see nothing new.
        if (Files.isRegularFile(out) && java.util.Arrays.equals(Files.readAllBytes(out), data)) {
            return;
        }
        Files.createDirectories(out.getParent());
        Files.write(out, data);
        if (time != null) {
            Files.setLastModifiedTime(out, time);
        }
    }

    /**
     * The captured whitespace is put back after the new tag, so <id name="x"/> becomes <item
     * type="id" name="x"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id(\\s)");
    /**
     * Covers the long form, so <id name="x"></id> ends in </item>.
     */
    static final Pattern ID_END = Pattern.compile("</id\\s*>");
    /**
     * The lazy match handles each declare-styleable block on its own, so attrs between blocks are
     * never touched.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable\\s*>", Pattern.DOTALL);
    /**
     * Matches opening <attr> tags, self-closing or not, whose name starts with android:.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*\\bname\\s*=\\s*\"android:[^\"]*\"[^>]*>");
    /**
     * Takes the leading whitespace too, so <attr name="android:translationX" format="dimension"/>
     * becomes <attr name="android:translationX"/>.
     */
    static final Pattern FORMAT = Pattern.compile("\\s+format\\s*=\\s*\"[^\"]*\"");

    static final Pattern ID_REF = Pattern.compile("\"@id/");

    /**
     * Rewrites three aapt2 idioms in an AAR's res that aapt v1 rejects:
     * <ul>
     *   <li>{@code <id name="x"/>} in values: "Found tag id where item is expected";</li>
     *   <li>{@code format=} on an android: attr inside a declare-styleable: "Attribute
     *       android:translationX has already been defined" (constraintlayout);</li>
     *   <li>a forward reference {@code "@id/x"} to an id that the same file declares later with
     *       {@code @+id/x}: "No resource found that matches the given name" (material's timepicker
     *       layouts). Every {@code "@id/} outside values becomes {@code "@+id/}, which declares the id
     *       if it does not exist yet and is otherwise the same reference.</li>
     * </ul>
     */
    static void rewriteRes(Path res) throws IOException {
        // Visits only the direct subdirectories of res and their .xml files. A directory counts as
        // values when its name starts with values, as in values or values-v21. Files are edited in
        // place under target/aar, and only when their text changes.
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        for (Path d : dirs) {
            boolean values = d.getFileName().toString().startsWith("values");
            List<Path> files;
            try (Stream<Path> s = Files.list(d)) {
                files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path f : files) {
                if (values) {
                    rewriteValues(f);
                } else {
                    String text = Files.readString(f, StandardCharsets.UTF_8);
                    String fixed = ID_REF.matcher(text).replaceAll("\"@+id/");
                    if (!fixed.equals(text)) {
                        Files.writeString(f, fixed, StandardCharsets.UTF_8);
                    }
                }
            }
        }
    }

    /** The two values rewrites; see {@link #rewriteRes}. */
    static void rewriteValues(Path f) throws IOException {
        String text = Files.readString(f, StandardCharsets.UTF_8);
        String fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\"$1");
        fixed = ID_END.matcher(fixed).replaceAll("</item>");
        // Rebuilds the text block by block: appendReplacement copies the text before each
        // declare-styleable block unchanged, and appendTail copies the text after the last block.
        Matcher sm = STYLEABLE.matcher(fixed);
        StringBuilder sb = new StringBuilder();
        while (sm.find()) {
            Matcher am = ANDROID_ATTR.matcher(sm.group());
            StringBuilder block = new StringBuilder();
            while (am.find()) {
                // quoteReplacement is needed because a tag can contain $ or \, which
                // appendReplacement would otherwise read as group references or escapes.
                am.appendReplacement(block, Matcher.quoteReplacement(FORMAT.matcher(am.group()).replaceAll("")));
            }
            am.appendTail(block);
            sm.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        sm.appendTail(sb);
        fixed = sb.toString();
        if (!fixed.equals(text)) {
            Files.writeString(f, fixed, StandardCharsets.UTF_8);
        }
    }

    static void runAapt(List<String> cmd) throws IOException, InterruptedException {
        // Merging stderr into stdout gives one stream, which is read to its end before waitFor, so
        // aapt never blocks on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        int rc = p.waitFor();
        String text = out.toString(StandardCharsets.UTF_8);
        if (rc != 0) {
            // On failure the full output and the command are shown, and fail ends the build.
            fail("aapt failed (exit " + rc + "):\n" + text + "\ncommand: " + String.join(" ", cmd));
        }
        // aapt prints warnings for the AAR resources it overlays; keep the log short
        text.lines().filter(l -> l.contains("ERROR") || l.contains("error:")).forEach(System.out::println);
    }

    static boolean isEmptyDir(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            // Returns true when the listing has no entry at all.
            return s.findAny().isEmpty();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every child before its parent directory, so each directory
            // is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
