/*
 * Builds a row of tabs at runtime and swaps the fragments shown in one container. Callers set the
 * container id, the two title colours and the first tab, add items, and then call build. build
 * makes one vertical icon-over-title tab per item, each with an equal share of the width, and ends
 * by switching to firstChecked. switchTo hides the current fragment and reuses the fragment
 * already made for that index; it creates one by reflection only the first time, then repaints
 * every icon and title as selected or not.
 */
package com.alsania.imshow.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：每个 item 一个 tab（图标在上，文字在下），点击后在容器中显示对应的 Fragment。
 * Each fragment is made once and then only hidden and shown again, so a tab keeps what it has
 * loaded.
 */
public class BottomBar extends LinearLayout {
    /**
     * Index that build selects first. It defaults to 0, must be set before build, and must lie
     * within the added items or the array lookup in switchTo fails.
     */
    private int firstChecked;
    private int containerId;
    private int titleBeforeColor;
    private int titleAfterColor;
    /**
     * These four lists run in parallel: addItem appends to each of them, so one index names one
     * tab's class, title and two icons.
     */
    private final List<Class> fragmentClasses = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> iconsBefore = new ArrayList<>();
    private final List<Integer> iconsAfter = new ArrayList<>();
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();
    /**
     * Sized by build and filled lazily by switchTo, so a null entry is a tab not yet shown.
     */
    private Fragment[] fragments;
    private Fragment current;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFirstChecked(int firstChecked) {
        this.firstChecked = firstChecked;
    }

    public BottomBar setContainer(int containerId) {
        this.containerId = containerId;
        return this;
    }

    public BottomBar setTitleBeforeAndAfterColor(String beforeColor, String afterColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as a
        // name it does not know; "#FF0000" parses.
        titleBeforeColor = Color.parseColor(beforeColor);
        titleAfterColor = Color.parseColor(afterColor);
        return this;
    }

    public BottomBar addItem(Class fragmentClass, String title, int iconBefore, int iconAfter) {
        fragmentClasses.add(fragmentClass);
        titles.add(title);
        iconsBefore.add(iconBefore);
        iconsAfter.add(iconAfter);
        return this;
    }

    public void build() {
        fragments = new Fragment[fragmentClasses.size()];
        for (int i = 0; i < fragmentClasses.size(); i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            // A height of 0 with weight 1 lets the icon take whatever height the title leaves in
            // the tab.
            tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTo(index);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share, so with four items each tab
            // gets a quarter of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            iconViews.add(icon);
            titleViews.add(title);
        }
        switchTo(firstChecked);
    }

    /**
     * Only reaches titles that build has already created, so calling it before build changes
     * nothing.
     */
    public void setTitleSize(int size) {
        for (TextView title : titleViews) {
            title.setTextSize(size);
        }
    }

    private void switchTo(int index) {
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // After the activity is recreated, the FragmentManager restores the fragments under their
        // "tab"+index tags while this array starts empty. The tag lookup reuses those fragments
        // instead of adding a second copy.
        if (fragments[index] == null) {
            fragments[index] = manager.findFragmentByTag("tab" + index);
        }
        if (fragments[index] == null) {
            try {
                // newInstance needs a public no-argument constructor. Any reflective failure is
                // rethrown unchecked, so a wrong class stops the switch.
                fragments[index] = (Fragment) fragmentClasses.get(index).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            transaction.add(containerId, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // commit schedules the transaction rather than running it at once, but current is updated
        // right away so the next switch hides the right fragment.
        transaction.commit();
        current = fragments[index];
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setImageResource(i == index ? iconsAfter.get(i) : iconsBefore.get(i));
            titleViews.get(i).setTextColor(i == index ? titleAfterColor : titleBeforeColor);
        }
    }
}
