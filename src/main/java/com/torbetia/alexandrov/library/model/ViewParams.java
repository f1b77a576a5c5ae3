/*
 * Mutable holder for a view's size, padding, font and line-spacing settings. The copy constructor
 * takes every field from another instance, or keeps the defaults when given null.
 */
package com.torbetia.alexandrov.library.model;

import android.text.TextPaint;

public class ViewParams
{
	public int			m_width = 0;
	public int			m_height = 0;
	public int			m_paddingLeft = 0;
	public int			m_paddingTop = 0;
	public int			m_paddingRight = 0;
	public int			m_paddingBottom = 0;
	public String		m_fontName = "";
	public float		m_fontSize = 0.f;
	public float		m_textSize = 0.f;
    public float		m_lineSpacingMultiplier = 0.f;
    public float		m_lineSpacingExtra = 0.f;
	public boolean		m_includeFontPadding = false;
	public TextPaint	m_textPaint = null;


	public ViewParams()
	{
	}
	
	public ViewParams(ViewParams vp)
	{
		if (vp != null)
		{
			m_width = vp.m_width;
			m_height = vp.m_height;
			m_paddingLeft = vp.m_paddingLeft;
			m_paddingTop = vp.m_paddingTop;
			m_paddingRight = vp.m_paddingRight;
			m_paddingBottom = vp.m_paddingBottom;
			m_fontName = vp.m_fontName;
			m_fontSize = vp.m_fontSize;
			m_textSize = vp.m_textSize;
            m_lineSpacingMultiplier = vp.m_lineSpacingMultiplier;
            m_lineSpacingExtra = vp.m_lineSpacingExtra;
			m_includeFontPadding = vp.m_includeFontPadding;
			// Only the reference is copied, so the copy and the source share one TextPaint object,
			// and a change made through either is seen by both.
			m_textPaint = vp.m_textPaint;
		}
	}
}
