package com.norletor.boardtoolid;

/**
 * Decoded smart specific tool ID data of a pointer.
 */
public class ToolSense {
}
