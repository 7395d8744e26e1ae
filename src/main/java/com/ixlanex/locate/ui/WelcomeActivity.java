/*
 * Shows the activity_locate_welcome layout on creation and does nothing else; it holds no state
 * and handles no input.
 */
package com.ixlanex.locate.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixlanex.locate.R;

public class WelcomeActivity extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_welcome);

    }
}
