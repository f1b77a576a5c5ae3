/*
 * Runs a queue of steps on one view, one after another. Each add method appends a Unit. start runs
 * the head unit, and when that unit reports its end, onUnitEnded drops it and calls start again
 * for the next one. The listener hears onAnimationStart once, when the first unit starts, and
 * hears onAnimationEnd when the queue is empty or the sequence is cancelled. The property add
 * methods return their unit so an interpolator can be set before the sequence starts.
 */
package com.torbetia.alexandrov.library.animation;

import android.view.View;
import android.view.animation.Animation;

import com.torbetia.alexandrov.library.animation.animator.AlphaPropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.PropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.ScaleByPropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.ScalePropertyAnimatorUnit;
import com.torbetia.alexandrov.library.animation.animator.XYPropertyAnimatorUnit;

import java.util.ArrayList;
import java.util.List;

public class AnimationSequence
{
	View m_view = null;

    public interface IAnimationListener
    {
        void onAnimationStart(AnimationSequence sequence);
        void onAnimationEnd(AnimationSequence sequence);
    }

	protected IAnimationListener m_listener = null;

	private boolean m_started = false;
	private boolean m_cancelled = false;
	/**
	 * The head of the list is the running unit; finished units are removed, so the list is empty
	 * by the end.
	 */
	private List<Unit> m_units = new ArrayList<>();

	public AnimationSequence(View view, IAnimationListener listener)
	{
		m_view = view;
		m_listener = listener;
	}

    public void addAnimation(Animation animation)
    {
        AnimationUnit unit = new AnimationUnit(this, animation);
        m_units.add(unit);
    }

    public void addPause(long duration)
    {
        m_units.add(new PauseUnit(this, duration));
    }

    public void addImage(int imageId)
    {
    	m_units.add(new ImageUnit(this, imageId));
    }

    public PropertyAnimatorUnit addPropertyAnimationXY(long duration, int x, int y)
    {
    	XYPropertyAnimatorUnit unit = new XYPropertyAnimatorUnit(this, duration, x, y);
    	m_units.add(unit);
    	return unit;
    }

    public PropertyAnimatorUnit addPropertyAnimationScale(long duration, float scaleX, float scaleY)
    {
    	ScalePropertyAnimatorUnit unit = new ScalePropertyAnimatorUnit(this, duration, scaleX, scaleY);
    	m_units.add(unit);
    	return unit;
    }

	public PropertyAnimatorUnit addPropertyAnimationScaleBy(long duration, float byScaleX,
															float byScaleY)
	{
		ScaleByPropertyAnimatorUnit unit = new ScaleByPropertyAnimatorUnit(this, duration,
				byScaleX, byScaleY);
		m_units.add(unit);
		return unit;
	}

    public PropertyAnimatorUnit addPropertyAnimationAlpha(long duration, float alphaFrom, float alphaTo)
    {
    	AlphaPropertyAnimatorUnit unit = new AlphaPropertyAnimatorUnit(this, duration, alphaFrom, alphaTo);
    	m_units.add(unit);
    	return unit;
    }

    public boolean isCancelled()
    {
        return m_cancelled;
    }

    /**
     * Also the step that advances the queue: an empty queue, or a null view, ends the sequence at
     * once, from inside this call.
     */
    public void start()
    {
    	if (m_units.size() > 0)
		{
			if (m_view != null)
			{
				m_units.get(0).start();
			}
			else
			{
				m_units.clear();
				notifyEnd();
			}
		}
		else
		{
			notifyEnd();
		}
    }

    public void cancel()
    {
        m_cancelled = true;

        // Cancels and removes units from the head until none are left, then reports the end even
        // though the units did not finish.
        while (m_units.size() > 0)
        {
        	Unit unit = m_units.get(0);
        	unit.cancel();
        	m_units.remove(unit);
        }
        notifyEnd();
    }

    void onUnitStarted(Unit unit)
    {
        // The flag makes the start notice fire once per sequence, not once per unit.
        if (m_started == false)
        {
            m_started = true;
            notifyStart();
        }
    }

    void onUnitEnded(Unit unit)
    {
    	m_units.remove(unit);
    	start();
    }

    private void notifyStart()
    {
        if (m_listener != null)
        {
            m_listener.onAnimationStart(this);
        }
    }

    private void notifyEnd()
    {
        if (m_listener != null)
        {
            m_listener.onAnimationEnd(this);
        }
    }
}
