package com.Telvetra.driver;

import android.widget.TextView;

import com.Telvetra.driver.data.MenuSlider;

public class MeAct extends MainActivity {

    public static MeAct profileAct;

    @Override
    public int setLayout() {
        return R.layout.plain_screen;
    }

    @Override
    public void Initialize() {
        // Set before the menu is built: MenuSlider compares against it to pick the row to highlight.
        profileAct = this;
        ((TextView) findViewById(R.id.headerTxt)).setText(R.string.profile);
        new MenuSlider(this, null);
    }
}
