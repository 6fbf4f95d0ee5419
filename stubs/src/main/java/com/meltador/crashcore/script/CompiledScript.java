// Replacement for the core plug-in's type com.meltador.crashcore.script.CompiledScript: a node script compiled for running.
package com.meltador.crashcore.script;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorNode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class CompiledScript {

    /**
     * Nodes whose type is one of the rules' listeners, in file order.
     */
    public List<Node> startingNodes = new ArrayList<>();

    public CompiledScript() {
    }

    public CompiledScript(CompiledScriptRules rules, EditorFile file) {
        update(rules, file);
    }

    /**
     * Recompiles this object from the file, so holders of it see the new script.
     */
    public void update(CompiledScriptRules rules, EditorFile file) {
        HashMap<String, Node> compiled = new HashMap<>();
        List<Node> starting = new ArrayList<>();
        for (Map.Entry<String, EditorNode> entry : file.nodes.entrySet()) {
            Node node = new Node(entry.getKey(), entry.getValue().type);
            compiled.put(entry.getKey(), node);
            if (rules.listeners.contains(node.type)) {
                starting.add(node);
            }
        }
        for (Map.Entry<String, EditorNode> entry : file.nodes.entrySet()) {
            Node node = compiled.get(entry.getKey());
            List<String> inputs = entry.getValue().inputs;
            node.input = new Object[inputs.size()];
            for (int i = 0; i < inputs.size(); i++) {
                node.input[i] = compileInput(inputs.get(i), compiled);
            }
            for (String id : entry.getValue().next) {
                Node next = compiled.get(id);
                if (next != null) {
                    node.next.add(next);
                }
            }
        }
        this.startingNodes = starting;
    }

    private static Object compileInput(String text, HashMap<String, Node> compiled) {
        JsonElement json = JsonParser.parseString(text == null ? "null" : text);
        if (json.isJsonObject() && json.getAsJsonObject().has("node") && json.getAsJsonObject().has("output")) {
            JsonObject link = json.getAsJsonObject();
            return new Link(compiled.get(link.get("node").getAsString()), link.get("output").getAsInt());
        }
        if (json.isJsonNull()) {
            return new Data<String>(null, null);
        }
        if (json.isJsonObject()) {
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return new Data<String>(json.toString(), map);
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new Data<String>(primitive.getAsString(), primitive.getAsDouble());
            }
            if (primitive.isBoolean()) {
                return new Data<String>(primitive.getAsString(), primitive.getAsBoolean());
            }
            return new Data<String>(primitive.getAsString(), primitive.getAsString());
        }
        return new Data<String>(json.toString(), json.toString());
    }

    /**
     * Starts each starting node of the given type with the arguments as its outputs.
     */
    public void run(String type, Object... args) {
        for (Node node : startingNodes) {
            if (node.type.equals(type)) {
                node.start(new HashMap<>(), args);
            }
        }
    }

    /**
     * One compiled node: its type, its inputs (each a Link or a Data) and the nodes after it.
     */
    public static class Node {
        private static final int MAX_DEPTH = 512;
        private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

        public String id;
        public String type;
        public Object[] input = new Object[0];
        public List<Node> next = new ArrayList<>();

        public Node(String id, String type) {
            this.id = id;
            this.type = type;
        }

        /**
         * Makes args this node's outputs in this run (vars), then runs its next nodes in order.
         */
        public void start(HashMap<String, Object> vars, Object[] args) {
            vars.put(outputsKey(), args == null ? new Object[0] : args);
            runNext(vars);
        }

        private String outputsKey() {
            return "\u0000outputs:" + id;
        }

        private void runNext(HashMap<String, Object> vars) {
            int[] depth = DEPTH.get();
            if (depth[0] >= MAX_DEPTH) {
                return;
            }
            depth[0]++;
            try {
                for (Node node : next) {
                    node.execute(vars);
                }
            } finally {
                depth[0]--;
            }
        }

        private void execute(HashMap<String, Object> vars) {
            evaluate(vars);
            runNext(vars);
        }

        /**
         * A function node gets its input values and keeps the values it returns as its outputs.
         */
        private void evaluate(HashMap<String, Object> vars) {
            Function<Pins, Pins> function = FunctionsManager.functions.get(type);
            if (function == null) {
                return;
            }
            // Marks the node as evaluating, so links looping back to it read no outputs.
            vars.putIfAbsent(outputsKey(), new Object[0]);
            Object[] values = new Object[input.length];
            for (int i = 0; i < input.length; i++) {
                values[i] = valueOf(input[i], vars);
            }
            Pins result = function.apply(new Pins(values));
            vars.put(outputsKey(), result == null ? new Object[0] : result.values);
        }

        private static Object valueOf(Object in, HashMap<String, Object> vars) {
            if (in instanceof Data) {
                return ((Data<?>) in).value;
            }
            if (in instanceof Link) {
                Link link = (Link) in;
                if (link.node == null) {
                    return null;
                }
                Object[] outputs = (Object[]) vars.get(link.node.outputsKey());
                if (outputs == null && FunctionsManager.functions.containsKey(link.node.type)) {
                    // A function node not run yet in this run is evaluated for its outputs.
                    link.node.evaluate(vars);
                    outputs = (Object[]) vars.get(link.node.outputsKey());
                }
                if (outputs != null && link.output >= 0 && link.output < outputs.length) {
                    return outputs[link.output];
                }
            }
            return null;
        }
    }

    /**
     * An input linked to an output of another node.
     */
    public static class Link {
        public Node node;
        public int output;

        public Link(Node node, int output) {
            this.node = node;
            this.output = output;
        }
    }

    /**
     * A constant input: data is its text as written, value its typed form (Double, Boolean,
     * HashMap of String to String, or String).
     */
    public static class Data<T extends String> {
        public T data;
        public Object value;

        public Data(T data, Object value) {
            this.data = data;
            this.value = value;
        }
    }
}
