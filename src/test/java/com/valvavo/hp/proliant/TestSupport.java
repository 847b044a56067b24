package com.valvavo.hp.proliant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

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

/** The sample content of stubs/content, made into what an update installs, and a looper wait. */
final class TestSupport {
	static final Path CONTENT = new File("stubs/content").toPath();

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
