/*
 * Shows a list of attachment items full screen, one AttachmentFragment per ViewPager page, with an
 * "n/total" counter and a translucent toolbar. The items and the starting page come from the
 * launching intent. onStart builds the pager from them each time, and onStop writes the current
 * page back into that intent, so the two calls must alternate. Tap events posted on EventBus
 * toggle the toolbar, counter and fullscreen flag between shown and hidden, and selecting another
 * page brings them back if they are hidden.
 */
package com.altevan.android.notes.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altevan.android.notes.R;
import com.altevan.android.notes.events.TapTooltipHideEvent;
import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.ui.fragments.AttachmentFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Viewer for all the attachments
 */
public class AttachmentViewerActivity extends AppCompatActivity {

    private static final String TAG = "AttachmentViewerActivit";
    public static final String ARG_ATTACHMENT_ITEMS = "arg_attachment_items";
    public static final String ARG_CLICKED_POS = "arg_clicked_pos";

    @BindView(R.id.tvCounter)
    TextView tvCounter;

    @BindView(R.id.vpAttachments)
    ViewPager vpAttachments;

    private Context context;
    /**
     * Starts true to match the toolbar and counter as laid out; showHideToolsUI reads it to pick a
     * branch and then flips it.
     */
    private boolean isToolsUIVisible = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's wrapper must be applied here, before any view is inflated, for its fonts
        // to reach this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStop() {
        // Pairs with register in onStart; EventBus throws when an already registered subscriber
        // registers again, so skipping this would break the next onStart.
        EventBus.getDefault().unregister(this);
        // onStart adds the page listener again and selects this page once more, so a return
        // keeps the page the user was on.
        vpAttachments.clearOnPageChangeListeners();
        // The intent outlives the stop, so this value becomes clickPos on the next onStart.
        getIntent().putExtra(ARG_CLICKED_POS, vpAttachments.getCurrentItem());
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_viewer);
        ButterKnife.bind(this);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Alpha 50 of 255 gives black at about 20% opacity, so the attachment shows through the
        // toolbar.
        toolbar.setBackgroundColor(Color.argb(50, 0, 0, 0));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // A new adapter is built on every start from the same intent list; a missing list gives a
        // count of 0.
        final AttachmentsVpAdapter attachmentsVpAdapter = new AttachmentsVpAdapter(getSupportFragmentManager(), getIntent()
                .<AttachmentItem>getParcelableArrayListExtra(ARG_ATTACHMENT_ITEMS));
        vpAttachments.setAdapter(attachmentsVpAdapter);
        // A limit of count - 1 keeps every page alive; for example, 5 items keep 4 neighbours. For
        // 0 or 1 items the value falls below 1, and ViewPager falls back to its default of 1.
        vpAttachments.setOffscreenPageLimit(attachmentsVpAdapter.getCount() - 1);
        // The counter starts at 1/total; with 3 items it reads 1/3 until another page is selected.
        setTvVpCount(1, attachmentsVpAdapter.getCount());
        vpAttachments.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so index 2 of 5 items shows 3/5.
                setTvVpCount(position + 1, attachmentsVpAdapter.getCount());
                if (!isToolsUIVisible) {
                    // This is a direct call, not a bus event; since the flag is false here, it
                    // shows the toolbar and counter and leaves fullscreen.
                    showHideToolsUI(new TapTooltipHideEvent());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        int clickPos = getIntent().getIntExtra(ARG_CLICKED_POS, 0);
        // Selecting the clicked page (after a return, the page last shown) fires onPageSelected,
        // which updates the counter when the position is not 0.
        vpAttachments.setCurrentItem(clickPos);
    }

    /**
     * Runs on the main thread for each TapTooltipHideEvent posted to the default bus between
     * onStart and onStop. Every call flips the state, so two events in a row return the screen to
     * where it started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHideToolsUI(TapTooltipHideEvent tapTooltipHideEvent) {

        if (isToolsUIVisible) {
            getSupportActionBar().hide();
            tvCounter.setVisibility(View.INVISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getSupportActionBar().show();
            tvCounter.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        isToolsUIVisible = !isToolsUIVisible;
    }

    private void setTvVpCount(int curPosition, int totalCount) {
        tvCounter.setText(String.format(Locale.getDefault(), "%d/%d", curPosition, totalCount));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class AttachmentsVpAdapter extends FragmentStatePagerAdapter {
        private ArrayList<AttachmentItem> attachmentItems;

        AttachmentsVpAdapter(FragmentManager fm, ArrayList<AttachmentItem> attachmentItems) {
            super(fm);
            this.attachmentItems = attachmentItems;
        }

        @Override
        public Fragment getItem(int position) {
            return AttachmentFragment.newInstance(attachmentItems.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as 0, so an intent without items gives an empty pager instead of
            // a NullPointerException.
            return attachmentItems != null ? attachmentItems.size() : 0;
        }
    }

}
