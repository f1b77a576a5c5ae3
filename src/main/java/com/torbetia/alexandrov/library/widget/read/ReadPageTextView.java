/*
 * Shows a page of possibly spanned text as a normal TextView or, in Justify mode, lays out and
 * paints each word itself so the gaps between words stretch to fill the line. In Justify mode,
 * layoutText splits each StaticLayout line into words, and further into pieces at NoteSpan edges,
 * and gives each one a pixel rect in m_words. onDraw paints from that list, and performClick
 * hit-tests it against the point saved on ACTION_DOWN. Note taps reach the listener through
 * NoteSpan callbacks in normal mode and through that hit test in Justify mode. The word list is
 * rebuilt by setText, setAlignment and onLayout whenever the text, alignment or size changes.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.fb2.referance.NoteReference;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.text.NoteSpan;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadPageTextView extends AppCompatTextView implements NoteSpan.OnNoteClickListener  {
    /**
     * Tap callback: onClickTextNote when a note is hit, otherwise onClickText with the
     * view-relative touch-down coordinates.
     */
    public interface OnClickTextListener {
        void onClickText(ReadPageTextView v, int x, int y);
        void onClickTextNote(NoteReference noteReference);
    }

    /**
     * Only Justify turns on self-drawing; the default Left keeps the stock TextView layout and
     * drawing.
     */
    private PageView.TextAlignment m_textAlignment = PageView.TextAlignment.Left;
    //region class Word
    private class Word {
        /**
         * rect is in view coordinates, padding included, with its bottom on the line baseline;
         * start and end index the whole text rather than the line; noteReference is set only when
         * a NoteSpan overlaps the piece.
         */
        Rect rect;
        int start, end;
        NoteReference noteReference;
        Word(Rect rect, int start, int end, NoteReference noteReference) {
            this.rect = rect;
            this.start = start;
            this.end = end;
            this.noteReference = noteReference;
        }
    }
    //endregion
    private ArrayList<Word> m_words = new ArrayList<>();
    /**
     * Set on each ACTION_DOWN and cleared once a note click is delivered, so that tap does not
     * also report onClickText.
     */
    private Point m_clickPoint = null;
    private OnClickTextListener m_listener = null;

    public ReadPageTextView(Context context) {
        super(context);
    }

    public ReadPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadPageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every NoteSpan in the new text routes its clicks to onNoteClick; LinkMovementMethod is
        // installed only when at least one NoteSpan is present.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            Object[] spanProviders = spanned.getSpans(0, spanned.length(), Object.class);
            boolean containsNoteSpan = false;
            for (Object spanProvider : spanProviders) {
                if (spanProvider instanceof NoteSpan) {
                    ((NoteSpan)spanProvider).setOnNoteClickListener(this);
                    containsNoteSpan = true;
                }
            }
            if (containsNoteSpan) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // The word list has to match the new text before the next draw; if the width is still zero
        // it stays empty until onLayout.
        if (isSelfDraw()) {
            layoutText();
        }
    }

    @Override
    public boolean performClick() {
        // In Justify mode the first note word whose rect contains the touch-down point wins;
        // clearing m_clickPoint then skips the plain onClickText below, so a tap reports at most
        // one event.
        if (m_listener != null) {
            if (isSelfDraw()) {
                for (Word word : m_words) {
                    if (null != word.noteReference && m_clickPoint != null && word.rect.contains(m_clickPoint.x, m_clickPoint.y)) {
                        m_clickPoint = null;
                        m_listener.onClickTextNote(word.noteReference);
                        break;
                    }
                }
            }
            if (m_clickPoint != null)
                m_listener.onClickText(this, m_clickPoint.x, m_clickPoint.y);
        }
        // super.performClick still runs, so ordinary click listeners are also notified.
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down position is kept, and performClick uses it later, so reported coordinates
        // are where the finger first touched.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            m_clickPoint = new Point((int)event.getX(), (int)event.getY());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is known only after layout, so this is where justified words are first
        // measured, and they are measured again after size changes.
        if (isSelfDraw()) {
            layoutText();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelfDraw()) {
            drawText(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onNoteClick(NoteReference noteReference) {
        // This works only in usual mode
        if ( ! isSelfDraw()) {
            // Clearing the point means a performClick that follows skips onClickText, so the tap
            // is reported only as a note click.
            m_clickPoint = null;
            if (m_listener != null)
                m_listener.onClickTextNote(noteReference);
        }
    }

    public void setAlignment(PageView.TextAlignment alignment) {
        m_textAlignment = alignment;
        if (isSelfDraw()) {
            // Before the first layout the width is unknown; layoutText leaves the words empty and
            // the next onLayout rebuilds them.
            layoutText();
        }
    }

    public void setOnClickTextListener(OnClickTextListener listener) {
        m_listener = listener;
    }

    private boolean isSelfDraw() {
        return m_textAlignment == PageView.TextAlignment.Justify;
    }

    /**
     * Wraps plain text so that the span queries in layout and drawing work on any CharSequence.
     */
    private Spanned getSpannedText() {
        CharSequence chars = getText();
        if (chars instanceof Spanned) {
            return (Spanned) chars;
        }
        else {
            return new SpannedString(chars);
        }
    }


    //region Layout
    private void layoutText() {

        // Cleared first so that an early return leaves no stale rects for drawText or
        // performClick.
        m_words.clear();

        TextPaint paint = getTextPaint();
        // SL and ST are added to every rect, which puts word coordinates in the same space as
        // touch events.
        int SL = getPaddingLeft(), ST = getPaddingTop();
        int width = getWidth() - SL - getPaddingRight();
        if (width <= 0) {
            return;
        }
        Spanned text = getSpannedText();

        StaticLayout staticLayout;
        int lineCount;

        // Lines are broken with normal alignment and the view's spacing settings; only the break
        // positions and baselines are reused, and horizontal placement is done below.
        staticLayout = WidgetUtils.createStaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        lineCount = staticLayout.getLineCount();
        for (int l = 0; l < lineCount; l++) {
            int lineStart = staticLayout.getLineStart(l);
            int lineEnd = staticLayout.getLineEnd(l);
            Spanned lineText = (Spanned) text.subSequence(lineStart, lineEnd);
            String lineString = lineText.toString();
            String trimmedLineString = lineString.trim();

            // Directly splitting trimmed line text could lose additional char prefix for whitespaces
            // So we have to get first word with potential prefix whitespaces
            // NOTE: assuming whitespace in single char
            ArrayList<String> words = new ArrayList<>(Arrays.asList(trimmedLineString.split(" ")));
            // For a line of two spaces then Hello world, the trimmed split gives Hello and world;
            // indexOf finds Hello at 2, so the first word becomes two spaces plus Hello and its
            // measured width keeps the indent.
            if (words.size() > 0) {
                String firstWord = words.get(0);
                int actual = lineString.indexOf(firstWord);
                for (int i = 0; i < actual; i++) {
                    firstWord = " " + firstWord;
                }
                words.set(0, firstWord);
            }

            // Compare span location with the word of the string instead of percise char index of the string
            Object[] spanProviders = lineText.getSpans(0, lineText.length(), Object.class);
            int nextWordStart = 0;
            // Words are split further wherever a NoteSpan starts or ends inside them, so a note
            // marker attached to a word becomes its own piece with its own rect and reference.
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);
                int wordStart = lineString.indexOf(word, nextWordStart);
                nextWordStart = wordStart + word.length();
                for (Object spanProvider : spanProviders) {
                    if (spanProvider instanceof NoteSpan) {
                        NoteSpan span = (NoteSpan) spanProvider;
                        int spanStart = lineText.getSpanStart(spanProvider);
                        int spanEnd = lineText.getSpanEnd(spanProvider);
                        // If NoteSpan wraps word or part of it
                        if (spanStart < nextWordStart && spanEnd > wordStart) {
                            // If NoteSpan starts in the middle
                            if (spanStart > wordStart) {
                                // For example, word text1 spans 10 to 15 and a NoteSpan covers 14
                                // to 15: index 4 leaves text at i, inserts 1 after it and moves i
                                // onto it, so the end check below and the remaining spans work on
                                // the 1 piece.
                                int index = spanStart - wordStart;
                                words.set(i, word.substring(0, index));
                                word = word.substring(index);
                                i++;
                                words.add(i, word);
                                wordStart = spanStart;
                            }
                            // If NoteSpan ends in the middle
                            if (spanEnd < nextWordStart) {
                                // When the span ends first, the tail is inserted after i and the
                                // current word is cut to the spanned part; the next outer pass
                                // finds the tail by searching from spanEnd.
                                int index = spanEnd - wordStart;
                                words.add(i + 1, word.substring(index));
                                word = word.substring(0, index);
                                words.set(i, word);
                                nextWordStart = spanEnd;
                            }
                        }
                    }
                }
            }

            // Calculate initial left coordinate of each word
            RectF[] wordRects = new RectF[words.size()];
            float totalWidth = 0;
            int startIndex = 0, endIndex;
            // Rects are first placed end to end with no gaps; each left edge is the rounded sum of
            // the earlier widths, and totalWidth is what the gaps must make up to the line width.
            for (int i = 0; i < words.size(); i++) {
                int index = lineString.indexOf(words.get(i), startIndex);
                endIndex = index + words.get(i).length();
                startIndex = endIndex;
                wordRects[i] = measureText(paint, lineText, index, endIndex);
                wordRects[i].offset(Math.round(totalWidth), 0);     // We need to align to int coordinate so that x = 0, 1, 2, 3
                totalWidth += wordRects[i].width();
            }

            // Calculate space width
            Layout.Alignment lineAlignment = Layout.Alignment.ALIGN_NORMAL;
            // The last AlignmentSpan found among the line's spans decides; a line without one is
            // treated as normal.
            Object[] paragraphSpanProviders = lineText.getSpans(0, lineText.length(), Object.class);
            for (Object spanProvider : paragraphSpanProviders) {
                if (spanProvider instanceof AlignmentSpan) {
                    lineAlignment = ((AlignmentSpan)spanProvider).getAlignment();
                }
            }
            float whitespaceWidth;
            // Centered lines and lines that end a paragraph with a newline keep a natural space
            // width, measured with the line's last style and size spans; other lines share the
            // leftover width evenly. Example: width 300 and 4 words totalling 240 give gaps of 20,
            // and a single word gets 0 and stays at the left.
            if (lineAlignment == Layout.Alignment.ALIGN_CENTER || lineString.endsWith("\n")) {
                int style = Typeface.NORMAL;
                float sizeChange = 1.f;
                for (Object spanProvider : lineText.getSpans(0, lineText.length(), Object.class)) {
                    if (spanProvider instanceof StyleSpan) {
                        style = ((StyleSpan)spanProvider).getStyle();
                    } else if (spanProvider instanceof RelativeSizeSpan) {
                        sizeChange = ((RelativeSizeSpan)spanProvider).getSizeChange();
                    }
                }
                SpannableStringBuilder space = new SpannableStringBuilder(" ");
                if (style != Typeface.NORMAL) {
                    space.setSpan(new StyleSpan(style), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The tolerance skips adding a size span for factors that are effectively 1.
                if (Math.abs(sizeChange - 1.f) > 0.01) {
                    space.setSpan(new RelativeSizeSpan(sizeChange), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                whitespaceWidth = measureText(paint, space, 0, 1).width();
            } else {
                whitespaceWidth = words.size() > 1 ? (width - totalWidth) / (words.size() - 1) : 0;
            }

            // Calculate left position of the first word
            int currentX;
            // A centered line is shifted right by half of the width that its trimmed text leaves
            // unused.
            if (lineAlignment == Layout.Alignment.ALIGN_CENTER) {
                startIndex = lineString.indexOf(trimmedLineString);
                endIndex = startIndex + trimmedLineString.length();
                float lineWidth = measureText(paint, lineText, startIndex, endIndex).width();
                currentX = SL + Math.round((width - lineWidth) / 2);
            } else {
                currentX = SL;
            }

            // Initial adjustment
            for (int i = 0; i < wordRects.length; i++) {
                // Word i lands at currentX plus the widths of the earlier words plus i gaps, so in
                // a justified line the last word's right edge reaches the right padding, give or
                // take rounding.
                float align = currentX + i * whitespaceWidth;
                wordRects[i].offset(align, 0);
            }

            // Save final coordinate and associated source char index realtion
            int nextSearchIndex = 0;
            for (int i = 0; i < wordRects.length; i++) {
                // Rects sit on the line baseline and rise by the font height, so drawText uses
                // rect.bottom as the baseline.
                int currentY = ST + staticLayout.getLineBaseline(l);
                RectF wordRect = wordRects[i];
                Rect rect = new Rect(
                        Math.round(wordRect.left),
                        Math.round(currentY - wordRect.height()),
                        Math.round(wordRect.right),
                        currentY);

                // The same left-to-right indexOf search as above maps each piece back to its
                // offset in the line; adding lineStart makes start and end index the full text, as
                // drawText and initTextPaint expect.
                int actual = lineString.indexOf(words.get(i), nextSearchIndex);
                int length = words.get(i).length();
                nextSearchIndex = actual + length;

                // Any NoteSpan overlapping the piece marks it as a note; if several overlap, the
                // last one returned wins.
                Object[] noteSpanProviders = lineText.getSpans(actual, nextSearchIndex, Object.class);
                NoteReference noteReference = null;
                for (Object provider : noteSpanProviders) {
                    if (provider instanceof NoteSpan) {
                        noteReference = ((NoteSpan) provider).getNoteReference();
                    }
                }

                m_words.add( new Word(rect, lineStart + actual, lineStart + actual + length, noteReference) );
            }
        }
    }

    /**
     * Applies the span styling for the range, measures it, then restores only the size, so the
     * other settings from initTextPaint remain on the paint. The height is read after the restore,
     * so it follows the base text size.
     */
    private RectF measureText(TextPaint paint, Spanned spanned, int start, int end) {
        float textSize = paint.getTextSize();
        initTextPaint(paint, spanned, start, end);
        float width = paint.measureText(spanned.subSequence(start, end).toString());
        paint.setTextSize(textSize);
        return new RectF(0, 0, width, paint.getFontMetrics().bottom - paint.getFontMetrics().top);
    }
    //endregion

    //region Draw
    private void drawText(Canvas canvas) {
        // Each word is painted by range from the full spanned text, with rect.left as x and
        // rect.bottom as baseline; size and color are restored after each word because
        // initTextPaint multiplies the size and may switch to the accent color.
        Spanned spanned = getSpannedText();
        TextPaint paint = getTextPaint();
        float textSize = paint.getTextSize();
        int color = paint.getColor();

        for (Word word : m_words) {
            initTextPaint(paint, spanned, word.start, word.end);
            canvas.drawText(spanned, word.start, word.end, word.rect.left, word.rect.bottom, paint);
            paint.setTextSize(textSize);
            paint.setColor(color);
        }
    }
    //endregion

    private TextPaint getTextPaint() {
        // Resets the view's own paint from its current color, typeface and size on every layout or
        // draw; setFlags replaces the whole flag set, which also drops fake-bold and underline
        // left over from earlier words.
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        return textPaint;
    }

    /**
     * Only the last StyleSpan and the last RelativeSizeSpan overlapping the range count. The size
     * factor multiplies the paint's current size, so callers restore it between calls or sizes
     * compound. Bold is simulated with fake bold and italic with a -0.25 skew, since the typeface
     * is not changed.
     */
    private void initTextPaint(TextPaint textPaint, Spanned spanned, int start, int end) {
        Object[] lineSpanProviders = spanned.getSpans(start, end, Object.class);
        int style = Typeface.NORMAL;
        float sizeChange = 1.f;
        boolean isNoteText = false;
        for (Object spanProvider : lineSpanProviders) {
            if (spanProvider instanceof StyleSpan) {
                style = ((StyleSpan) spanProvider).getStyle();
            } else if (spanProvider instanceof RelativeSizeSpan) {
                sizeChange = ((RelativeSizeSpan) spanProvider).getSizeChange();
            } else if(spanProvider instanceof NoteSpan) {
                isNoteText = true;
            }
        }
        textPaint.setFakeBoldText((style & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0.f);
        textPaint.setTextSize(textPaint.getTextSize() * sizeChange);
        if (isNoteText) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            textPaint.setUnderlineText(true);
        } else {
            textPaint.setUnderlineText(false);
        }
    }
}
