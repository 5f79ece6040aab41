/*
 * Adds no members to PatternPenPropertiesBase; it only names the concrete type.
 */
package com.norletor.bindings.whiteboard.tools;

public class PatternPenProperties extends PatternPenPropertiesBase {}
