/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

	final Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
	}
}
