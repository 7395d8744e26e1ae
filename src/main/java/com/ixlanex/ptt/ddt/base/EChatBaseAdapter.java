/*
 * Empty abstract base over BaseAdapter for the app's list adapters.
 */
package com.ixlanex.ptt.ddt.base;

import android.widget.BaseAdapter;

public abstract class EChatBaseAdapter extends BaseAdapter
{
}
