/*
 * FAQ screen that builds its items from parallel question, answer and image arrays. An "app" link
 * opens the store page for a package named in resources, and every other link goes to the parent
 * class.
 */
package com.torbetia.alexandrov.app.activities;

import android.content.res.TypedArray;
import android.view.View;

import com.torbetia.alexandrov.app.R;
import com.torbetia.alexandrov.library.adapters.FaqAdapter;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends com.torbetia.alexandrov.library.activities.FaqActivity {

    @Override
    public void onClickTextLink(View v, String answer){
        switch (answer) {
            case "app":
                PlayMarketUtils.openPlayMarket(this, getString(R.string.package_stalker));
                break;
            default:
                super.onClickTextLink(v, answer);
                break;
        }
    }

    @Override
    protected List<FaqAdapter.FaqItem> getFaqs(){
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        TypedArray images = getResources().obtainTypedArray(com.torbetia.alexandrov.library.R.array.faq_images);
        List<FaqAdapter.FaqItem> list = new ArrayList<>();

        // Entries are paired by index. The answers array must be at least as long as the questions
        // array, and a missing image entry gives resource id 0.
        for (int i = 0; i < questions.length; i++) {
            FaqAdapter.FaqItem item = new FaqAdapter.FaqItem();
            item.question = questions[i];
            item.answer = answers[i];
            item.imageId = images.getResourceId(i, 0);
            list.add(item);
        }

        // The TypedArray is recycled only after every image id has been read, as Android requires
        // once you are done with one.
        images.recycle();

        return list;
    }
}
