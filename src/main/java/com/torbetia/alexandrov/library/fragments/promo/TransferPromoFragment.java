/*
 * Handles a promo code already known to the app, in two modes chosen by the stored "promoted"
 * flag. When the flag is set, the button writes promo/<deviceId> with the code and removes
 * devices/<deviceId> in the Firebase Realtime Database. A successful write clears the local
 * "registered" and "promoted" flags. When the flag is not set, the button submits the code through
 * PromotionActivity.enterCode. refresh redraws the text, the button label and the field visibility
 * after each change.
 */
package com.torbetia.alexandrov.library.fragments.promo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.PromotionActivity;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.ToastUtils;
import com.torbetia.alexandrov.library.widget.AppButton;

import java.util.HashMap;
import java.util.Map;

public class TransferPromoFragment extends Fragment implements
    PromotionActivity.IPromoListener,
    DatabaseReference.CompletionListener
{
    /**
     * Argument key for the promo code passed into getInstance.
     */
    private static final String INTENT_PARAM_PROMO_CODE = "promo_code";

    private String m_promoCode;

    private TextView m_tvPromo;
    private EditText m_etPromo;
    private AppButton m_btnPromo;

    public static TransferPromoFragment getInstance(String promoCode)
    {
        TransferPromoFragment fragment = new TransferPromoFragment();
        Bundle args = new Bundle();

        args.putString(INTENT_PARAM_PROMO_CODE, promoCode);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_promo_transfer, container, false);

        m_tvPromo = root.findViewById(R.id.tv_promo);
        m_etPromo = root.findViewById(R.id.et_promo);
        m_btnPromo = root.findViewById(R.id.btn_promo);

        Typeface typeface = StyleManager
                .getInstance(getActivity())
                .getTypeface(StyleManager.FONT_ID_FORM_FIELD);
        m_tvPromo.setTypeface(typeface);
        m_etPromo.setTypeface(typeface);
        m_btnPromo.setTypeface(typeface);

        // The mode is checked at click time, so a flag changed by a finished transfer or code
        // entry takes effect on the next tap.
        m_btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In enter mode the code sent is the one from the arguments; the field's text is
                // not read here.
                if (isTransfer()) {
                    transfer();
                }
                else {
                    ((PromotionActivity) getActivity()).enterCode(m_promoCode, TransferPromoFragment.this);
                }
            }
        });

        // The code is read after the click listener is set but before refresh, which needs the
        // code to fill the field.
        m_promoCode = getArguments().getString(INTENT_PARAM_PROMO_CODE);
        refresh();

        return root;
    }

    @Override
    public void onEnterCodeSuccess()
    {
        // After a successful entry, refresh reads the flag again; onEnterCodeFail leaves the
        // screen as it is.
        refresh();
    }

    @Override
    public void onEnterCodeFail() { }

    private void transfer()
    {
        ((PromotionActivity) getActivity()).showProgress(true);

        String deviceId = DeviceUtils.getDeviceId(getContext());

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();

        Map<String, Object> map = new HashMap<>();
        // Both paths go into one updateChildren call so they are applied together; the null value
        // removes the devices entry.
        map.put("promo/" + deviceId, m_promoCode);
        map.put("devices/" + deviceId, null);
        database.updateChildren(map,this);
    }

    @Override
    public void onComplete(DatabaseError error, DatabaseReference ref)
    {
        ((PromotionActivity) getActivity()).showProgress(false);

        if (error == null) {
            // Clearing "promoted" makes isTransfer return false, so the refresh below switches the
            // screen to enter mode.
            LibrarySettingsManager manager = LibraryApplication.getInstance().getSettingsManager();

            manager.remove("registered");
            manager.remove("promoted");

            ToastUtils.showToast(getContext(), R.string.promo_transferred, Toast.LENGTH_SHORT);
            refresh();
        } else {
            // On failure the flags stay as they were, and the error text is shown in a long toast.
            ToastUtils.showToast(getContext(), error.toString(), Toast.LENGTH_LONG);
        }
    }

    private boolean isTransfer()
    {
        // A missing "promoted" value reads as false, which means enter mode.
        return LibraryApplication.getInstance().getSettingsManager().get("promoted", false);
    }

    private void refresh()
    {
        if (isTransfer()) {
            m_tvPromo.setText(getString(R.string.promo_transfer_before));
            m_btnPromo.setText(getString(R.string.button_promo_transfer));
            m_etPromo.setVisibility(View.GONE);
        }
        else {
            m_tvPromo.setText(getString(R.string.promo_transfer_after));
            m_btnPromo.setText(getString(R.string.button_promo_enter));
            m_etPromo.setVisibility(View.VISIBLE);
        }

        // The field is refilled with the argument code in both modes.
        m_etPromo.setText(m_promoCode);
    }
}
