/*
 * Base for steps driven by the view's ViewPropertyAnimator. start builds the animator through
 * createAnimator and then starts it. Subclasses extend createAnimator, calling super first and
 * then adding their target properties. The animator's start and end callbacks become the unit's
 * start and end.
 */
package com.torbetia.alexandrov.library.animation.animator;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.torbetia.alexandrov.library.animation.AnimationSequence;
import com.torbetia.alexandrov.library.animation.Unit;

public class PropertyAnimatorUnit extends Unit implements Animator.AnimatorListener
{
	ViewPropertyAnimator m_animator = null;
	long m_duration = 0;
	/**
	 * Read when the animator is built at start, so setInterpolator must be called before then to
	 * take effect.
	 */
	Interpolator m_interpolator = new LinearInterpolator();

	public PropertyAnimatorUnit(AnimationSequence sequence, long duration)
	{
		super(sequence);

		m_duration = duration;
	}

	@Override
    public void onAnimationStart(Animator animator)
    {
		onUnitStarted();
    }

	@Override
    public void onAnimationEnd(Animator animator)
    {
	    onUnitEnded();
    }

	@Override
	public void onAnimationCancel(Animator animator)
	{

	}

	@Override
	public void onAnimationRepeat(Animator animator)
	{

	}

	@Override
	protected void start()
	{
		createAnimator();

		if (m_animator != null)
		{
			m_animator.start();
		}
	}

	@Override
	protected void cancel()
	{
		if (m_animator != null)
		{
			m_animator.cancel();
		}
	}

	public void setInterpolator(Interpolator interpolator)
	{
		m_interpolator = interpolator;
	}

	void createAnimator()
	{
		// animate() hands back the view's own animator, so this listener and duration are set
		// afresh for each unit.
		m_animator = getView().animate().setListener(this).setDuration(m_duration);

		m_animator.setInterpolator(m_interpolator);
	}
}
