/*
 * Lets the user enter a promo code and allows three failed tries, each freed a day after it
 * happened. Each failure stores its time in the first free one of three settings keys, promo_try_0
 * to promo_try_2. getRetryCount counts the keys that are empty or at least a day old and removes
 * the old ones; updateRetries shows that count, or hides the input when it is zero.
 * PromotionActivity.enterCode checks the code and reports back through onEnterCodeSuccess or
 * onEnterCodeFail. Success clears all three keys and leaves the screen.
 */
package com.torbetia.alexandrov.library.fragments.promo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.BaseActivity;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;
import com.torbetia.alexandrov.library.widget.AppButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EnterPromoFragment extends Fragment implements
        PromotionActivity.IPromoListener,
        WidgetUtils.ITextLinkListener
{
    /**
     * Settings key prefix; the suffixes 0, 1 and 2 name the three try slots.
     */
    private static final String TRY_PREFIX = "promo_try_";

    private LinearLayout m_llPromoEnter;
    private EditText m_etPromoEnter;
    private TextView m_tvPromoRetries;

    public static EnterPromoFragment getInstance()
    {
        return new EnterPromoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_promo_enter, container, false);

        m_llPromoEnter = (LinearLayout) root.findViewById(R.id.ll_promo_enter);
        m_etPromoEnter = (EditText) root.findViewById(R.id.et_promo_enter);
        m_tvPromoRetries = (TextView) root.findViewById(R.id.tv_promo_retries);

        Typeface typeface = StyleManager.getInstance(getActivity()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvPromoInfo = (TextView) root.findViewById(R.id.tv_promo_info);
        tvPromoInfo.setTypeface(typeface);
        WidgetUtils.setTextViewHtml(tvPromoInfo, getString(R.string.label_promo_description), this);

        TextView tvPromoRequest = (TextView) root.findViewById(R.id.tv_promo_request);
        tvPromoRequest.setTypeface(typeface);

        m_tvPromoRetries.setTypeface(typeface);

        m_etPromoEnter.setTypeface(typeface);

        AppButton btnPromoRequest = (AppButton) root.findViewById(R.id.btn_promo_request);
        btnPromoRequest.setTypeface(typeface);
        btnPromoRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUtils.showContactDialog(
                        (BaseActivity) getActivity(),
                        getString(R.string.uri_request_promo));
            }
        });

        AppButton btnPromoEnter = (AppButton) root.findViewById(R.id.btn_promo_enter);
        btnPromoEnter.setTypeface(typeface);
        btnPromoEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = m_etPromoEnter.getText().toString();
                // An empty field sends nothing and uses no try.
                if (!code.isEmpty()) {
                    ((PromotionActivity) getActivity()).enterCode(code, EnterPromoFragment.this);
                }
            }
        });

        // Runs each time the view is created, so tries older than a day are freed and the count is
        // current when the screen opens.
        updateRetries();

        return root;
    }

    @Override
    public void onEnterCodeSuccess()
    {
        resetRetries();
        // All try slots are cleared first, then the back press leaves this screen.
        getActivity().onBackPressed();
    }

    @Override
    public void onEnterCodeFail()
    {
        // The failure is recorded before the count is read again, so the label drops by one, for
        // example from 3 remaining to 2.
        decrementRetries();
        updateRetries();
    }

    @Override
    public void onClickTextLink(View widget, String uri)
    {
        switch (uri)
        {
            // Only the link whose target is "uri" in the description text opens the app's group
            // link; other links do nothing.
            case "uri":
                ContactUtils.contactSocial(
                        (PromotionActivity) getActivity(),
                        LibraryApplication.getInstance().getAppGroupLink());
                break;
        }
    }

    private void updateRetries()
    {
        int remains = getRetryCount();
        if (remains > 0)
        {
            String retriesLabel = getString(R.string.label_promo_remains_retry_count);
            m_tvPromoRetries.setText(String.format(retriesLabel, remains));
        }
        else
        {
            // The input row is hidden here, and nothing in this class shows it again.
            m_llPromoEnter.setVisibility(View.GONE);
            m_tvPromoRetries.setText(R.string.label_promo_no_remains_retry_count);
        }
    }

    private void resetRetries()
    {
        LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();

        manager.remove(TRY_PREFIX + "0");
        manager.remove(TRY_PREFIX + "1");
        manager.remove(TRY_PREFIX + "2");
    }

    private void decrementRetries()
    {
        // The current time is stored as text in the same pattern that isTryExpired parses.
        Date now = Calendar.getInstance().getTime();
        String currentTime = createDateFormatter().format(now);

        LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();
        // Fills the first empty slot; when all three already hold a time, nothing is written.
        if (manager.get(TRY_PREFIX + "0") == null)
        {
            manager.set(TRY_PREFIX + "0", currentTime);
        }
        else if (manager.get(TRY_PREFIX + "1") == null)
        {
            manager.set(TRY_PREFIX + "1", currentTime);
        }
        else if (manager.get(TRY_PREFIX + "2") == null)
        {
            manager.set(TRY_PREFIX + "2", currentTime);
        }
    }

    private int getRetryCount()
    {
        // Each slot that is empty or expired counts as one remaining try, so the result is 0 to 3.
        // Example: slot 0 set 2 hours ago, slot 1 set 30 hours ago and slot 2 empty gives 0 + 1 +
        // 1 = 2, and slot 1 is removed.
        int ret = 0;

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatter = createDateFormatter();

        LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();
        if (isTryExpired(TRY_PREFIX + "0", now, manager, dateFormatter))
        {
            manager.remove(TRY_PREFIX + "0");
            ret ++;
        }
        if (isTryExpired(TRY_PREFIX + "1", now, manager, dateFormatter))
        {
            manager.remove(TRY_PREFIX + "1");
            ret ++;
        }
        if (isTryExpired(TRY_PREFIX + "2", now, manager, dateFormatter))
        {
            manager.remove(TRY_PREFIX + "2");
            ret ++;
        }

        return ret;
    }

    private boolean isTryExpired(
            final String prefixTry,
            Date now,
            LibrarySettingsManager manager,
            SimpleDateFormat dateFormatter)
    {
        // Starts true, so a missing key counts as a free try, and a value that fails to parse also
        // stays true.
        boolean ret = true;

        String strTime0 = (String) manager.get(prefixTry);
        if (strTime0 != null)
        {
            try {
                Date time0 = dateFormatter.parse(strTime0);
                Date newTime = new Date(time0.getTime() + TimeUnit.DAYS.toMillis(1));
                // A try is expired once now is at or past the stored time plus one day in
                // milliseconds; for example, a try stored at 10:00 expires at 10:00 the next day.
                ret = !now.before(newTime);
            } catch (ParseException ignored) { }
        }

        return ret;
    }

    private SimpleDateFormat createDateFormatter()
    {
        // Writing and parsing both call this method, so stored times are read back with the same
        // pattern they were written in.
        return new SimpleDateFormat("d-MMM-yyyy HH:mm:ss aaa");
    }
}
