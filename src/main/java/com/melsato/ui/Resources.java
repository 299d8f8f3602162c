package com.melsato.ui;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The strings, icons, images and resource files of one class, found as described in
 * {@link ResourceFactory}. Instances come only from {@link ResourceFactory#get(Class)}.
 */
public class Resources
{
    private static final Log LOG = LogFactory.getLog(Resources.class);

    private static final String[] IMAGE_SUFFIXES = { ".png", ".gif", ".jpg" };

    private final Class<?> owner;

    /** Folders searched for images, nearest first, each ending with '/' (the root is ""). */
    private final List<String> folders = new ArrayList<>();

    /** All keys of the bundles found, the nearer bundle's value winning. */
    private final Properties strings = new Properties();

    Resources(Class<?> owner) {
        this.owner = owner;
        String name = owner.getName();
        int nested = name.indexOf('$');
        String topLevel = nested < 0 ? name : name.substring(0, nested);
        String path = topLevel.replace('.', '/');
        int slash = path.lastIndexOf('/');
        String folder = slash < 0 ? "" : path.substring(0, slash + 1);
        while (true) {
            folders.add(folder);
            if (folder.isEmpty()) {
                break;
            }
            folder = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
        }

        List<String> bundles = new ArrayList<>();
        bundles.add(path + ".properties");
        for (String f : folders) {
            bundles.add(f + "resources.properties");
        }
        // Farthest bundle first, so that nearer bundles overwrite its keys.
        for (int i = bundles.size() - 1; i >= 0; i--) {
            load(bundles.get(i));
        }
    }

    private void load(String bundle) {
        URL url = loader().getResource(bundle);
        if (url == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            strings.load(reader);
        }
        catch (IOException e) {
            LOG.error("Cannot read resource bundle " + url, e);
        }
    }

    private ClassLoader loader() {
        ClassLoader loader = owner.getClassLoader();
        return loader != null ? loader : Resources.class.getClassLoader();
    }

    /**
     * Returns the text of a key.
     *
     * @param key the property key
     * @return its value, or {@code !key!} (logged) when no bundle holds the key
     */
    public String getString(String key) {
        String value = strings.getProperty(key);
        if (value == null) {
            LOG.warn("Missing resource key '" + key + "' for " + owner.getName());
            return "!" + key + "!";
        }
        return value;
    }

    /**
     * Returns the icon of a bare image name, e.g. {@code "wizard"} for {@code wizard.png}.
     *
     * @param name the image name without folder or suffix
     * @return the icon, or {@code null} (logged) when no image file has that name
     */
    public Icon getIcon(String name) {
        return findImage(name);
    }

    /**
     * Returns the image of a bare image name, found like {@link #getIcon(String)}.
     *
     * @param name the image name without folder or suffix
     * @return the loaded image, or {@code null} (logged) when no image file has that name
     */
    public Image getImage(String name) {
        ImageIcon icon = findImage(name);
        return icon == null ? null : icon.getImage();
    }

    private ImageIcon findImage(String name) {
        for (String folder : folders) {
            for (String suffix : IMAGE_SUFFIXES) {
                URL url = loader().getResource(folder + name + suffix);
                if (url != null) {
                    return new ImageIcon(url);
                }
            }
        }
        LOG.warn("Missing image '" + name + "' for " + owner.getName());
        return null;
    }

    /**
     * Finds a resource file as {@link Class#getResource(String)} of the class does.
     *
     * @param name a name relative to the class's package, or absolute when it starts with '/'
     * @return its URL, or {@code null} when there is no such resource
     */
    public URL getResource(String name) {
        return owner.getResource(name);
    }

    /**
     * Opens a resource file as {@link Class#getResourceAsStream(String)} of the class does.
     *
     * @param name a name relative to the class's package, or absolute when it starts with '/'
     * @return a stream the caller must close, or {@code null} when there is no such resource
     */
    public InputStream getResourceAsStream(String name) {
        return owner.getResourceAsStream(name);
    }
}
