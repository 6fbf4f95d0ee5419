// Stand-in for the Spigot API type org.bukkit.event.Event (declares only the members this project calls).
// Handlers are found by the stand-in plugin manager by reflection, so there is no HandlerList.
package org.bukkit.event;

public abstract class Event {
    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
    }
}
