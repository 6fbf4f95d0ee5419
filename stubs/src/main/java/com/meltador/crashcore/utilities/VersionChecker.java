// Replacement for the core plug-in's type com.meltador.crashcore.utilities.VersionChecker: logs the version (no network).
package com.meltador.crashcore.utilities;

public class VersionChecker {

    public static void checkVersion(String name, String id, String version) {
        System.out.println("[CrashCore] " + name + " version " + version);
    }
}
