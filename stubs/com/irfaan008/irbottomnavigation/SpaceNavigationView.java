/*
 * Stand-in for the bottom navigation library's SpaceNavigationView (not served): a bar with one
 * button per added item, half of them each side of a centre button. A tap on an item calls
 * onItemClick, or onItemReselected when it is already the selected one; the centre button calls
 * onCentreButtonClick. The selection starts at the first item.
 */
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SpaceNavigationView extends LinearLayout {

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<Button> buttons = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selected = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        selected = 0;
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        removeAllViews();
        buttons.clear();
        int half = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == half)
                addCentre();
            final int index = i;
            Button button = new Button(getContext());
            button.setText(items.get(i).getItemName());
            button.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).getItemIcon(), 0, 0);
            button.setAllCaps(false);
            button.setSingleLine();
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            buttons.add(button);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (items.size() <= half)
            addCentre();
        showSelection();
    }

    private void addCentre() {
        Button centre = new Button(getContext());
        centre.setText("More");
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCentreButtonClick();
            }
        });
        addView(centre, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void select(int index) {
        boolean again = index == selected;
        selected = index;
        showSelection();
        if (listener == null)
            return;
        if (again)
            listener.onItemReselected(index, items.get(index).getItemName());
        else
            listener.onItemClick(index, items.get(index).getItemName());
    }

    private void showSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == selected);
            // the selected item's label is blue, the others black
            buttons.get(i).setTextColor(i == selected ? Color.rgb(63, 81, 181) : Color.BLACK);
        }
    }
}
