package com.rentelix.test;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class TestUtilities {

    /**
     * Given a resource name - a file name, it finds it within the resources
     * and passes out the path to the file.
     *
     * @param self     the object calling the method
     * @param resource the resource path to the file
     * @return path to the file
     */
    public static String resource(Object self, String resource) {
        // Relative names resolve against the package of self's runtime class.
        URL url = self.getClass().getResource(resource);
        // Throws NullPointerException when the resource cannot be found.
        return new File(URI.create(url.toString())).getPath();
    }
}
