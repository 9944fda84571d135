package tv.alnovia.smarttv.gui.impl;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

import tv.alnovia.smarttv.R;

/**
 * The app's drawer toggle: its drawer icon and its open and close descriptions.
 */
public class StandardActionBarDrawerToggle extends ActionBarDrawerToggle {
    public StandardActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
    }
}
