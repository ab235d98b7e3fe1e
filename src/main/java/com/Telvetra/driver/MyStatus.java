package com.Telvetra.driver;

import android.widget.TextView;

import com.Telvetra.driver.data.MenuSlider;

public class MyStatus extends MainActivity {

    public static MyStatus mystatus;

    @Override
    public int setLayout() {
        return R.layout.plain_screen;
    }

    @Override
    public void Initialize() {
        // Set before the menu is built: MenuSlider compares against it to pick the row to highlight.
        mystatus = this;
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.title_status);
        new MenuSlider(this, null);
    }
}
