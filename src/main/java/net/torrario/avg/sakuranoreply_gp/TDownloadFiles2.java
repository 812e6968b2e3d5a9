/*
 * The constructor parses the list once. start then runs one background thread that fetches each
 * listed name in list order, appending the name to the base URL and writing the result under
 * getFilesDir, where TStorage.loadImage looks first. An IOException on any file leaves the loop
 * before the flag is written. So DownloadedFiles becomes 2 only after a run in which every name
 * was either already present or fetched.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.content.res.XmlResourceParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches the full data that res/xml/xml_downloadfiles2.xml lists, from the base URL given there,
 * into the files folder that TStorage reads. Once every file is in, downloadedFiles becomes 2.
 */
public class TDownloadFiles2 {
	private Avg avg;
	private String url;
	private List<String> files;

	TDownloadFiles2(Avg avg) {
		this.avg = avg;
		files = new ArrayList<String>();
		XmlResourceParser par = avg.getResources().getXml(R.xml.xml_downloadfiles2);
		try {
			int eventType = par.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Elements are matched by name wherever they sit, and a later Url replaces an
					// earlier one. nextText leaves the parser on the end tag, so next() continues
					// after the element.
					if (par.getName().equals("Url")) {
						url = par.nextText();
					} else if (par.getName().equals("File")) {
						files.add(par.nextText());
					}
				}
				eventType = par.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			par.close();
		}
	}

	/**
	 * Downloads off the UI thread. Without overwrite, files already in storage are kept.
	 */
	public void start(final boolean overwrite) {
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String name : files) {
						File file = new File(avg.getFilesDir(), name);
						if (overwrite || !file.exists()) {
							download(name, file);
						}
					}
					avg.globaldata.environment.setDownloadedFiles(2);
				} catch (IOException e) {
					LogUtil.loge("TDownloadFiles2", "download:" + e);
				}
			}
		}).start();
	}

	private void download(String name, File file) throws IOException {
		// The name is joined to the base URL as is, so names may carry subfolders, and those
		// folders are created below before writing.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + name).openConnection();
		try {
			// A non-200 reply becomes an IOException, which ends the whole run in start's catch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(name + ": " + connection.getResponseCode());
			}
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The output file is closed before the input stream. The connection is released in
				// the outer finally even when the status check throws.
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
