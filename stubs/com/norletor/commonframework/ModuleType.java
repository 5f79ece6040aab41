/*
 * Stand-in for the board framework library's ModuleType: the market a board is set up for.
 */
package com.norletor.commonframework;

public enum ModuleType {
    Education,
    Enterprise,
    Unknown
}
