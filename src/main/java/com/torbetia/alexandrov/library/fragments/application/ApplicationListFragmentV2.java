/*
 * Shows the shared application adapter in a ListView from the V2 layout, and is the variant that
 * ApplicationListFragment.newInstance returns. The adapter is built in the base onCreate, which
 * precedes onCreateView.
 */
package com.torbetia.alexandrov.library.fragments.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbetia.alexandrov.library.R;

public class ApplicationListFragmentV2 extends ApplicationListFragment {

    private ListView lvApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_app_list_v2, container, false);

        lvApps = (ListView) view.findViewById(R.id.lv_apps);
        lvApps.setAdapter(m_adapter);

        return view;
    }

    public static ApplicationListFragmentV2 newInstance() {
        return new ApplicationListFragmentV2();
    }
}
