package com.melsato.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the {@link Resources} of a class: its strings, icons, images and other resource
 * files. There is one cached {@code Resources} per class.
 * <p>
 * Lookup scheme, for a class {@code a.b.C} (a nested or anonymous class {@code a.b.C$D} uses the
 * name of its top-level class {@code C}):
 * <ul>
 * <li><b>Strings</b> come from the properties bundles {@code a/b/C.properties},
 * {@code a/b/resources.properties}, {@code a/resources.properties} and
 * {@code resources.properties}, read as UTF-8 from the class path. Every bundle found is used;
 * for a key present in several, the bundle nearest the class wins (class bundle first, then its
 * package, then the parent packages). So an application keeps its shared keys in one
 * {@code resources.properties} of its base package and overrides or adds keys per package or per
 * class. A key found nowhere is logged and returned as {@code !key!}.</li>
 * <li><b>Icons and images</b> are found by bare name (e.g. {@code "rochesplash"}) as
 * {@code <name>.png}, {@code <name>.gif} or {@code <name>.jpg} in the class's package folder
 * {@code a/b/}, then in the parent folders {@code a/} and the root. A missing image is logged and
 * gives {@code null}.</li>
 * <li><b>Other files</b> ({@link Resources#getResource(String)},
 * {@link Resources#getResourceAsStream(String)}) resolve like {@link Class#getResource(String)}
 * of the class: a relative name in its package, a name starting with {@code /} from the root.</li>
 * </ul>
 */
public final class ResourceFactory
{
    private static final Map<Class<?>, Resources> CACHE = new ConcurrentHashMap<>();

    private ResourceFactory() {
    }

    /**
     * Returns the resources of a class, loading its bundles on the first call.
     *
     * @param c the class whose package (and name) select the bundles and image folders
     * @return the cached resources of {@code c}
     */
    public static Resources get(Class<?> c) {
        return CACHE.computeIfAbsent(c, Resources::new);
    }
}
