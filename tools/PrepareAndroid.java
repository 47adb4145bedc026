/*
 * Unpacks the AARs that Maven copied into the target directory and writes their classes to the
 * main or test class output. It renames support-library type references to androidx using a table
 * read from jar configs, then runs aapt over the app's and the libraries' resources. main fills
 * the rename table first, because unpack and copyJar consult it through mapType for every class.
 * rename rewrites only the constant pool's text entries and copies everything after the pool as
 * is.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, `java tools/PrepareAndroid.java <target> <framework-res.apk>`).
 * Maven puts no AAR on a class path, so this unpacks each AAR that copy-dependencies left in target/aar:
 * its classes go to target/classes (test-only AARs to target/test-classes), its res/ to target/aar-res.
 * Classes built on the old support library get their references renamed to androidx with jetifier's table.
 * Then aapt makes R for the app and every library package, and the resources.ap_ that Robolectric loads.
 */
public class PrepareAndroid {
    /**
     * The character class has no '$' or ';', so in "Landroid/support/a/B$C;" the match is
     * "android/support/a/B" and "$C;" passes through untouched.
     */
    static final Pattern SUPPORT_TYPE = Pattern.compile("android/support/[A-Za-z0-9_/]+");
    /**
     * Shared, mutable table filled only by loadJetifier; if its directory is missing it stays
     * empty and mapType returns every type unchanged.
     */
    static Map<String, String> jetifier = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        // Must run before any unpack, since copyJar renames while it copies.
        loadJetifier(target.resolve("aar/tools"));
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> mainNames = new HashSet<>();
        // Directories are sorted, so main AARs unpack in a fixed order; a later AAR's class or
        // resource file overwrites an earlier one at the same path.
        for (Path aar : list(target.resolve("aar/main"))) {
            mainNames.add(aar.getFileName().toString());
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = target.resolve("aar-res").resolve(name);
            String pkg = unpack(aar, target.resolve("classes"), res);
            if (pkg != null) packages.add(pkg);
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            // A test AAR whose file name matches a main one is skipped, so its classes are not
            // copied a second time into test-classes.
            if (!mainNames.contains(aar.getFileName().toString()))
                unpack(aar, target.resolve("test-classes"), null);
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // That fixed package name is dropped from the list before the extra-packages argument is
        // built.
        packages.remove("ru.pelvaFen");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // LinkedHashSet drops duplicate packages but keeps first-seen order; aapt takes the
            // list joined by ':'.
            cmd.add(String.join(":", new LinkedHashSet<>(packages)));
        }
        // The exact argument list is saved, one argument per line, before aapt runs.
        Files.write(target.resolve("aapt-cmd.txt"), String.join("\n", cmd).getBytes("UTF-8"));
        // inheritIO sends aapt's output to the build log; a nonzero exit aborts with an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing directory gives an empty list rather than an error.
        if (!Files.isDirectory(dir)) return out;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path p : ds) out.add(p);
        }
        Collections.sort(out);
        return out;
    }

    /** Unpacks one AAR and returns its manifest package. */
    static String unpack(Path aar, Path classesOut, Path resOut) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String n = entry.getName();
                if (entry.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    byte[] jar = zip.getInputStream(entry).readAllBytes();
                    // Only a library built on the old support library is renamed; androidx ships
                    // some android/support classes of its own that must stay.
                    boolean jetify = !new String(jar, "ISO-8859-1").contains("androidx/");
                    copyJar(new ByteArrayInputStream(jar), classesOut, jetify);
                } else if (resOut != null && n.startsWith("res/")) {
                    Path to = resOut.resolve(n);
                    Files.createDirectories(to.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                    // Only the first package attribute counts; with none, pkg stays null and the
                    // caller adds no package.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        return pkg;
    }

    static void copyJar(InputStream in, Path out, boolean jetify) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            String n = entry.getName();
            // Only class files are kept; META-INF entries and module-info.class are skipped.
            if (entry.isDirectory() || !n.endsWith(".class") || n.startsWith("META-INF/") || n.equals("module-info.class"))
                continue;
            byte[] bytes = jar.readAllBytes();
            String name = n;
            // Dropping the 6 characters of ".class" gives the type name, so
            // "android/support/a/B$C.class" is written to mapped(B) + "$C.class".
            if (jetify && name.startsWith("android/support/")) name = mapType(name.substring(0, name.length() - 6)) + ".class";
            else if (jetify && new String(bytes, "ISO-8859-1").contains("android/support/")) bytes = rename(bytes);
            Path to = out.resolve(name);
            Files.createDirectories(to.getParent());
            Files.write(to, bytes);
        }
    }

    /**
     * Only the outer class is looked up; if it maps to "androidx/x/B", then
     * "android/support/a/B$C" becomes "androidx/x/B$C", and unknown types come back unchanged.
     */
    static String mapType(String type) {
        int inner = type.indexOf('$');
        String outer = inner < 0 ? type : type.substring(0, inner);
        String mapped = jetifier.get(outer);
        if (mapped == null) return type;
        return inner < 0 ? mapped : mapped + type.substring(inner);
    }

    /** Rewrites the class-file constant pool's UTF-8 entries, mapping support-library types to androidx. */
    static byte[] rename(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Magic number, then the minor and major versions, copied as two ints.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes start at 1, so count-1 slots are read.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the same length-prefixed modified UTF-8 as class
                    // files, so a renamed entry gets a correct new length.
                    String s = in.readUTF();
                    Matcher m = SUPPORT_TYPE.matcher(s);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(mapType(m.group())));
                    m.appendTail(sb);
                    out.writeUTF(sb.toString());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double entries use two pool slots, so the next index is skipped.
                    i++;
                    break;
                // These tags all carry a four-byte body, either a value or two indexes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 15:
                    // Method handle: a one-byte kind, then a two-byte index.
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    // The remaining tags carry one two-byte index.
                    out.writeShort(in.readUnsignedShort());
            }
        }
        // Everything after the pool refers to entries by index, so it is copied unchanged even
        // though the pool's length changed.
        in.transferTo(out);
        return buf.toByteArray();
    }

    /** Reads the "android/support/X": "androidx/Y" type pairs of jetifier-core's bundled config. */
    static void loadJetifier(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return;
        // Whitespace is allowed around the colon; when an old name appears more than once, the
        // last pair read wins.
        Pattern pair = Pattern.compile("\"(android/support/[^\"]+)\"\\s*:\\s*\"(androidx/[^\"]+)\"");
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.jar")) {
            for (Path jarPath : ds) {
                try (ZipFile zip = new ZipFile(jarPath.toFile())) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = e.nextElement();
                        if (!entry.getName().endsWith(".config")) continue;
                        Matcher m = pair.matcher(new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
                        while (m.find()) jetifier.put(m.group(1), m.group(2));
                    }
                }
            }
        }
    }
}
