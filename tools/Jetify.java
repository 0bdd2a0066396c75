/*
 * Finds the AARs in the folder named by the first argument whose names do not start with
 * androidx., and transforms each whose classes.jar mentions android/support/ with the Jetifier
 * processor using its default configuration. Output goes to a .jetified file beside the AAR, which
 * is then moved over the original.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/** Build helper: rewrites the support-library references of the AARs that still use them to AndroidX (Jetifier). */
public class Jetify {
    public static void main(String[] a) throws Exception {
        // listFiles returns null when the path is not a readable directory, and the run then ends
        // without output.
        File[] aars = new File(a[0]).listFiles((d, n) -> n.endsWith(".aar") && !n.startsWith("androidx."));
        if (aars == null) return;
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (File aar : aars) {
            if (!mentionsSupport(aar)) continue;
            File out = new File(aar.getPath() + ".jetified");
            processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
            // Because the AAR is replaced in place, a later run sees the transformed file and
            // skips it once it no longer mentions the support package.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetified " + aar.getName());
        }
    }

    static boolean mentionsSupport(File aar) throws IOException {
        try (ZipFile z = new ZipFile(aar)) {
            ZipEntry e = z.getEntry("classes.jar");
            if (e == null) return false;
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                    // ISO-8859-1 maps every byte to one char, so the ASCII path can be found in
                    // binary class data; only classes.jar is checked, not jars under libs/.
                    if (new String(in.readAllBytes(), "ISO-8859-1").contains("android/support/")) return true;
                }
            }
        }
        return false;
    }
}
