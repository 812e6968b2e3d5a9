package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Images come from the files folder (downloads, screenshots) and then the assets; texts from the
 * raw resources.
 */
public class TStorage {
	private Avg avg;

	TStorage(Avg avg) {
		this.avg = avg;
	}

	/**
	 * Returns null when neither the files folder nor the assets hold the name.
	 */
	public Bitmap loadImage(String name) {
		File file = new File(avg.getFilesDir(), name);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath(), avg.tcanvas.bitmapoptions);
		}
		try {
			InputStream in = avg.getAssets().open(name);
			try {
				return BitmapFactory.decodeStream(in, null, avg.tcanvas.bitmapoptions);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The lines of the raw resource named like the file without its extension, e.g. chr00_0.txt
	 * reads raw chr00_0. Returns null when there is no such resource.
	 */
	public List<String> loadText(String name) {
		String key = name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
		int id = avg.getResources().getIdentifier(key, "raw", avg.getPackageName());
		if (id == 0) return null;
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(avg.getResources().openRawResource(id), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					list.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			LogUtil.loge("TStorage", "loadText:" + e);
		}
		return list;
	}

	/**
	 * Writes the bitmap as a JPEG into the files folder, where loadImage finds it by the same name.
	 */
	public void putStorageJpeg(String name, Bitmap bitmap) {
		File file = new File(avg.getFilesDir(), name);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 86, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.loge("TStorage", "putStorageJpeg:" + e);
		}
	}
}
