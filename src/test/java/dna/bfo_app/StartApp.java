/*
 * Runs the launcher screen against the local API server and waits for its news, shop and
 * flash-sale blocks to fill. It then prints the visible text of each block's rows and saves a
 * picture of the whole screen. Native graphics mode is what lets draw() put real pixels into the
 * bitmap, and the size qualifier fixes the window at 360 by 800 dp.
 */
package dna.bfo_app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import dna.bfo_app.ui.Main;

/**
 * The start command (see README): the launcher screen against the API server stand-in. Prints
 * what the home screen shows and writes its picture to target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		Main main = start(Main.class);
		ViewGroup news = main.findViewById(R.id.main_news), shop = main.findViewById(R.id.main_shop),
				sale = main.findViewById(R.id.main_panicbuying);
		waitFor(() -> news.getChildCount() > 0 && shop.getChildCount() > 0 && sale.getChildCount() > 0);
		pass(1000); // the placeholder images
		System.out.println("== " + main.getString(R.string.head_titles_home) + " (API server " + server.getAddress() + ")");
		print(main.getString(R.string.main_item_title_news), news);
		print(main.getString(R.string.main_item_title_shop), shop);
		print(main.getString(R.string.main_item_title_panicbuying), sale);
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size in pixels, so the picture covers the
		// whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, as FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/main.png");
	}

	private static void print(String title, ViewGroup block) {
		System.out.println("-- " + title);
		for (int i = 0; i < block.getChildCount(); i++)
			System.out.println("   " + texts(block.getChildAt(i)).trim());
	}

	private static String texts(View v) {
		// Invisible and gone views give nothing, so hidden parts stay out of the printout.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "  ";
		StringBuilder sb = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup gives an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
