/*
 * Hooks that a multi-state fragment calls to fill its content, progress, error and empty
 * containers. Each hook receives the container it should inflate into, and MultipleStateFragment
 * attaches its defaults directly to that container.
 */
package com.nortevan.android.commons.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface StateFragment {
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public View onCreateProgressView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public View onCreateErrorView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState);

    public View onCreateEmptyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
