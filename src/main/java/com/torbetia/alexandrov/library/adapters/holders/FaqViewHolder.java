/*
 * Shows one FAQ entry as a question row that expands or collapses its answer on tap. A tap briefly
 * paints the row with the pressed color, restores the original color after
 * LibraryDefines.TIME_PUSH_DISPLAY_MS, and toggles the answer panel based on its current
 * visibility. setContent fills the question, the HTML answer and an optional image, and always
 * leaves the entry collapsed. The image is scaled to the view's width, so when the view has not
 * been laid out yet, loading waits for the first layout change.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.FaqActivity;
import com.torbetia.alexandrov.library.adapters.FaqAdapter;
import com.torbetia.alexandrov.library.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

public class FaqViewHolder {

    private Context m_context = null;

    private ImageView ivArrow;
    private TextView tvQuestion;

    private LinearLayout llAnswer;
    private TextView tvAnswer;
    private ImageView ivAnswer;
    /**
     * Pending one-shot layout listener from the last setContent, kept so a recycled holder can
     * remove it before binding a new item; otherwise an old callback could still load the previous
     * item's image.
     */
    private View.OnLayoutChangeListener layoutListener = null;

    public FaqViewHolder(View convertView, Typeface typeface, Typeface bookTypeface) {
        ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        tvQuestion = (TextView) convertView.findViewById(R.id.tv_question);

        llAnswer = (LinearLayout) convertView.findViewById(R.id.ll_answer);
        tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
        ivAnswer = convertView.findViewById(R.id.iv_answer);

        tvQuestion.setTypeface(typeface);
        tvAnswer.setTypeface(bookTypeface);

        final LinearLayout llItem = (LinearLayout)convertView.findViewById(R.id.ll_item);
        // Captured once at construction so the original background can be restored after the
        // pressed flash.
        final int colorBack = WidgetUtils.getBackgroundColor(llItem);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llItem.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.itemBackPushedV0));
                // The Handler is created on the thread handling the click, so the color restore
                // runs on that same UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llItem.setBackgroundColor(colorBack);
                    }
                }, LibraryDefines.TIME_PUSH_DISPLAY_MS);

                if (isExpanded()) {
                    collapseAnswer();
                } else {
                    expandAnswer();
                }
            }
        });
    }

    public void setContent(final FaqActivity activity, FaqAdapter.FaqItem faqItem) {
        m_context = activity;
        if (layoutListener != null) {
            ivAnswer.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }
        tvQuestion.setText(faqItem.question);
        WidgetUtils.setTextViewHtml(tvAnswer, faqItem.answer, activity);
        // An imageId of 0 means the item has no image, and the view is hidden with GONE so it
        // takes no space.
        if (faqItem.imageId != 0) {
            ivAnswer.setVisibility(View.VISIBLE);
            // A nonzero width means the view is already laid out, so the image can be sized right
            // away.
            if (ivAnswer.getWidth() != 0) {
                setImage(activity, faqItem.imageId);

            } else {
                // width is unknown until the view has been laid out
                layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself on its first call, so the image loads once
                        // per bind.
                        v.removeOnLayoutChangeListener(this);
                        layoutListener = null;
                        setImage(activity, faqItem.imageId);
                    }
                };
                ivAnswer.addOnLayoutChangeListener(layoutListener);
            }
        } else {
            ivAnswer.setVisibility(View.GONE);
        }

        // Every bind resets to collapsed, so a recycled row does not keep the previous item's
        // expanded state.
        collapseAnswer();
    }

    /**
     * Decodes the full resource only to read its size, then has Picasso load it at the view width
     * with a height that keeps the aspect ratio. For example, a 600x400 bitmap in a 300-pixel-wide
     * view gives height 300*400/600 = 200, with integer division truncating any remainder.
     */
    private void setImage(Context context, int imageId) {
        int width = ivAnswer.getWidth();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int height = width * bitmapHeight / bitmapWidth;

        Picasso.get().load(imageId).resize(width, height).into(ivAnswer);
    }

    /**
     * The expanded state is read from the answer panel's visibility rather than kept in a separate
     * field.
     */
    private boolean isExpanded() {
        return (llAnswer.getVisibility() == View.VISIBLE);
    }

    private void expandAnswer() {
        ivArrow.setImageResource(R.drawable.ic_expand_less_white_24px);
        llAnswer.setVisibility(View.VISIBLE);
    }

    private void collapseAnswer() {
        llAnswer.setVisibility(View.GONE);
        ivArrow.setImageResource(R.drawable.ic_expand_more_white_24px);
    }
}
