/*
 * Wraps the private "global" preferences in an Environment whose getters fall back to defaults for
 * keys that were never written. On a fresh install, effects are on, message and auto speed are 1,
 * voice cut is on and DownloadedFiles is 0.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings shared by every save slot, kept in the app's preferences.
 */
public class GlobalData {
	public Environment environment;

	GlobalData(Context context) {
		environment = new Environment(context.getSharedPreferences("global", Context.MODE_PRIVATE));
	}

	public class Environment {
		private SharedPreferences preferences;

		Environment(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		// 画面効果
		public boolean getEffectMode() {
			return preferences.getBoolean("EffectMode", true);
		}

		// 0:遅い 1:普通 2:速い
		public int getMessageSpeed() {
			return preferences.getInt("MessageSpeed", 1);
		}

		public int getAutoSpeed() {
			return preferences.getInt("AutoSpeed", 1);
		}

		public boolean getVoiceCut() {
			return preferences.getBoolean("VoiceCut", true);
		}

		// 0:未ダウンロード 2:フルデータ取得済み
		public int getDownloadedFiles() {
			return preferences.getInt("DownloadedFiles", 0);
		}

		public void setDownloadedFiles(int value) {
			// commit writes synchronously, and it runs on the download thread, so the value is
			// stored before that thread ends.
			preferences.edit().putInt("DownloadedFiles", value).commit();
		}
	}
}
