/*
 * Base for fragments that show a list of applications. onCreate builds a single
 * ApplicationListAdapter tied to the host's IApplicationListListener, and each subclass attaches
 * that adapter to its own view. Callers push data through setApplicationList and
 * refreshApplication. The static newInstance hands back the V2 layout.
 */
package com.torbetia.alexandrov.library.fragments.application;

import android.os.Bundle;

import com.torbetia.alexandrov.library.adapters.ApplicationListAdapter;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

public abstract class ApplicationListFragment extends BaseFragment {

    public interface IApplicationListListener extends BaseFragment.IFragmentListener {

        void onApplicationSelected(Application application);
    }

    protected ApplicationListAdapter m_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the listener implements
        // IApplicationListListener. The adapter exists only once onCreate has run, so
        // setApplicationList and refreshApplication need onCreate first.
        m_adapter = new ApplicationListAdapter(getContext(),
                (IApplicationListListener) m_listener
        );
    }

    public void setApplicationList(ApplicationArray applications) {
        m_adapter.setApplications(applications);
    }

    public void refreshApplication(Application application) {
        m_adapter.refreshApplication(application);
    }

    public static ApplicationListFragment newInstance() {
        return ApplicationListFragmentV2.newInstance();
    }
}
