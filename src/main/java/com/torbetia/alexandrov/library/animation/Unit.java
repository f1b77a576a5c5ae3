/*
 * Base for one step of an AnimationSequence. Subclasses implement start and cancel, read the
 * sequence's view through getView, and call onUnitStarted and onUnitEnded so the sequence can
 * notify its listener and advance.
 */
package com.torbetia.alexandrov.library.animation;

import android.view.View;

public abstract class Unit
{
	protected AnimationSequence m_sequence = null;

    protected Unit(AnimationSequence sequence)
    {
        m_sequence = sequence;
    }

	protected void onUnitStarted()
	{
		m_sequence.onUnitStarted(this);
	}

	protected void onUnitEnded()
	{
		m_sequence.onUnitEnded(this);
	}

	protected View getView()
    {
		return m_sequence.m_view;
    }

	protected abstract void start();

	protected abstract void cancel();
}
