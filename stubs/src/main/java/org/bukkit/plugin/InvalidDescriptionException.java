// Stand-in for the Spigot API type org.bukkit.plugin.InvalidDescriptionException (a plugin.yml that cannot be read).
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(Throwable cause, String message) {
        super(message, cause);
    }

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
