package com.melsato;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings of an application, kept under a configuration name in the properties file
 * &lt;user home&gt;/.&lt;name&gt;/&lt;name&gt;.properties (the user home is the system property
 * user.home). The constructor sets the defaults first and then loads the stored settings over
 * them; the file and its folder are created on first use.
 */
public class Configuration
{
    private static final Log LOG = LogFactory.getLog(Configuration.class);

    /**
     * Default of the frame keys: Integer.MIN_VALUE means unset, so the window is centred.
     */
    private static final String UNSET = String.valueOf(Integer.MIN_VALUE);

    /**
     * Default of the divider keys: a negative divider location lets the split pane use the
     * preferred sizes of its components.
     */
    private static final String DEFAULT_DIVIDER_LOCATION = "-1";

    /**
     * Default of the status messages divider: the height of the view above the message list.
     */
    private static final String DEFAULT_STATUS_DIVIDER_LOCATION = "500";

    private final Properties properties = new Properties();
    private final File file;

    /**
     * Sets the defaults, then loads the stored settings of name over them.
     *
     * @throws BaseException if the settings file cannot be created or read
     */
    protected Configuration(String name) throws BaseException {
        File folder = new File(Utilities.getUserHome(), "." + name);
        this.file = new File(folder, name + ".properties");
        applyDefaults();
        try {
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
            }
            else {
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("Cannot create folder " + folder);
                }
                store();
            }
        }
        catch (IOException e) {
            throw new BaseException("Cannot access the settings file " + file + ": " + e.getMessage(), e);
        }
        LOG.info("Settings loaded from " + file);
    }

    /**
     * Puts the default values into {@link #getProperties()}. It runs before the stored settings
     * are loaded; subclasses that override it must call it.
     */
    protected void applyDefaults() {
        properties.setProperty("app.x", UNSET);
        properties.setProperty("app.y", UNSET);
        properties.setProperty("app.width", UNSET);
        properties.setProperty("app.height", UNSET);
        properties.setProperty("app.resultsDividerLocation", DEFAULT_DIVIDER_LOCATION);
        properties.setProperty("app.statusMessagesDividerLocation", DEFAULT_STATUS_DIVIDER_LOCATION);
    }

    /**
     * Returns the live settings; changes are persisted by {@link #save()}.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Writes the settings to the file. A failure is logged.
     */
    public void save() {
        try {
            store();
        }
        catch (IOException e) {
            LOG.error("Cannot save the settings to " + file, e);
        }
    }

    /**
     * Sets one value and saves.
     */
    public void saveItem(String key, String value) {
        properties.setProperty(key, value);
        save();
    }

    /**
     * Returns the list stored under key by {@link #writeList}, or an empty array if there is none.
     */
    public String[] readList(String key) {
        int count = Integer.parseInt(properties.getProperty(key + ".count", "0"));
        List<String> values = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            String value = properties.getProperty(key + "." + i);
            if (value != null) {
                values.add(value);
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Stores the list under key, as key.count and one entry key.0, key.1, ... per element, and
     * saves.
     */
    public void writeList(String key, List<String> values) {
        int oldCount = Integer.parseInt(properties.getProperty(key + ".count", "0"));
        for (int i = values.size(); i < oldCount; i++) {
            properties.remove(key + "." + i);
        }
        for (int i = 0; i < values.size(); i++) {
            properties.setProperty(key + "." + i, values.get(i));
        }
        properties.setProperty(key + ".count", String.valueOf(values.size()));
        save();
    }

    private void store() throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
