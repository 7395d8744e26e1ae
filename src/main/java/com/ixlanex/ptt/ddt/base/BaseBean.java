/*
 * Empty abstract root that the app's data classes extend.
 */
package com.ixlanex.ptt.ddt.base;

public abstract class BaseBean
{
}
