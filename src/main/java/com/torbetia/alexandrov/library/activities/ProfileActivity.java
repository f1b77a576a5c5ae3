/*
 * Shows the profile screen: the signed-in user's name, nick and avatar, or an anonymous
 * placeholder with a login button, plus a list of reading statistics. The side-panel base class
 * drives it through the overridden hooks: initContentView wires the views and the list, updateUser
 * refreshes the texts and statistics, and updateAvatar loads the picture. The statistics adapter
 * is one instance kept for the activity's lifetime, which initContentView attaches and updateUser
 * refills. Avatar loading waits for the image view to have a real size, because that size is
 * passed to the avatar builder.
 */
package com.torbetia.alexandrov.library.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.authorization.LoginActivity;
import com.torbetia.alexandrov.library.adapters.profile.StatisticsProfileAdapter;
import com.torbetia.alexandrov.library.api.model.User;
import com.torbetia.alexandrov.library.db.StatisticsDbHelper;
import com.torbetia.alexandrov.library.manager.AvatarManager;
import com.torbetia.alexandrov.library.model.Statistics;
import com.torbetia.alexandrov.library.utils.UserUtils;
import com.torbetia.alexandrov.library.widget.button.ActionButtonWidget;

public class ProfileActivity extends SidePanelActivity {

    ImageView ivAvatar;
    ImageView ivEdit;

    TextView tvName;
    TextView tvNick;

    ActionButtonWidget btnLogin;

    /**
     * Single adapter shared by initContentView, which attaches it to the list, and updateUser,
     * which replaces its statistics on each refresh.
     */
    private StatisticsProfileAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the layout is set so the adapter already exists when the content view is
        // wired and the list receives it.
        m_adapter = new StatisticsProfileAdapter();

        setContentView(R.layout.content_profile);
        setTitlebarTitle(R.string.title_profile);
    }

    @Override
    protected void initContentView(LinearLayout parentContainer) {
        super.initContentView(parentContainer);

        ivAvatar = parentContainer.findViewById(R.id.iv_avatar);
        ivEdit = parentContainer.findViewById(R.id.iv_edit);
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit icon starts picking a new avatar from the gallery, using the gallery
                // permission request code.
                selectAvatar(PERMISSION_RQ_CODE_GALLERY);
            }
        });

        tvName = parentContainer.findViewById(R.id.tv_name);
        tvNick = parentContainer.findViewById(R.id.tv_nick);

        btnLogin = parentContainer.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = LoginActivity.getStartIntent(ProfileActivity.this);
                // The login screen is started for a result under RQ_CODE_LOGIN rather than
                // replacing this screen.
                startActivityForResult(intent, RQ_CODE_LOGIN);
            }
        });

        RecyclerView rvList = parentContainer.findViewById(R.id.rv_list);
        rvList.setVerticalScrollBarEnabled(false);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(layoutManager);

        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int itemCount = state.getItemCount();
                // Adds a bottom gap to every item except the last, so gaps sit only between rows;
                // with 3 items, positions 0 and 1 get the margin and position 2 gets none.
                if (parent.getChildAdapterPosition(view) < itemCount - 1) {
                    int itemMargin = getResources().getDimensionPixelSize(R.dimen.dimenItemProfileStatisticsMargin);
                    outRect.set(0, 0, 0, itemMargin);
                }
            }
        });

        rvList.setAdapter(m_adapter);
    }


    @Override
    protected void updateAvatar() {
        super.updateAvatar();

        if (ivAvatar != null) {
            int avatarSize = ivAvatar.getWidth();
            // A width of 0 means the view has not been measured yet, and a zero size must not
            // reach the avatar builder.
            if (avatarSize > 0) {
                updateAvatar(avatarSize);
            }
            else {
                // The view has not been laid out yet, wait for the first layout pass
                ivAvatar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                        // The listener removes itself first so the avatar is built once, on the
                        // first layout pass, and not on every later layout change.
                        v.removeOnLayoutChangeListener(this);

                        // The height from the new bounds serves as the size; for example t = 10
                        // and b = 130 give an avatar size of 120 pixels.
                        int avatarSize = b - t;
                        updateAvatar(avatarSize);
                    }
                });
            }
        }
    }

    @Override
    protected void updateUser() {
        super.updateUser();

        // Final and set on both branches, so exactly one statistics record reaches the adapter per
        // refresh.
        final Statistics ps;
        if (UserUtils.isLoggedIn()) {
            User user = UserUtils.getUser();

            tvName.setText(user.name);
            tvNick.setText(user.nick);

            ivEdit.setVisibility(View.VISIBLE);
            tvNick.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);

            // Statistics are looked up by the user's nick, so each account keeps its own record.
            ps = new StatisticsDbHelper().get(new Statistics(user.nick));
        }
        else {
            tvName.setText(getString(R.string.anonymous_user));

            ivEdit.setVisibility(View.GONE);
            tvNick.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);

            // The anonymous case uses a Statistics built with no nick, a separate record from any
            // account's.
            ps = new StatisticsDbHelper().get(new Statistics());
        }
        m_adapter.setStatistics(ps);
    }

    /**
     * Builds the avatar for the logged-in user at the given pixel size from their avatar URL,
     * keyed by nick; the logged-out case sets the placeholder drawable directly.
     */
    private void updateAvatar(int avatarSize) {
        if (UserUtils.isLoggedIn()) {
            User user = UserUtils.getUser();
            AvatarManager.with(this)
                    .forNick(user.nick)
                    .size(avatarSize)
                    .from(user.avatarUrl)
                    .into(new AvatarManager.AvatarListener() {
                        @Override
                        public void onAvatarCreated(Bitmap avatar) {
                            // The callback can arrive after the screen has started closing or
                            // before the view is bound, so both are checked before touching the
                            // view.
                            if (!isFinishing() && ivAvatar != null) {
                                ivAvatar.setImageBitmap(avatar);
                            }
                        }

                        @Override
                        public void onAvatarCreateFail() {
                            if (ivAvatar != null) {
                                // On failure the anonymous placeholder is shown, so a broken
                                // avatar URL never leaves a stale picture.
                                ivAvatar.setImageResource(R.drawable.avatar_anonymous_user);
                            }
                        }
                    });
        }
        else {
            ivAvatar.setImageResource(R.drawable.avatar_anonymous_user);
        }
    }

    @Override
    protected int getMenuId() {
        // Marks the profile entry as this screen's item in the side panel menu.
        return R.id.di_profile;
    }

}
