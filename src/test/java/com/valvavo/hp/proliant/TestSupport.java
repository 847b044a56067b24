package com.valvavo.hp.proliant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The sample content of stubs/content, made into what an update installs, and a looper wait. */
final class TestSupport {
	static final Path CONTENT = new File("stubs/content").toPath();

	/**
	 * Starts MainActivity with the product's content installed as an update installs it, and taps
	 * the product's menu button.
	 */
	static MainActivity open(String product, String productKey, int menuButton) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		install(activity, product, productKey, 1);
		tap(activity.findViewById(menuButton));
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view once MainActivity's double-tap window has passed, then lets the looper run. */
	static void tap(View view) throws InterruptedException {
		Thread.sleep(Consts.BUTTON_DELAY_MILLIS + 10);
		view.performClick();
		idle();
	}

	/** Taps the row of a list as the user would. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Taps a product of the price list and gives its price rows once they are built. */
	static ViewGroup openProduct(MainActivity activity, int product) throws Exception {
		tapRow((ListView) activity.findViewById(R.id.pd_list_listView), product);
		return priceRows(activity);
	}

	/** The shown price list's rows, once its background build has ended. */
	static ViewGroup priceRows(MainActivity activity) throws Exception {
		waitFor(() -> activity.findViewById(R.id.pr_list_progress).getVisibility() == View.INVISIBLE);
		return (ViewGroup) activity.findViewById(R.id.pr_list_content);
	}

	/** The text of a view in a row of the list, as the list builds that row. */
	static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Copies stubs/content/product to dir, each .sql run into a .db3 as the update server does. */
	static void copyContent(String product, File dir) throws IOException {
		Path from = CONTENT.resolve(product);
		for (Path file : files(from)) {
			String name = from.relativize(file).toString();
			File target = new File(dir, name.replaceAll("\\.sql$", ".db3"));
			target.getParentFile().mkdirs();
			if (!name.endsWith(".sql")) {
				Files.copy(file, target.toPath());
				continue;
			}
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(target, null);
			for (String statement : new String(Files.readAllBytes(file), "UTF-8").replaceAll("(?m)^--.*$", "").split(";\n")) {
				if (!statement.trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
			db.close();
		}
	}

	/** Installs the product's content where the update puts it and records it as updated now. */
	static void install(Context context, String product, String productKey, long version) throws IOException {
		copyContent(product, new File(context.getExternalFilesDir(null), "hp/" + product));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(productKey, version)
				.putLong(productKey + "_UPDATE_TIME", System.currentTimeMillis()).commit();
	}

	static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path file : files(dir.toPath())) {
				zip.putNextEntry(new ZipEntry(dir.toPath().relativize(file).toString()));
				zip.write(Files.readAllBytes(file));
			}
		}
		return bytes.toByteArray();
	}

	private static List<Path> files(Path dir) throws IOException {
		try (Stream<Path> walk = Files.walk(dir)) {
			return walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
	}
}
