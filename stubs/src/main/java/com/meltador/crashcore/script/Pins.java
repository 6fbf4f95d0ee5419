// Replacement for the core plug-in's type com.meltador.crashcore.script.Pins: the values on a script node's pins.
package com.meltador.crashcore.script;

public class Pins {

    public Object[] values;

    public Pins(Object... values) {
        this.values = values == null ? new Object[0] : values;
    }
}
