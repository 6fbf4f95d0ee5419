// Replacement for the core plug-in's type com.meltador.crashcore.editor.EditorNode: one node of an editor script.
package com.meltador.crashcore.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditorNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;
    /**
     * Each input as its JSON text: a constant ("red", 20, true, {...}) or a link {"node":"1","output":3}.
     */
    public List<String> inputs = new ArrayList<>();
    /**
     * Ids of the nodes run after this one, in order.
     */
    public List<String> next = new ArrayList<>();

    public EditorNode(String type) {
        this.type = type;
    }
}
