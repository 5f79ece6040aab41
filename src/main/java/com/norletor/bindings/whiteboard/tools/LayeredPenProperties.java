/*
 * A PenProperties kind, through its base, that adds nothing of its own.
 */
package com.norletor.bindings.whiteboard.tools;

public class LayeredPenProperties extends LayeredPenPropertiesBase {}
