/*
 * Wraps a view Animation as one step of a sequence. start plays it on the sequence's view, and the
 * animation's start and end callbacks are passed on as the unit's start and end.
 */
package com.torbetia.alexandrov.library.animation;

import android.view.animation.Animation;

class AnimationUnit extends Unit implements Animation.AnimationListener
{
    private Animation m_animation;

	AnimationUnit(AnimationSequence sequence, Animation animation)
	{
		super(sequence);

		m_animation = animation;
        m_animation.setFillBefore(false);
        m_animation.setFillEnabled(true);
        // Fill-after keeps the view in the animation's end state once it finishes, instead of
        // snapping back.
        m_animation.setFillAfter(true);

        m_animation.setAnimationListener(this);
	}

    @Override
    protected void start()
    {
		getView().startAnimation(m_animation);
    }

	@Override
	protected void cancel()
	{
		m_animation.cancel();
	}

    @Override
    public void onAnimationStart(Animation animation)
    {
		onUnitStarted();
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        onUnitEnded();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
