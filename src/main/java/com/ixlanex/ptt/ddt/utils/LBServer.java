/*
 * Declares an abstract base type with no members, for subclasses to extend.
 */
package com.ixlanex.ptt.ddt.utils;

public abstract class LBServer {
}
