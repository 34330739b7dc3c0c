package com.android.kuquo.h8scratch;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.android.kuquo.*;
import com.android.kuquo.support.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H8Shots {
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/h8x/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	@Test public void cat() throws Exception {
		App.server();
		TabActivity host = (TabActivity) App.launch();
		host.findViewById(R.id.main_tab_catagory).performClick();
		Activity c = App.currentTab(host);
		Thread.sleep(2000); App.waitFor(() -> true);
		shot(c, "category");
		Activity g = App.open(new Intent(RuntimeEnvironment.getApplication(), GoodTypeCategoryActivity.class).putExtra("TypeId", "1"));
		Thread.sleep(2000); App.waitFor(() -> true);
		shot(g, "goodtype");
	}
	@Test @Config(shadows = { CatalogueTest.RealTabHost.class, CatalogueTest.RealTabSpec.class })
	public void lists() throws Exception {
		App.server();
		Activity p = App.open(new Intent(RuntimeEnvironment.getApplication(), GoodTimeListActivity.class));
		Thread.sleep(2000); App.waitFor(() -> true);
		shot(p, "timelist");
	}
}
