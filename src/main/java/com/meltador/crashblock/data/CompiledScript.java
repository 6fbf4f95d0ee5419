/*
 * Extends the core compiled script with entry points for block scripts: periodic ticks, named data
 * messages and lookups over the starting nodes. Each entry point scans startingNodes by node type
 * and starts each matching node with a fresh variable map and the caller's data.
 */
package com.meltador.crashblock.data;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.script.CompiledScriptRules;

import java.util.HashMap;

public class CompiledScript extends com.meltador.crashcore.script.CompiledScript {
	public static CompiledScript NULL_SCRIPT = new CompiledScript();
	
	public CompiledScript() {
		super();
	}
	
	public CompiledScript(CompiledScriptRules rules, EditorFile file) {
		super(rules, file);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void tick(int timer, Object... data) {
		for (Node node : this.startingNodes) {
			if (node.type.equals("block_tickaction")) {
				// The first input holds the period as text, parsed as a double and then truncated,
				// so "2.5" gives 2; text that is not a number throws NumberFormatException.
				int period = Double.valueOf(((Data<String>) node.input[0]).data).intValue();
				if (period == 0) {
					continue;
				}
				// With timer 40 and period 20 the node starts; with timer 30 it does not.
				if (timer % period == 0) {
					node.start(new HashMap<>(), data);
				}
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void transmit(String key, Object... data) {
		for (Node node : this.startingNodes) {
			if (node.type.equals("block_receiveblockdata")) {
				String str = ((Data<String>) node.input[0]).data;
				// Keys match regardless of case, so "Open" reaches a node listening for "open".
				if (str.equalsIgnoreCase(key)) {
					node.start(new HashMap<>(), data);
				}
			}
		}
	}
	
	public boolean has(String type) {
		for (Node node : this.startingNodes) {
			if (node.type.equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean hasTicks(int timer) {
		for (Node node : this.startingNodes) {
			if (node.type.equals("block_tickaction")) {
				int period = Double.valueOf(((Data<String>) node.input[0]).data).intValue();
				if (period == 0) {
					return true;
				}
				if (timer % period == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
