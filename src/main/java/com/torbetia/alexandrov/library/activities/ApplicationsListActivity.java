/*
 * Shows the stored applications in a side-panel screen and keeps the list in step with changes
 * made on a preview screen. onCreate loads the array from the database and places a new list
 * fragment. When that fragment reports its creation, the activity hands it the same array. Picking
 * an item opens the preview for a result. On return, the item is read again from the database,
 * swapped into the array by position and redrawn by the fragment.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.db.ApplicationDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.application.ApplicationListFragment;
import com.torbetia.alexandrov.library.model.data.Application;
import com.torbetia.alexandrov.library.model.data.ApplicationArray;

public class ApplicationsListActivity extends SidePanelActivity implements
        ApplicationListFragment.IApplicationListListener {
    // Variables
    protected ApplicationArray m_apps;

    // Life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_apps_list);

        // The array is loaded before the fragment transaction, so onFragmentCreated hands the
        // fragment a filled list rather than null.
        m_apps = new ApplicationDbHelper().getAll();

        setTitlebarTitle(R.string.title_book_apps);
        showListFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ApplicationPreviewActivity.REQUEST_CODE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Application application = bundle.getParcelable("application");
                        if (application != null) {
                            // The parcel returned by the preview only identifies the item; the
                            // stored row is read back so the list shows what was saved.
                            application = new ApplicationDbHelper().get(application);
                            // indexOf matches by the type's equals. On -1 the array keeps its old
                            // entry, but the fragment is still asked to refresh the item.
                            int index = m_apps.indexOf(application);
                            if (index >= 0) {
                                m_apps.set(index, application);
                            }
                            refreshApplication(application);
                        }
                    }
                }
                break;
        }
    }

    // SidePanelActivity overrides
    @Override
    protected int getMenuId() {
        return R.id.di_applications;
    }

    // IFragmentListener
    @Override
    public void onFragmentCreated(BaseFragment fragment) {
        // The cast expects that only the list fragment reports through this listener; any other
        // BaseFragment would throw ClassCastException.
        ApplicationListFragment frag = (ApplicationListFragment) fragment;
        frag.setApplicationList(m_apps);
    }

    // IApplicationListListener
    @Override
    public void onApplicationSelected(Application application) {
        Intent intent = ApplicationPreviewActivity.getStartIntent(this, application);
        // The result comes back to onActivityResult under this same request code.
        startActivityForResult(intent, ApplicationPreviewActivity.REQUEST_CODE);
    }

    // Protected
    protected void refreshApplication(Application application) {
        ApplicationListFragment fragment = getListFragment();
        fragment.refreshApplication(application);
    }

    protected void showListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ApplicationListFragment fragment = ApplicationListFragment.newInstance();
        // replace keeps a single list fragment in the container; commit runs the change
        // asynchronously, not before showListFragment returns.
        fm.beginTransaction().replace(R.id.fragment_app_list, fragment).commit();
    }

    protected ApplicationListFragment getListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (ApplicationListFragment) fm.findFragmentById(R.id.fragment_app_list);
    }
}
