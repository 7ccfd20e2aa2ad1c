/*
 * Unpacks the AARs in target/aar/main and target/aar/test, swapping in a jetified copy when the
 * name has a matching prefix, and merges their jar contents into target/classes or
 * target/test-classes. While handling the main AARs it builds one aapt command: it starts with the
 * app's manifest and resources, then adds each kept library's res folder with -S and its manifest
 * package to a colon-joined --extra-packages value. The main AARs must be handled before the test
 * AARs, so that test AARs already on the main path can be skipped. aapt runs last, once every res
 * folder and package is known.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven at generate-sources, in place of Android's Gradle plugin: rewrites the
 * support-library AARs to androidx with jetifier, unpacks every AAR, puts its classes on the main
 * (or test) class path, and runs Debian's aapt to make the app's R, each library's R and the
 * resource apk (target/app.ap_) that Robolectric loads.
 * Arguments: the project folder, framework-res.apk.
 */
public class Prep {
    /** AARs built against the old support library. */
    private static final List<String> JETIFY = Arrays.asList("library-", "compact-calendar-view-", "picasso-");
    /** AARs whose resources need libraries that the app leaves out. */
    private static final List<String> NO_RES = Collections.singletonList("facebook-");

    /**
     * args[1] is only read when the aapt command is finished, so a missing second argument fails
     * after all unpacking is done.
     */
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(base, "target");
        File aars = new File(target, "aars");
        // These names are taken before jetifying, but the jetified copy keeps the same file name,
        // so the test check at the second loop still matches.
        List<File> mainAars = list(new File(target, "aar/main"));
        List<String> mainNames = new ArrayList<>();
        for (File aar : mainAars) {
            mainNames.add(aar.getName());
        }

        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        // The separator goes before every package except the first, so "com.a" then "com.b" gives
        // "com.a:com.b".
        StringBuilder packages = new StringBuilder();
        for (File aar : mainAars) {
            if (startsWithAny(aar.getName(), JETIFY)) {
                aar = jetify(aar, new File(target, "aar/jetified"));
            }
            // The classes are merged even for AARs whose resources are skipped just below.
            File dir = unpack(aar, aars, new File(target, "classes"));
            if (startsWithAny(aar.getName(), NO_RES)) {
                continue;
            }
            // An AAR without a res folder can still add its manifest package.
            if (new File(dir, "res").isDirectory()) {
                command.add("-S");
                command.add(new File(dir, "res").getPath());
            }
            String pkg = manifestPackage(new File(dir, "AndroidManifest.xml"));
            if (pkg != null) {
                packages.append(packages.length() == 0 ? "" : ":").append(pkg);
            }
        }
        for (File aar : list(new File(target, "aar/test"))) {
            // A test AAR whose file name matches a main AAR is already in target/classes, so it is
            // not unpacked a second time.
            if (!mainNames.contains(aar.getName())) {
                unpack(aar, aars, new File(target, "test-classes"));
            }
        }

        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        command.addAll(Arrays.asList("-I", args[1], "-J", gen.getPath(),
                "--extra-packages", packages.toString(),
                "-F", new File(target, "app.ap_").getPath()));
        // inheritIO sends aapt's output to the build console, and waitFor blocks until it exits. A
        // nonzero exit fails the build.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    private static List<File> list(File dir) {
        // listFiles returns null for a missing folder, which becomes an empty list.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".aar"));
        List<File> result = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorting fixes the order of the -S folders and which jar's copy of a file is unzipped
        // last.
        Collections.sort(result);
        return result;
    }

    private static boolean startsWithAny(String name, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static File jetify(File aar, File outDir) {
        outDir.mkdirs();
        File out = new File(outDir, aar.getName());
        // A jetified copy that is newer than its source is reused. A missing copy reports 0, so it
        // is always made.
        if (out.lastModified() > aar.lastModified()) {
            return out;
        }
        Processor processor = Processor.Companion.createProcessor4(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
        return out;
    }

    /** Unzips the AAR into aars/NAME and its jars' entries into classesDir. */
    private static File unpack(File aar, File aars, File classesDir) throws IOException {
        // For example, library-x.aar unpacks into aars/library-x.
        File dir = new File(aars, aar.getName().replaceAll("\\.aar$", ""));
        unzip(aar, dir);
        List<File> jars = new ArrayList<>();
        // classes.jar is listed even if it is absent, because the isFile check below skips it.
        jars.add(new File(dir, "classes.jar"));
        File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(Arrays.asList(libs));
        }
        for (File jar : jars) {
            if (jar.isFile()) {
                unzip(jar, classesDir);
            }
        }
        return dir;
    }

    private static void unzip(File zip, File into) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                // META-INF entries are skipped, so the many jars unzipped into one class folder
                // don't overwrite each other's manifests there.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                File out = new File(into, entry.getName());
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a later jar overwrite an entry of the same path from
                    // an earlier one.
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static String manifestPackage(File manifest) throws IOException {
        if (!manifest.isFile()) {
            return null;
        }
        // Only the first package="..." in the text is taken. No match gives null, and the caller
        // then adds no package.
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(manifest.toPath()), "UTF-8"));
        return matcher.find() ? matcher.group(1) : null;
    }
}
