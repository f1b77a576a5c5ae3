/*
 * Moves the sequence's view to absolute x and y pixel positions over the unit's duration, not by
 * offsets from where it is.
 */
package com.torbetia.alexandrov.library.animation.animator;

import com.torbetia.alexandrov.library.animation.AnimationSequence;

public class XYPropertyAnimatorUnit extends PropertyAnimatorUnit
{
	private int m_x;
	private int m_y;
	
	public XYPropertyAnimatorUnit(AnimationSequence sequence, long duration, int x, int y)
	{
		super(sequence, duration);
		
		m_x = x;
		m_y = y;
	}

	@Override 
	void createAnimator()
	{
		super.createAnimator();
		
		m_animator.x(m_x).y(m_y);
	}
}
