/*
 * Builds its tab items in code from the arrays given to initItems and keeps the selection in
 * selectedItem. Two paths change the selection. A tap runs setSelectedItem, which updates the
 * items and then tells the listener. A page change reported by the ViewPager runs select only.
 * initItems must be called before any selection or badge call has an effect, and setBadge and
 * select ignore indexes outside the items.
 */
package com.valrevex.dcec.ui.view.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobile.discount.cheep.in.free.R;

/**
 * The main screen's tab bar: one item per page, each an icon over its label, with a small badge
 * dot. It follows the ViewPager it listens to and reports taps to its listener.
 */
public class BottomNavigationBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnItemSelectedListener {
        void onItemSelected(int item);
    }

    private OnItemSelectedListener listener;
    /**
     * Unselected and selected icon resources, indexed by item. initItems sets both, and
     * updateItems reads them.
     */
    private int[] icons;
    private int[] selectedIcons;
    private ImageView[] iconViews;
    private TextView[] labelViews;
    private View[] badgeViews;
    /**
     * Reset to 0 by initItems; after that, only select writes it.
     */
    private int selectedItem;

    public BottomNavigationBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the items: icons are shown while an item is not selected, selectedIcons while it is,
     * and badges says which items start with a badge dot. The first item starts selected.
     */
    public void initItems(int[] icons, int[] selectedIcons, boolean[] badges) {
        this.icons = icons;
        this.selectedIcons = selectedIcons;
        removeAllViews();
        // The labels array must have at least as many entries as icons, and so must selectedIcons
        // and badges, or the loop throws ArrayIndexOutOfBoundsException.
        String[] labels = getResources().getStringArray(R.array.main_tab_labels);
        int count = icons.length;
        iconViews = new ImageView[count];
        labelViews = new TextView[count];
        badgeViews = new View[count];
        for (int i = 0; i < count; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            // The 4 dp padding, like the 28 dp icon and the 8 dp dot, is converted to pixels for
            // the current screen by dp.
            int padding = dp(4);
            item.setPadding(0, padding, 0, padding);

            FrameLayout iconFrame = new FrameLayout(getContext());
            iconViews[i] = new ImageView(getContext());
            iconFrame.addView(iconViews[i], new FrameLayout.LayoutParams(dp(28), dp(28)));

            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getResources().getColor(R.color.ey));
            badgeViews[i] = new View(getContext());
            badgeViews[i].setBackground(dot);
            badgeViews[i].setVisibility(badges[i] ? VISIBLE : GONE);
            // The dot shares the frame with the icon and sits over its top right corner, so
            // showing or hiding it does not move the layout.
            iconFrame.addView(badgeViews[i], new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT));
            item.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            labelViews[i] = new TextView(getContext());
            labelViews[i].setText(labels[i]);
            labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(labelViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            final int index = i;
            item.setOnClickListener(v -> setSelectedItem(index));
            // Width 0 with weight 1 gives every item an equal share of the bar's width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectedItem = 0;
        updateItems();
    }

    public void setBadge(int item, boolean show) {
        if (badgeViews != null && item >= 0 && item < badgeViews.length) {
            badgeViews[item].setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Selects an item and tells the listener, so the pager follows.
     */
    public void setSelectedItem(int item) {
        // The listener is told even when select ignores an index outside the items.
        select(item);
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    public int getSelectedItemIndex() {
        return selectedItem;
    }

    private void select(int item) {
        // Guards against calls made before initItems and against out-of-range indexes.
        if (iconViews == null || item < 0 || item >= iconViews.length) {
            return;
        }
        selectedItem = item;
        updateItems();
    }

    /**
     * Every item is redrawn, so the previously selected one returns to its plain icon and colour.
     */
    private void updateItems() {
        for (int i = 0; i < iconViews.length; i++) {
            boolean selected = i == selectedItem;
            iconViews[i].setImageResource(selected ? selectedIcons[i] : icons[i]);
            labelViews[i].setTextColor(getResources().getColor(selected ? R.color.main_tab_selected : R.color.main_tab_unselected));
        }
    }

    /**
     * Rounds to the nearest pixel. At density 2.625, 28 dp is 73.5 and becomes 74.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A page shown by swiping selects its item; the pager already shows it, so no listener call.
     */
    @Override
    public void onPageSelected(int position) {
        // Positions beyond the items are ignored by select, so a pager with more pages than items
        // leaves the selection unchanged.
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
