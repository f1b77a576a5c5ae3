/*
 * Fragment base that requires its host Context to implement IFragmentListener, holds that listener
 * only while attached, and calls it once the host activity has been created.
 */
package com.torbetia.alexandrov.library.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    public interface IFragmentListener
    {
        void onFragmentCreated(BaseFragment fragment);
    }

    protected IFragmentListener m_listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        
        try
        {
            m_listener = (IFragmentListener)context;
        }
        catch(ClassCastException e)
        {
            // Rethrown with a message naming the host, so a host that lacks the interface fails as
            // soon as the fragment attaches.
            throw new ClassCastException(context.toString() + " must implement IFragmentListener");
        }
    }

    @Override
    public void onDetach()
    {
        m_listener = null;
        
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // onAttach runs before onActivityCreated, so m_listener has been set by the time this line
        // runs.
        m_listener.onFragmentCreated(this);
    }
}
