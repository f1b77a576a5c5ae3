/*
 * Shows the shared application adapter in a GridView from the V1 layout, so entries are laid out
 * in a grid instead of rows. The adapter is built by the base onCreate, which precedes
 * onCreateView.
 */
package com.torbetia.alexandrov.library.fragments.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torbetia.alexandrov.library.R;

public class ApplicationListFragmentV1 extends ApplicationListFragment {

    private GridView gvApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_app_list_v1, container, false);

        gvApps = (GridView) view.findViewById(R.id.gv_apps);
        gvApps.setAdapter(m_adapter);

        return view;
    }

    public static ApplicationListFragmentV1 newInstance() {
        return new ApplicationListFragmentV1();
    }
}
