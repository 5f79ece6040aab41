package com.norletor.bindings.whiteboard.tools;

/**
 * Base class for pen properties that are shared between the LayeredPenProperties and
 * LayeredPenState classes.
 */
public class LayeredPenPropertiesBase extends PenProperties {}
