/*
 * Sets mInflater from the host activity in onCreate, so it is ready before onCreateView runs.
 * findViewById searches the fragment's root view and works only while that view exists.
 */
package com.android.kuquo.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Fragment基类：提供mInflater和按id查找本Fragment中的控件
 */
public class BaseFragment extends Fragment {
	protected LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}
}
