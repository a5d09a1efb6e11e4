/*
 * Wraps each screen's layout in a shared bar layout with a back icon, a title that follows the
 * activity title, and a row of right-side menus. setContentView must run before addRightTextMenu
 * or addRightIconMenu, because setContentView is what finds the title view and the menu row.
 */
package com.sylarel.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylarel.R;

/**
 * 带标题栏的界面：左边返回，中间标题，右边菜单
 */
public class BaseBarActivity extends BaseActivity {

    private TextView titleView;
    private LinearLayout rightMenu;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_bar_layout);
        // The screen's own layout is inflated into base_content, so its ids are still found
        // through the activity as usual.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
        titleView = (TextView) findViewById(R.id.base_navigation_title);
        rightMenu = (LinearLayout) findViewById(R.id.base_navigation_right);
        titleView.setText(getTitle());
        findViewById(R.id.base_navigation_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Activity can report a title before setContentView has found the view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public TextView addRightTextMenu(int stringRes, View.OnClickListener listener) {
        // Inflated with attachToRoot false so it takes the row's layout params, then added by
        // hand; it is returned so callers can adjust it.
        TextView menu = (TextView) getLayoutInflater().inflate(R.layout.base_bar_text_menu, rightMenu, false);
        menu.setText(stringRes);
        menu.setOnClickListener(listener);
        rightMenu.addView(menu);
        return menu;
    }

    /**
     * 图标菜单带上文字 share：唯一的图标菜单是小贴士的分享按钮
     */
    public void addRightIconMenu(int drawableRes, View.OnClickListener listener) {
        // The drawable goes to the left of the share text.
        addRightTextMenu(R.string.share, listener).setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
