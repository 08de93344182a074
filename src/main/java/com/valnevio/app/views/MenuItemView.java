/*
 * Compound menu entry that inflates a layout holding an icon and a title, fills both from XML
 * attributes, and switches their tint between a green active look and a grey inactive look. Each
 * constructor chains down to the three-argument one, which inflates the layout before init runs so
 * the child views exist when they are looked up by id; setActive and setInactive look the same
 * children up again on each call.
 */
package com.valnevio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.valnevio.app.R;

public class MenuItemView extends FrameLayout {

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // inflate layout and attach to container
        inflate(context, R.layout.view_menu_item, this);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // -1 marks a missing icon attribute; the array is recycled right after both values are
        // read, so nothing may read from it later in this method.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItemView, defStyle, 0);

        // get icon and title from attributes
        int iconId = a.getResourceId(R.styleable.MenuItemView_icon, -1);
        String title = a.getString(R.styleable.MenuItemView_title);

        // release array
        a.recycle();

        // set title
        TextView titleView = findViewById(R.id.v_menu_item_title);
        // A missing title attribute gives null, which the TextView shows as empty text.
        titleView.setText(title);

        // set icon if set
        if (iconId != -1) {
            // Without an icon attribute the image keeps whatever the layout itself sets.
            AppCompatImageView iconView = findViewById(R.id.v_menu_item_icon);
            iconView.setImageResource(iconId);
        }
    }

    /**
     * Neither state is stored, so whichever of setActive or setInactive ran last decides the
     * colours.
     */
    public void setActive() {
        AppCompatImageView iconView = findViewById(R.id.v_menu_item_icon);
        iconView.setColorFilter(getResources().getColor(R.color.vividGreen));

        TextView titleView = findViewById(R.id.v_menu_item_title);
        titleView.setTextColor(getResources().getColor(R.color.vividGreen));
    }

    public void setInactive() {
        // tint icon and title grey
        AppCompatImageView iconView = findViewById(R.id.v_menu_item_icon);
        iconView.setColorFilter(getResources().getColor(R.color.grey));

        TextView titleView = findViewById(R.id.v_menu_item_title);
        titleView.setTextColor(getResources().getColor(R.color.grey));
    }
}
