/*
 * Fades the sequence's view from one alpha to another through the view's property animator.
 */
package com.torbetia.alexandrov.library.animation.animator;

import android.animation.Animator;
import android.view.View;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

public class AlphaPropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private float m_from;
	private float m_to;

	public AlphaPropertyAnimatorUnit(AnimationSequence sequence, long duration,
			float from, float to)
	{
		super(sequence, duration);

		m_from = from;
		m_to = to;
	}

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // A target of zero or below hides the view once the fade ends, before the sequence moves
        // on.
        if (m_to < Float.MIN_VALUE)
        {
        	getView().setVisibility(View.INVISIBLE);
        }
        super.onAnimationEnd(animator);
    }

    @Override
    protected void start()
    {
        // A negative start value, such as -1, leaves the view's current alpha and visibility as
        // they are; zero or more sets that alpha and makes the view visible first.
        if (m_from > -Float.MIN_VALUE)
        {
        	getView().setAlpha(m_from);
        	getView().setVisibility(View.VISIBLE);
        }
        super.start();
    }

	@Override
	void createAnimator()
	{
		super.createAnimator();

		m_animator.alpha(m_to);
	}
}
