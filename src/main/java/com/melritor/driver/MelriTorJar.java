/*
 * Holds a version string and one eagerly created instance, reachable only through getInstance.
 */
package com.melritor.driver;

public class MelriTorJar {
    public final static String VERSION ="v1.0.0";

    private static final MelriTorJar ourInstance = new MelriTorJar();

    public static MelriTorJar getInstance() {
        return ourInstance;
    }

    private MelriTorJar() {
    }


}
