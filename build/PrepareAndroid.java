// Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path, so this unzips
// each AAR that copy-dependencies left in <build>/aar-files, puts its classes into <build>/classes, the
// test AARs' classes into <build>/test-aar-classes, and runs Debian's aapt over the app's and the AARs'
// resources to make the R classes (<build>/generated-sources/r) and <build>/resources.ap_ for Robolectric.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class PrepareAndroid {
    /**
     * Colon-separated package names handed to aapt's --extra-packages, so the R class is also
     * generated in each of these packages and library code that refers to its own R finds the ids
     * merged from all resource directories.
     */
    static final String EXTRA_PACKAGES = "android.support.v7.appcompat:android.support.coordinatorlayout:"
            + "android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:com.facebook.drawee";

    public static void main(String[] args) throws Exception {
        // args[0] is the build directory, while the manifest and the app's res paths are resolved
        // against the working directory, so the step must run from the project root.
        Path build = Paths.get(args[0]);
        List<String> resDirs = new ArrayList<>();
        resDirs.add("src/main/res");
        // aapt lets the first -S directory that defines a resource win, so app resources come
        // first, then the stubs, then the AARs in sorted order.
        if (Files.isDirectory(Paths.get("stubs/libs/res"))) resDirs.add("stubs/libs/res");
        resDirs.addAll(unpackAll(build.resolve("aar-files"), build.resolve("aar"), build.resolve("classes")));
        // The test AARs' res directories are dropped here: only their classes are unpacked, and
        // they add nothing to R or resources.ap_.
        unpackAll(build.resolve("test-aar-files"), build.resolve("test-aar"), build.resolve("test-aar-classes"));
        Path ap = build.resolve("resources.ap_");
        Path rDir = build.resolve("generated-sources/r");
        // Skips aapt when both outputs exist and no res file or the manifest is newer than
        // resources.ap_: a res file stamped 1000 ms with the .ap_ at 2000 ms skips aapt. Freshly
        // unzipped AAR files carry the current time, so a new AAR forces a rerun.
        if (Files.exists(ap) && Files.isDirectory(rDir) && newest(resDirs) < Files.getLastModifiedTime(ap).toMillis()) {
            return; // up to date: aapt would rewrite R.java and force a full javac
        }
        Files.createDirectories(rDir);
        // -f overwrites existing outputs and -m writes R.java under package directories inside -J;
        // --auto-add-overlay lets later -S directories add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--extra-packages", EXTRA_PACKAGES, "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk"));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "-F", ap.toString()));
        // inheritIO sends aapt's output to the Maven log, and a non-zero exit fails the build step
        // through the exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** Unzips every AAR of from/ into to/NAME once, its jars into classes/; returns the AARs' res dirs. */
    static List<String> unpackAll(Path from, Path to, Path classes) throws IOException {
        List<String> res = new ArrayList<>();
        if (!Files.isDirectory(from)) return res;
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(from, "*.aar")) {
            for (Path aar : ds) aars.add(aar);
        }
        // Sorting fixes the order of the returned res dirs and of the jar extractions, so when two
        // AARs ship the same class file, the later name deterministically overwrites it in
        // classes/.
        Collections.sort(aars);
        for (Path aar : aars) {
            // Only a trailing ".aar" is removed, so "foo-1.0.aar" unpacks into to/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = to.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            // The stamp is created only after the AAR and all of its jars are extracted, so an
            // interrupted run unpacks that AAR again on the next build.
            if (!Files.exists(stamp)) {
                unzip(aar, dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                        for (Path jar : ds) jars.add(jar);
                    }
                }
                for (Path jar : jars) unzip(jar, classes);
                Files.createFile(stamp);
            }
            // The res dir is returned even when the AAR was unpacked by an earlier run, so aapt
            // always sees every AAR's resources.
            if (Files.isDirectory(dir.resolve("res"))) res.add(dir.resolve("res").toString());
        }
        return res;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because parent directories are created per file;
                // META-INF is skipped so the many jars' manifests and signature files are not
                // piled into the classes directory.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dest, such as "../x", are silently dropped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static long newest(List<String> dirs) throws IOException {
        // Starts from the manifest's time, so a changed manifest alone also forces aapt.
        long newest = Files.getLastModifiedTime(Paths.get("src/main/AndroidManifest.xml")).toMillis();
        for (String dir : dirs) {
            // Files.walk includes each directory itself as well as every file below it; a listed
            // directory that does not exist makes it throw, so src/main/res must exist.
            try (java.util.stream.Stream<Path> s = Files.walk(Paths.get(dir))) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
                }
            }
        }
        return newest;
    }
}
