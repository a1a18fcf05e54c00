package com.belnelor.napa;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnelor.bo.SideMenuOption;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the README's start command. Starts the web-service stand-in and HomeActivity, the
 * manifest's launcher, under Robolectric, and prints what the home screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends ScreenTestBase {

	@Test
	public void start() {
		if (!Boolean.getBoolean("firstLaunch")) {
			prefs().edit().putBoolean("first_launch", false).commit();
		}
		launch();
		System.out.println("Web service stand-in: " + standIn.url());
		System.out.println("Header: " + texts(activity.findViewById(R.id.headerTop)));
		System.out.println("Screen: " + currentFragment().getClass().getSimpleName());
		List<String> tiles = new ArrayList<>();
		for (String tile : texts(activity.findViewById(R.id.drag_drop_gridview))) {
			tiles.add(tile.replace('\n', ' ').trim());
		}
		System.out.println("Home grid: " + tiles);
		System.out.println("Side menu:");
		for (View v : views(activity.findViewById(R.id.main_scroll_view))) {
			if (v.getId() == R.id.category_title) {
				System.out.println("  " + ((TextView) v).getText());
			} else if (v.getTag() instanceof SideMenuOption && !(v instanceof CheckBox)) {
				SideMenuOption option = (SideMenuOption) v.getTag();
				System.out.println("    [" + (option.isChecked ? "x" : " ") + "] " + option.id + " " + option.title);
			}
		}
		System.out.println("Footer: " + texts(activity.findViewById(R.id.headerBottom)));
	}
}
