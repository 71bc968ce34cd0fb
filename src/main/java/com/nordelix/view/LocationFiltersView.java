/*
 * Full-size overlay showing the location filter radio list. init installs a two-layer fading
 * background, and onFinishInflate replaces any inflated children with the filter list from its own
 * layout. reveal and hide play roll animations on that list while fading the background in or out.
 * The list exists only after onFinishInflate, so before that reveal only makes the view visible
 * and hide only sets it GONE. getItemsView hands out the same RadioGroup for callers to fill or
 * observe.
 */
package com.nordelix.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.nordelix.R;
import com.nordelix.utils.Utils;

/**
 * An overlay holding the location filter list, shown and hidden with a roll animation
 * and a fading background.
 */
public class LocationFiltersView extends FrameLayout {

    private RadioGroup mFilterList;
    /**
     * Shared by reveal and hide; startTransition always restarts from the transparent layer, while
     * reverseTransition fades back from the current state.
     */
    private TransitionDrawable mBackgroundTransition;

    public LocationFiltersView(Context context) {
        super(context);
        init();
    }

    public LocationFiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationFiltersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocationFiltersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The background fades between transparent and the overlay colour: startTransition
        // fades in and reverseTransition fades out.
        ColorDrawable[] color = {new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(ContextCompat.getColor(getContext(), R.color.overlay_light))};
        mBackgroundTransition = new TransitionDrawable(color);

        // setBackground exists from API 16; older versions use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackgroundDrawable(mBackgroundTransition);
        } else {
            this.setBackground(mBackgroundTransition);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as parent with attachToRoot false gives the RadioGroup FrameLayout params
        // from its layout XML without adding it yet.
        mFilterList = (RadioGroup) inflater.inflate(R.layout.view_location_filter, this, false);
        mFilterList.setId(R.id.location_filter_list);

        // Params are adjusted only when they are FrameLayout params, since gravity and margins are
        // set through that type.
        if (mFilterList.getLayoutParams() instanceof LayoutParams) {
            LayoutParams filterLp = (LayoutParams) mFilterList.getLayoutParams();

            filterLp.width = LayoutParams.WRAP_CONTENT;
            filterLp.height = LayoutParams.WRAP_CONTENT;
            filterLp.gravity = Gravity.END;

            filterLp.leftMargin =
                    getResources().getDimensionPixelOffset(R.dimen.filter_container_margin_left);
            filterLp.topMargin =
                    getResources().getDimensionPixelOffset(R.dimen.filter_container_margin_top);
            filterLp.rightMargin =
                    getResources().getDimensionPixelOffset(R.dimen.filter_container_margin_right);

            // On API 17 and later, start and end margins mirror left and right so the spacing
            // follows right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                filterLp.setMarginStart(
                        getResources().getDimensionPixelOffset(R.dimen.filter_container_margin_left));
                filterLp.setMarginEnd(
                        getResources().getDimensionPixelOffset(R.dimen.filter_container_margin_right));
            }

            mFilterList.setLayoutParams(filterLp);
        }

        Utils.applyElevation(getContext(), mFilterList, R.dimen.filter_container_elevation);

        // Any children declared inside this view in XML are discarded, leaving the filter list as
        // the only child.
        removeAllViews();
        addView(mFilterList);
    }

    public RadioGroup getItemsView() {
        return mFilterList;
    }

    public void reveal() {
        // Visibility is set before the animation so the roll is drawn; without a filter list the
        // view just becomes visible.
        setVisibility(View.VISIBLE);
        if(mFilterList != null) {
            Animation rollOff = AnimationUtils.loadAnimation(getContext(), R.anim.roll_reveal);
            // Fill-after keeps the list at the animation's final frame instead of snapping back.
            rollOff.setFillAfter(true);
            rollOff.setRepeatCount(0);
            mFilterList.clearAnimation();
            mFilterList.setAnimation(rollOff);
            mBackgroundTransition.startTransition(300);
            mFilterList.animate();
        }
    }
    public void hide() {
        if(mFilterList == null) {
            // With no filter list there is nothing to animate, so the view is hidden at once.
            setVisibility(View.GONE);
        } else {
            Animation rollOff = AnimationUtils.loadAnimation(getContext(), R.anim.roll_hide);
            rollOff.setFillAfter(true);
            rollOff.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            mFilterList.clearAnimation();
            mFilterList.setAnimation(rollOff);
            mBackgroundTransition.reverseTransition(300);
            mFilterList.animate();
        }
    }
}
