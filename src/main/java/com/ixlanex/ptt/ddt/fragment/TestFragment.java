package com.ixlanex.ptt.ddt.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.base.BaseFragment;

public class TestFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = new TextView(getContext());
		// Shows the arguments given before the view existed, or kept over a recreation.
		if (getArguments() != null) {
			setArguments(getArguments());
		}
		return rootView;
	}

	@Override
	public void setArguments(Bundle args) {
		// Stored for onCreateView and a recreation, except once the state is saved, when Fragment
		// refuses new arguments.
		if (!isStateSaved()) {
			super.setArguments(args);
		}
		// When action is 1 the call returns early and nothing is shown. Text is set here only if
		// onCreateView has already run (else onCreateView shows the stored arguments), and args
		// must not be null.
		if (args.containsKey("action")) {
			int userAction = args.getInt("action");
			if (userAction == 1) {
				return;
			}
		}
		if (args.containsKey("type")) {
		}
		if (args.containsKey("points")) {
			String jsonStr = args.getString("points");
			if (!TextUtils.isEmpty(jsonStr) && rootView != null) {
				((TextView) rootView).setText(jsonStr);
			}
			
		}
	}

	@Override
	protected String getLogTag() {
		return "TestFragment";
	}

}
