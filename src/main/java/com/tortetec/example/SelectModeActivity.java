/*
 * Shows a grid of camera mode choices, highlights the one the caller passed in, and hands the
 * tapped choice back to the caller. The incoming code arrives as the "selectmode" int extra and is
 * kept in modeType. That code drives setMode, which first resets every icon and label through
 * clearMode and then highlights one pair. Each tapped icon maps in onClick to an integer code,
 * which getResult returns under AppConstant.MODE_KEY before closing the screen. Startup order
 * matters: initView binds the widget fields that initSetup and both mode methods dereference.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.util.AppConstant;
import com.dorderex.supremo.util.MyResources;
import com.dorderex.supremo.util.ui.BaseActivity;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the MyResources lookups can pass it as their context; it is set in
     * initialize before any of them run.
     */
    private SelectModeActivity mContext;

    /**
     * Mode code from the launching intent; it is 0 when the extra is absent, which matches no case
     * in setMode and leaves every pair at its default look.
     */
    private int modeType;
    private TextView photo_tv, burst_tv, self_timer_tv, photo_burst_tv;
    private ImageView photo_iv, burst_iv, self_timer_iv, photo_burst_iv;
    private TextView video_tv, time_lapse_tv, video_10_tv, video_free_tv, loop_tv;
    /**
     * video_10 and video_free hold the edit_iv and freedom_iv views, with their labels in
     * video_10_tv and video_free_tv.
     */
    private ImageView video_iv, time_lapse_iv, video_10, video_free,loop_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);
        initialize();
    }

    private void initialize() {
        mContext = this;
        modeType = getIntent().getIntExtra("selectmode", 0);
        initBg();
        // initView must run before initSetup, which calls methods on every bound field; in the
        // reverse order those fields are still null and throw.
        initView();
        initSetup();
    }

    private void initView() {
        // Of these four rows only loop_ll is shown; the time-lapse, slow and auto rows are hidden,
        // and slow_iv is hidden separately further down.
        findViewById(R.id.timelapse_ll).setVisibility(View.GONE);
        findViewById(R.id.loop_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.slow_ll).setVisibility(View.GONE);
        findViewById(R.id.auto_ll).setVisibility(View.GONE);
        // photo
        this.photo_tv = (TextView) findViewById(R.id.photo_tv);
        this.burst_tv = (TextView) findViewById(R.id.burst_tv);
        this.self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
        this.photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);

        this.photo_iv = (ImageView) findViewById(R.id.photo_iv);
        this.burst_iv = (ImageView) findViewById(R.id.burst_iv);
        this.self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
        this.photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);

        this.loop_iv = (ImageView)findViewById(R.id.loop_iv);
        this.loop_tv = (TextView) findViewById(R.id.loop_tv);

        // video
        this.video_iv = (ImageView) findViewById(R.id.video_iv);
        this.time_lapse_iv = (ImageView) findViewById(R.id.time_lapse_iv);

        this.video_tv = (TextView) findViewById(R.id.video_tv);
        this.time_lapse_tv = (TextView) findViewById(R.id.time_lapse_tv);

        // edit
        this.video_10 = (ImageView) findViewById(R.id.edit_iv);
        this.video_10_tv = (TextView) findViewById(R.id.edit_tv);

        // free
        this.video_free = (ImageView) findViewById(R.id.freedom_iv);
        this.video_free_tv = (TextView) findViewById(R.id.freedom_tv);
        findViewById(R.id.slow_iv).setVisibility(View.GONE);
    }

    private void initSetup() {
        this.video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
        this.time_lapse_tv.setText(MyResources.getString(mContext, R.string.mode_time_lapse));
        this.video_10_tv.setText(MyResources.getString(mContext, R.string.mode_edit));
        this.video_free_tv.setText(MyResources.getString(mContext, R.string.mode_freedom));

        this.photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
        this.burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
        this.self_timer_tv.setText(MyResources.getString(mContext, R.string.mode_self_timer));
        this.photo_burst_tv.setText(MyResources.getString(mContext, R.string.mode_photo_burst));
        this.loop_tv.setText(MyResources.getString(mContext, R.string.setting_video_loop));

        // The activity is the single click listener for all nine icons, and onClick tells them
        // apart by view id.
        this.photo_iv.setOnClickListener(this);
        this.burst_iv.setOnClickListener(this);
        this.self_timer_iv.setOnClickListener(this);
        this.photo_burst_iv.setOnClickListener(this);

        this.video_iv.setOnClickListener(this);
        this.time_lapse_iv.setOnClickListener(this);
        this.loop_iv.setOnClickListener(this);

        this.video_10.setOnClickListener(this);
        this.video_free.setOnClickListener(this);

        // Highlighting runs last, after every field that clearMode and setMode touch has been
        // bound and labelled.
        setMode();
    }

    private void setMode() {

        // Resetting first means at most one icon and label stay highlighted, even if modeType
        // changed and setMode ran again.
        clearMode();

        // Highlight codes: 1 video, 2 loop, 3 photo, 4 burst, 5 self-timer, 6 photo burst, 7
        // video_10, 8 video_free. Time-lapse has no case, and any other value, such as the default
        // 0, highlights nothing.
        switch (this.modeType) {

            case 1:
                this.video_iv.setImageResource(R.drawable.mode_video_press);
                this.video_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));

                break;
            case 2:
                this.loop_iv.setImageResource(R.drawable.loop_video_active);
                this.loop_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));

                break;
            case 3:
                photo_iv.setImageResource(R.drawable.mode_camera_press);
                photo_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));
                break;
            case 4:
                burst_iv.setImageResource(R.drawable.mode_burst_press);
                burst_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));

                break;
            case 5:
                self_timer_iv.setImageResource(R.drawable.mode_self_timer_press);
                self_timer_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));
                break;
            case 6:
                photo_burst_iv.setImageResource(R.drawable.mode_photo_burst_press);
                photo_burst_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));
                break;
            case 7:
                this.video_10.setImageResource(R.drawable.video_10_select);
                this.video_10_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));

                break;
            case 8:
                this.video_free.setImageResource(R.drawable.video_free_select);
                this.video_free_tv.setTextColor(MyResources.getColor(
                        this.mContext, AppConstant.TEXT_COLOR_SELECT));
                break;
        }
    }

    private void clearMode() {
        // Restores the unselected drawable and default text colour for all nine icon and label
        // pairs, including time-lapse.
        this.video_iv.setImageResource(R.drawable.iv_video);
        this.time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
        this.video_10.setImageResource(R.drawable.click_video_10_disable);
        this.video_free.setImageResource(R.drawable.click_video_free_disable);
        this.loop_iv.setImageResource(R.drawable.click_video_loop_disable);

        photo_iv.setImageResource(R.drawable.iv_photo);
        burst_iv.setImageResource(R.drawable.iv_burst);
        self_timer_iv.setImageResource(R.drawable.iv_self_timer);
        photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);

        this.loop_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
        this.video_tv.setTextColor(MyResources.getColor(
                this.mContext,AppConstant.TEXT_COLOR_DEFAULT));
        this.time_lapse_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
        this.video_10_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
        this.video_free_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));

        photo_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
        burst_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
        self_timer_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
        photo_burst_tv.setTextColor(MyResources.getColor(
                this.mContext, AppConstant.TEXT_COLOR_DEFAULT));
    }

    @Override
    public void onClick(View v) {
        // Codes returned per icon: video 1, time-lapse 2, loop 10, edit 7, freedom 8, photo 3,
        // burst 4, self-timer 5, photo burst 6.
        switch (v.getId()) {
            case R.id.video_iv:
                getResult(1);
                break;
            case R.id.time_lapse_iv:
                getResult(2);
                break;
            case R.id.loop_iv:
                getResult(10);
                break;
            case R.id.edit_iv:
                getResult(7);
                break;
            case R.id.freedom_iv:
                getResult(8);
                break;
            case R.id.photo_iv:
                getResult(3);
                break;
            case R.id.burst_iv:
                this.getResult(4);
                break;
            case R.id.self_timer_iv:
                this.getResult(5);
                break;
            case R.id.photo_burst_iv:
                this.getResult(6);
                break;
        }
    }

    /**
     * Every choice ends here, so one tap closes the screen. The result code is
     * AppConstant.SELECT_MODE_CODE, so the caller's onActivityResult must test resultCode against
     * that constant and read the mode as an int extra under AppConstant.MODE_KEY.
     */
    private void getResult(int selectType) {
        Intent intent = new Intent();
        intent.putExtra(AppConstant.MODE_KEY, selectType);
        this.setResult(AppConstant.SELECT_MODE_CODE, intent);
        finish();
    }
}
