/*
 * Animates the sequence's view to absolute X and Y scale factors over the unit's duration,
 * whatever scale it had before.
 */
package com.torbetia.alexandrov.library.animation.animator;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

public class ScalePropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private float m_scaleX;
	private float m_scaleY;

	public ScalePropertyAnimatorUnit(AnimationSequence sequence, long duration, 
			float scaleX, float scaleY)
	{
		super(sequence, duration);
		
		m_scaleX = scaleX;
		m_scaleY = scaleY;
	}

	@Override
	void createAnimator()
	{
		super.createAnimator();

		m_animator.scaleX(m_scaleX).scaleY(m_scaleY);
	}
}
