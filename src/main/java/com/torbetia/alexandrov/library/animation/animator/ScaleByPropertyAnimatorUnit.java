/*
 * Scales the sequence's view by relative amounts over the unit's duration; with a current scale of
 * 1 and an amount of 0.5, the end scale is 1.5.
 */
package com.torbetia.alexandrov.library.animation.animator;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

public class ScaleByPropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private float m_scaleXBy;
	private float m_scaleYBy;

	public ScaleByPropertyAnimatorUnit(AnimationSequence sequence, long duration,
									   float scaleXBy, float scaleYBy)
	{
		super(sequence, duration);

		m_scaleXBy = scaleXBy;
		m_scaleYBy = scaleYBy;
	}

	@Override
	void createAnimator()
	{
		super.createAnimator();

		m_animator.scaleXBy(m_scaleXBy).scaleYBy(m_scaleYBy);
	}
}
