package com.dalleria.oms.auth.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file that ships in the app's assets.
 */
public class PropertiesReader {
    private final Context context;

    public PropertiesReader(Context context) {
        this.context = context;
    }

    /**
     * @param fileName asset name of the properties file
     * @return the properties read; empty when the asset can't be read
     */
    public Properties loadProperties(String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            // no such asset: no properties
        }
        return properties;
    }
}
