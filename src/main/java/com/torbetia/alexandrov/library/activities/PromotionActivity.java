/*
 * Manages promo codes stored in the Firebase Realtime Database under two nodes: "promo", whose
 * children hold unused codes, and "devices", which maps a device id to the code it redeemed. Each
 * query reads a whole node once and scans its children one by one for a matching key or value. On
 * start, a device without the local "promoted" flag goes through checkRegistration and then
 * checkTransfer. These either restore the flags, show a transfer fragment for a code keyed by this
 * device, or show the code entry fragment. A promoted device instead goes through readPromoCode,
 * which shows the code it is registered with. enterCode redeems a typed code: it binds it to this
 * device, sets the local flags, deletes the code from "promo" and reports back through
 * IPromoListener.
 */
package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.promo.EnterPromoFragment;
import com.torbetia.alexandrov.library.fragments.promo.TransferPromoFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.ToastUtils;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class PromotionActivity extends TitlebarWallpaperActivity {

    /**
     * Callback for enterCode: success fires only when the user confirms the activation dialog, and
     * failure fires when no stored code matches.
     */
    public interface IPromoListener {

        void onEnterCodeSuccess();
        void onEnterCodeFail();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion);
        setTitlebarTitle(R.string.title_promotion);

        final LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        // The local "promoted" flag picks the branch: unpromoted devices first check whether the
        // server already knows them, promoted ones just read their code back.
        if (!settingsManager.get("promoted", false)) {
            checkRegistration();
        }
        else {
            readPromoCode();
        }
    }

    public void showProgress(boolean show) {
        if (show) {
            // The same please-wait text is used for every database request on this screen.
            String dot = getResources().getString(R.string.dialog_please_wait);
            createProgress(dot, false, true);
        }
        else {
            destroyProgress();
        }
    }

    public void readPromoCode() {
        showProgress(true);

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("devices");
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showProgress(false);

                String deviceId = DeviceUtils.getDeviceId(PromotionActivity.this);
                // Looks for this device's id among the keys under "devices"; its value is the code
                // the device redeemed, which is shown for transfer.
                for (DataSnapshot keyValue : dataSnapshot.getChildren()) {
                    if (keyValue.getKey().equals(deviceId)) {
                        String code = keyValue.getValue(String.class);
                        showFragment(TransferPromoFragment.getInstance(code));
                        return;
                    }
                }

                // Reached when the device is missing from "devices" even though it is marked
                // promoted locally.
                ToastUtils.showToast(PromotionActivity.this, R.string.promo_read_fail, 0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.promo_read_fail, 0);
            }
        });
    }

    public void enterCode(final String code, final IPromoListener promoListener) {
        showProgress(true);

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("promo");
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showProgress(false);

                LibrarySettingsManager settingsManager = getLibrarySettingsManager();

                // Each child value under "promo" is an unused code; the first child whose value
                // equals the typed code is redeemed and the loop stops.
                for (DataSnapshot keyValue : dataSnapshot.getChildren()) {
                    String value = keyValue.getValue(String.class);
                    if (value.equals(code)) {

                        // Records the code under devices/<deviceId> so a later checkRegistration
                        // on this device can restore the promotion.
                        registerDevice(PromotionActivity.this, value);

                        settingsManager.set("promoted", true);
                        settingsManager.set("registered", true);

                        // Deleting the matched child makes the code single-use; another device
                        // scanning "promo" will no longer find it.
                        keyValue.getRef().removeValue();

                        showPromoActivatedDialog(promoListener);

                        break;
                    }
                }

                // Failure is detected through the flag the loop sets on a match. A device already
                // marked promoted before this call therefore gets no decline message and no
                // failure callback.
                if (!settingsManager.get("promoted", false)) {
                    ToastUtils.showToast(PromotionActivity.this, R.string.promo_declined, 0);
                    promoListener.onEnterCodeFail();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showProgress(false);
                // A cancelled read calls neither listener method, so the caller only sees the
                // toast.
                ToastUtils.showToast(PromotionActivity.this, R.string.firebase_request_cancelled, 0);
            }
        });
    }

    private void checkRegistration() {
        showProgress(true);

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("devices");
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String deviceId = DeviceUtils.getDeviceId(PromotionActivity.this);
                for (DataSnapshot keyValue : dataSnapshot.getChildren()) {
                    // A device already listed under "devices" redeemed a code before. The local
                    // flags are restored, the app returns to the previous screen, and the user is
                    // told the promotion was recovered.
                    if (keyValue.getKey().equals(deviceId)) {
                        showProgress(false);

                        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
                        settingsManager.set("promoted", true);
                        settingsManager.set("registered", true);

                        LibraryApplication.getInstance().startCommandActivity(PromotionActivity.this, LibraryDefines.COMMAND_PREVIOUS);
                        Toast.makeText(PromotionActivity.this, R.string.promo_recovered, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Not registered, so the search moves on to "promo" for a code keyed by this
                // device id; that request shows its own progress again.
                checkTransfer();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.firebase_request_cancelled, 0);
            }
        });
    }

    private void checkTransfer() {
        showProgress(true);

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("promo");
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showProgress(false);

                String deviceId = DeviceUtils.getDeviceId(PromotionActivity.this);
                for (DataSnapshot keyValue : dataSnapshot.getChildren()) {
                    // Here the child's key, not its value, is compared with the device id; a match
                    // means a code is waiting for this device and is offered through the transfer
                    // fragment.
                    if (keyValue.getKey().equals(deviceId)) {
                        String code = keyValue.getValue(String.class);
                        showFragment(TransferPromoFragment.getInstance(code));
                        return;
                    }
                }

                // With no registration and no code waiting for this device, the user is asked to
                // type a code.
                showFragment(EnterPromoFragment.getInstance());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showProgress(false);
                ToastUtils.showToast(PromotionActivity.this, R.string.firebase_request_cancelled, 0);
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Database callbacks can arrive after the activity has begun finishing, when a fragment
        // swap is pointless.
        if (isFinishing()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        try {
            fm.beginTransaction()
                    .replace(R.id.ll_fragment, fragment)
                    .commit();
        }
        catch (IllegalStateException e) {}
    }

    /**
     * Static so other screens can register a device with only a Context. setValue on
     * devices/<deviceId> overwrites any code already stored for that device, and no completion
     * result is observed.
     */
    public static void registerDevice(Context context, String code) {
        String deviceId = DeviceUtils.getDeviceId(context);
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("devices")
                .child(deviceId).setValue(code);
    }

    protected void showPromoActivatedDialog(final IPromoListener promoListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is the OK button, which guarantees
        // onEnterCodeSuccess is delivered.
        builder.setCancelable(false);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_promo_activated, null);
        builder.setView(contentView);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                promoListener.onEnterCodeSuccess();
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        StyleManager styleManager = StyleManager.getInstance(this);
        // The form-field font from StyleManager is applied to both the title and the body text
        // inflated into the dialog.
        Typeface typeface = styleManager.getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);

        TextView tvText = contentView.findViewById(R.id.tv_text);
        tvText.setTypeface(typeface);
        // The activation text is a string resource rendered as HTML in the dialog body.
        WidgetUtils.setTextViewHtml(tvText, getString(R.string.promo_activated_text), null);
    }

}
