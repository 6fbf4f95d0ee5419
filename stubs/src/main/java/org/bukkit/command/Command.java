// Stand-in for the Spigot API type org.bukkit.command.Command (declares only the members this project calls).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private List<String> aliases;
    protected String usageMessage;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
        this.aliases = new ArrayList<>();
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    // Without a completer Spigot offers the names of the online players that start with the last word.
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        List<String> matched = new ArrayList<>();
        if (args.length == 0) {
            return matched;
        }
        String lastWord = args[args.length - 1].toLowerCase();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(lastWord)) {
                matched.add(player.getName());
            }
        }
        matched.sort(String.CASE_INSENSITIVE_ORDER);
        return matched;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public Command setUsage(String usage) {
        this.usageMessage = (usage == null) ? "" : usage;
        return this;
    }
}
