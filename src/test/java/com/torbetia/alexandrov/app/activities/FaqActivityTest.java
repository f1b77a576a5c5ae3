/*
 * Opens the FAQ screen through the hub with command 7 and checks its list against the
 * faq_questions string array. setUp has Robolectric populate the ListView so its rows exist as
 * children that can be tapped. One test compares every adapter row's question with the array and
 * checks its answer starts hidden; the other taps the eighth question, checks the answer text and
 * follows its only link to a market intent for a package named in the app's strings.
 */
package com.torbetia.alexandrov.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The FAQ job (side panel command 7): the questions of R.array.faq_questions, each opening its
 * answer, whose links lead to the contacts or to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    private FaqActivity m_faq;
    private ListView m_lvFaq;

    @Before
    public void setUp() {
        Screens.startApp();
        m_faq = Screens.openFromMain(7, FaqActivity.class).get();
        m_lvFaq = m_faq.findViewById(R.id.lv_faq);
        // Without this the ListView has no child views, and getChildAt in the second test would
        // return null.
        shadowOf(m_lvFaq).populateItems();
    }

    @Test
    public void faqListsItsQuestions() {
        String[] questions = m_faq.getResources().getStringArray(com.torbetia.alexandrov.app.R.array.faq_questions);

        assertEquals(questions.length, m_lvFaq.getAdapter().getCount());
        for (int i = 0; i < questions.length; i++) {
            // Builds each row afresh from the adapter with no view to reuse, so every question is
            // checked, not only the rows laid out.
            View item = m_lvFaq.getAdapter().getView(i, null, m_lvFaq);
            assertEquals(questions[i], text(item, R.id.tv_question));
            assertEquals(View.GONE, item.findViewById(R.id.ll_answer).getVisibility());
        }
    }

    @Test
    public void tapShowsTheAnswerAndItsAppLinkOpensTheStore() {
        // Index 7 is the eighth row; the next assertion pins which question sits there, so a
        // reordered array fails here first.
        View item = m_lvFaq.getChildAt(7);
        assertEquals("Do you have other apps?", text(item, R.id.tv_question));

        item.findViewById(R.id.ll_item).performClick();

        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_answer).getVisibility());
        TextView tvAnswer = item.findViewById(R.id.tv_answer);
        assertEquals("Yes, have a look at our other app in the store.", tvAnswer.getText().toString());

        // Spans are gathered over the whole answer text, and exactly one link is expected.
        ClickableSpan[] links = ((Spanned) tvAnswer.getText()).getSpans(0, tvAnswer.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(tvAnswer);
        Intent store = shadowOf(m_faq).getNextStartedActivity();
        // The expected data is the market scheme URI built from the package_stalker string.
        assertEquals("market://details?id=" + m_faq.getString(com.torbetia.alexandrov.app.R.string.package_stalker),
                store.getDataString());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
