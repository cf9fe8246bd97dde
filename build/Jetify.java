/*
 * Rewrites a jar's classes so that references to old support-library classes point at their
 * AndroidX names, and writes every non-directory entry outside META-INF into an output directory.
 * main reads the jar twice. The first pass collects the internal names of the classes the jar
 * defines itself. The second pass copies each entry, running every class through an ASM
 * ClassRemapper whose Remapper checks that name set and then mapOuter. Names that mapOuter cannot
 * place stay unchanged and are reported once each on standard error, through the shared unmapped
 * set.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * A small jetifier: copies the classes of a jar into a directory, renaming references to old
 * support-library classes to their AndroidX names (the rules below cover what this app's libraries
 * use: annotations, fragments, ViewPager, the core compat helpers, ViewDragHelper).
 * Usage: java -cp asm.jar:asm-commons.jar build/Jetify.java in.jar outDir
 */
public class Jetify {
    /**
     * Simple class names under android/support/v4/app that move to androidx/fragment/app; any
     * other class in that package goes to androidx/core/app.
     */
    static final Set<String> FRAGMENT = Set.of("Fragment", "FragmentActivity", "FragmentManager",
            "FragmentTransaction", "FragmentPagerAdapter", "FragmentStatePagerAdapter", "DialogFragment",
            "ListFragment", "FragmentHostCallback", "FragmentController", "FragmentTabHost");
    static final Set<String> VIEWPAGER = Set.of("ViewPager", "PagerAdapter", "PagerTitleStrip", "PagerTabStrip");
    static final Set<String> CUSTOMVIEW = Set.of("ViewDragHelper", "ExploreByTouchHelper");
    static final Set<String> unmapped = new TreeSet<>();

    /**
     * Maps a top-level internal name (slashes, no $ suffix) to its AndroidX name, or returns null
     * when no rule matches. For example, android/support/v4/graphics/drawable/DrawableCompat gets
     * past the depth check only through the graphics/ exception and becomes
     * androidx/core/graphics/drawable/DrawableCompat.
     */
    static String mapOuter(String n) {
        // 27 is the length of android/support/annotation/, so android/support/annotation/NonNull
        // becomes androidx/annotation/NonNull.
        if (n.startsWith("android/support/annotation/")) return "androidx/annotation/" + n.substring(27);
        String v4 = "android/support/v4/";
        if (!n.startsWith(v4)) return null;
        String rest = n.substring(v4.length());
        int slash = rest.indexOf('/');
        // Rejects classes that sit directly under v4 (no slash) and anything two packages deep,
        // except under graphics.
        if (slash < 0 || rest.indexOf('/', slash + 1) >= 0 && !rest.startsWith("graphics/")) return null;
        String pkg = rest.substring(0, slash), cls = rest.substring(slash + 1);
        switch (pkg) {
            case "app": return (FRAGMENT.contains(cls) ? "androidx/fragment/app/" : "androidx/core/app/") + cls;
            case "view": return (VIEWPAGER.contains(cls) ? "androidx/viewpager/widget/" : "androidx/core/view/") + cls;
            case "widget":
                if (CUSTOMVIEW.contains(cls)) return "androidx/customview/widget/" + cls;
                if (cls.equals("DrawerLayout")) return "androidx/drawerlayout/widget/" + cls;
                if (cls.equals("SwipeRefreshLayout")) return "androidx/swiperefreshlayout/widget/" + cls;
                return "androidx/core/widget/" + cls;
            case "content": return "androidx/core/content/" + cls;
            case "graphics": return "androidx/core/graphics/" + cls;
            default: return null;
        }
    }

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        Set<String> own = new HashSet<>();
        try (ZipFile z = new ZipFile(args[0])) {
            z.stream().map(ZipEntry::getName).filter(s -> s.endsWith(".class"))
                    .forEach(s -> own.add(s.substring(0, s.length() - 6)));
        }
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Classes that the input jar defines itself keep their names even under
                // android/support, which is why the jar is scanned before any class is rewritten.
                if (!name.startsWith("android/support/") || own.contains(name)) return name;
                int dollar = name.indexOf('$');
                String outer = dollar < 0 ? name : name.substring(0, dollar);
                String mapped = mapOuter(outer);
                if (mapped == null) {
                    if (unmapped.add(name)) System.err.println("Jetify: left as is: " + name);
                    return name;
                }
                // Only the outer name is mapped and the $ suffix is put back, so
                // android/support/v4/app/Fragment$SavedState becomes
                // androidx/fragment/app/Fragment$SavedState.
                return dollar < 0 ? mapped : mapped + name.substring(dollar);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories below makes each parent
                // as needed; META-INF entries such as the manifest and signature files are not
                // copied.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader r = new ClassReader(bytes);
                    // With flags 0, sizes and frames are carried over from the reader and
                    // remapped, not recomputed.
                    ClassWriter w = new ClassWriter(0);
                    r.accept(new ClassRemapper(w, remapper), 0);
                    bytes = w.toByteArray();
                }
                Path p = out.resolve(e.getName());
                Files.createDirectories(p.getParent());
                Files.write(p, bytes);
            }
        }
    }
}
