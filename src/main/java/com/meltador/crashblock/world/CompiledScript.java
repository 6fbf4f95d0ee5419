/*
 * World-script subclass that adds tick scheduling by scanning the starting nodes for
 * "customgenerator_tickaction" entries, whose first input holds a period. has and hasTicks let a
 * caller skip work before tick starts the matching nodes.
 */
package com.meltador.crashblock.world;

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
	
	/**
	 * Starts every "customgenerator_tickaction" node whose period divides timer. Period 20 fires
	 * at timer 0, 20, 40 and so on.
	 */
	public void tick(int timer, Object[] data) {
		int period;
		for(Node node : startingNodes) {
			if(node.type.equals("customgenerator_tickaction")) {
				// The period is stored as a number string, so "20.0" parses to 20; a period of 0
				// makes timer%period throw ArithmeticException.
				period = Double.valueOf(((Data) node.input[0]).data).intValue();
				if(timer%period == 0) node.start(new HashMap<String, Object>(), data);
			}
		}
	}
	
	public boolean has(String type) {
		for(Node node : startingNodes) {
			if(node.type.equals(type)) return true;
		}
		return false;
	}
	
	public boolean hasTicks(int timer) {
		int period;
		for(Node node : startingNodes) {
			if(node.type.equals("customgenerator_tickaction")) {
				period = Double.valueOf(((Data) node.input[0]).data).intValue();
				// Returns at the first due node, so true means at least one tick node fires at
				// this timer value.
				if(timer%period == 0) return true;
			}
		}
		return false;
	}
	
}
