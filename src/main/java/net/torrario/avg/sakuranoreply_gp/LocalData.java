/*
 * Holds one save slot's local game state: seven image layers, a Script with the current script
 * position, an eight-entry call stack and message, sound, face and frame settings, and an int flag
 * array. It has two persistence paths. save and load use Java object serialization and must read
 * the id, the Script, the seven Images and the flag array in the order they were written. saveBeta
 * and loadBeta write and parse a line-based text format with [script], [image] and [flag]
 * sections. clone gives a copy whose arrays and nested objects are not shared with the original,
 * and initialize resets everything in place.
 */
package net.torrario.avg.sakuranoreply_gp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class LocalData extends TData implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Slot name from the constructor; save writes it first, and load and getStrings read it first,
	 * but the text format does not carry it.
	 */
	private String id;
	
	/**
	 * Seven layers made in the constructor; layer i starts with priority i.
	 */
	public Image[] image;
	public Script script;
	public Flags flags;

	/**
	 * num_flag fixes the length of the flag array; a negative value makes the array allocation
	 * throw NegativeArraySizeException.
	 */
	public LocalData(final String name, final int num_flag) {
		super();
		
		this.id = name;

		image = new Image[7];
		for (int i = 0; i < image.length; i++) {
			image[i] = new Image(i);
		}
		script = new Script();
		flags = new Flags(num_flag);
	}

	/**
	 * Resets all parts in place without replacing the arrays, so their sizes stay as constructed
	 * or loaded.
	 */
	public void initialize() {
		for (int i = 0; i < image.length; i++) {
			image[i].initialize(i);
		}
		script.initialize();
		flags.initialize();
	}

	@Override
	public LocalData clone() {
		LocalData data;

		try {
			// super.clone copies only references, so the lines below replace the image array, the
			// Script and the Flags with copies; without them the clone and the original would
			// change each other's state.
			data = (LocalData) super.clone();
			data.image = new Image[image.length];
			for (int i = 0; i < image.length; i++) {
				data.image[i] = image[i].clone();
			}
			data.script = script.clone();
			data.flags = flags.clone();
			return data;
		} catch (CloneNotSupportedException e) {
			// Cloning is not expected to fail here, so the checked exception becomes an error
			// instead of being passed to callers.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * セーブ
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void save(final ObjectOutputStream out) throws IOException {
		// LogUtil.log has an empty body, so these two lines only call the status getters.
		LogUtil.log("save script" + script.getStatus().getName());
		LogUtil.log("save counter" + script.getStatus().getCounter());
		// Write order is id, Script, one object per image, then the raw flag array; load and
		// getStrings read in this order, so any change here makes older saves unreadable.
		out.writeObject(id);
		out.writeObject(script);
		for (int i = 0; i < image.length; i++) {
			out.writeObject(image[i]);
		}
		// Only the int array is written, not the Flags wrapper.
		out.writeObject(flags.local);
	}

	/**
	 * ロード
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void load(final ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// These log the state before it is replaced below.
		LogUtil.log("load script" + script.getStatus().getName());
		LogUtil.log("load counter" + script.getStatus().getCounter());

		// The number of Images read equals the current array length, seven, matching what save
		// wrote.
		id = (String) in.readObject();
		script = (Script) in.readObject();
		for (int i = 0; i < image.length; i++) {
			image[i] = (Image) in.readObject();
		}
		// The array from the stream replaces the current one, so the flag count afterwards is
		// whatever was saved, not num_flag.
		flags.local = (int[]) in.readObject();
	}

	/**
	 * Builds the text save as one "Key:value" line per field under section headers; a null String
	 * is written as the text null through %s, and loadBeta turns that back into null. The result
	 * is encoded with the platform default charset, which loadBeta also uses to decode.
	 */
	public byte[] saveBeta() {

		// The message has its newlines escaped to a backslash followed by n so it stays on one
		// line, because loadBeta splits the whole text on newlines.
		String buf = "[script]\n";
		//mStatus
		buf += String.format("%s:%s\n", "Status", script.status.getSaveString());
		//mStack
		for (int i = 0; i < script.stack.length; i++) {
			// All eight stack entries are written whatever stackPointer is, so loadBeta can
			// restore the whole array.
			buf += String.format("%s:%s\n", "Stack", script.stack[i].getSaveString());
		}
		//mStackPointer
		buf += String.format("%s:%d\n", "StackPointer", script.stackPointer);
		//mSaveTitle
		buf += String.format("%s:%s\n", "SaveTitle", script.savetitle);
		//mMessage
		buf += String.format("%s:%s\n", "Message", script.message != null ? script.message.replaceAll("\\n", "\\\\n") : null);
		//mMessageMode
		buf += String.format("%s:%d\n", "MessageMode", script.messageMode);
		//mBGM, mBGMCount
		buf += String.format("%s:%s\n", "BGM", script.bgm);
		buf += String.format("%s:%d\n", "BGMCount", script.bgmcount);
		//mSE, mSECount
		buf += String.format("%s:%s\n", "SE", script.se);
		buf += String.format("%s:%d\n", "SECount", script.secount);
		//mVoice
		buf += String.format("%s:%s\n", "Voice", script.voice);
		//mAutoSave
		buf += String.format("%s:%d\n", "AutoSave", script.autoSave ? 1 : 0);
		//mFontSize, mFontSizeDefault
		buf += String.format("%s:%d\n", "FontSize", script.fontSize);
		buf += String.format("%s:%d\n", "FontSizeDefault", script.fontSizeDefault);
		//mFaceFileName
		buf += String.format("%s:%s\n", "FaceFileName", script.faceFileName);
		//mFaceX, mFaceY
		buf += String.format("%s:%d\n", "FaceX", script.faceX);
		buf += String.format("%s:%d\n", "FaceY", script.faceY);
		//mFrameImage
		buf += String.format("%s:%d\n", "FrameImage", script.frameImage);
		// One [image] section per layer in array order; loadBeta maps the n-th section to
		// image[n]. Scale is formatted with Locale.US so the decimal separator is a dot, which
		// Float.parseFloat in loadBeta expects.
		for (int i = 0; i < image.length; i++) {
			buf += "[image]\n";
			//mFileName
			buf += String.format("%s:%s\n", "FileName", image[i].filename);
			//mColor
			buf += String.format("%s:%d\n", "Color", image[i].color);
			//mVisible
			buf += String.format("%s:%d\n", "Visible", image[i].visible ? 1 : 0);
			//mCenter
			buf += String.format("%s:%d\n", "Center", image[i].center ? 1 : 0);
			//mX
			buf += String.format("%s:%d\n", "X", image[i].x);
			//mY
			buf += String.format("%s:%d\n", "Y", image[i].y);
			//mPriority
			buf += String.format("%s:%d\n", "Priority", image[i].priority);
			//mAlpha
			buf += String.format("%s:%d\n", "Alpha", image[i].alpha);
			//mScale
			buf += String.format(Locale.US, "%s:%f\n", "Scale", image[i].scale);
			//mXcenter
			buf += String.format("%s:%d\n", "XCenter", image[i].xcenter);
			//mYcenter
			buf += String.format("%s:%d\n", "YCenter", image[i].ycenter);
		}

		buf += "[flag]\n";
		// Flags go on a single line with a comma after every value, e.g. {3,0,1} gives 3,0,1, and
		// split drops the trailing empty field when it is read back.
		for (int i = 0; i < flags.local.length; i++) {
			buf += flags.local[i] + ",";
		}
		buf += "\n";
		
		
		return buf.getBytes();
	}

	/**
	 * Section codes for loadBeta, which compares them with ==; that works because the tag map
	 * stores these same Integer objects and tag.get returns them.
	 */
	private static final Integer _id = 0;
	private static final Integer _script = 1;
	private static final Integer _image = 2;
	private static final Integer _flag = 3;
	/**
	 * ロード
	 * @param data
	 */
	public void loadBeta(final byte[] data) {
		// Parses text made by saveBeta and overwrites matching fields of the existing objects;
		// fields whose key is absent keep their current values. A header not in this map makes
		// index null, so the lines after it match no branch until the next known header.
		Map<String, Integer> tag = new HashMap<String, Integer>();
		tag.put("[id]", _id);
		tag.put("[script]", _script);
		tag.put("[image]", _image);
		tag.put("[flag]", _flag);
		
		// Decoded with the default charset, as saveBeta encoded it.
		String[] line = new String(data).split("\n");
		
		// Starts at -1 so the first [image] header moves it to 0; each later header advances one
		// layer.
		int index_image = -1;
		// Before any header, -1 matches no section, so leading lines are ignored.
		Integer index = -1;
		// Counts Stack lines read; entries beyond the eight slots are dropped.
		int index_stack = 0;
		for (int i = 0; i < line.length; i++) {
			if (line[i].charAt(0) == '[') {
				//タグ位置確認
				index = tag.get(line[i]);
				if (index == _image) index_image++;
			} else if (index == _id) {
				//データ部
				// the id section is ignored
			} else if (index == _script) { 
				// Limit 2 splits only at the first colon, so a save title or message containing
				// ':' stays whole. The literal text null means null, so a real string "null" also
				// comes back as null.
				String[] buf = line[i].split(":", 2);
				if (buf[1].equals("null")) buf[1] = null;
				//mStatus
				if ("Status".equals(buf[0])) {
					script.status.setSaveString(buf[1]);
				//mStack
				} else if ("Stack".equals(buf[0])) {
					if (index_stack < script.stack.length) {
						script.stack[index_stack].setSaveString(buf[1]);
						index_stack++;
					}
				//mStackPointer
				} else if ("StackPointer".equals(buf[0])) {
					// Numeric values go through parseInt, which throws NumberFormatException for
					// text that is not an integer.
					script.stackPointer = Integer.parseInt(buf[1]);
				//mSaveTitle
				} else if ("SaveTitle".equals(buf[0])) {
					script.savetitle = buf[1];
				//mMessage
				} else if ("Message".equals(buf[0])) {
					// Undoes saveBeta's escaping: each backslash-n pair becomes a newline again.
					script.message = buf[1] != null ? buf[1].replaceAll("\\\\n", "\n") : null;
				//mMessageMode
				} else if ("MessageMode".equals(buf[0])) {
					script.messageMode = Integer.parseInt(buf[1]);
				//mBGM, mBGMCount
				} else if ("BGM".equals(buf[0])) {
					script.bgm = buf[1];
				} else if ("BGMCount".equals(buf[0])) {
					script.bgmcount = Integer.parseInt(buf[1]);
				//mSE, mSECount
				} else if ("SE".equals(buf[0])) {
					script.se = buf[1];
				} else if ("SECount".equals(buf[0])) {
					script.secount = Integer.parseInt(buf[1]);
				//mVoice
				} else if ("Voice".equals(buf[0])) {
					script.voice = buf[1];
				//mAutoSave
				} else if ("AutoSave".equals(buf[0])) {
					// Any nonzero number reads as true, 0 as false.
					script.autoSave = Integer.parseInt(buf[1]) != 0;
				//mFontSize, mFontSizeDefault
				} else if ("FontSize".equals(buf[0])) {
					script.fontSize = Integer.parseInt(buf[1]);
				} else if ("FontSizeDefault".equals(buf[0])) {
					script.fontSizeDefault = Integer.parseInt(buf[1]);
				//mFaceFileName
				} else if ("FaceFileName".equals(buf[0])) {
					script.faceFileName = buf[1];
				//mFaceX, mFaceY
				} else if ("FaceX".equals(buf[0])) {
					script.faceX = Integer.parseInt(buf[1]);
				} else if ("FaceY".equals(buf[0])) {
					script.faceY = Integer.parseInt(buf[1]);
				//mFrameImage
				} else if ("FrameImage".equals(buf[0])) {
					script.frameImage = Integer.parseInt(buf[1]);
				}
			} else if (index == _image && index_image < image.length) {
				String[] buf = line[i].split(":");
				if (buf[1].equals("null")) buf[1] = null;

				if ("FileName".equals(buf[0])) {
					image[index_image].filename = buf[1];
				} else if ("Color".equals(buf[0])) {
					image[index_image].color = Integer.parseInt(buf[1]);
				} else if ("Visible".equals(buf[0])) {
					image[index_image].visible = Integer.parseInt(buf[1]) != 0;
				} else if ("Center".equals(buf[0])) {
					image[index_image].center = Integer.parseInt(buf[1]) != 0;
				} else if ("X".equals(buf[0])) {
					image[index_image].x = Integer.parseInt(buf[1]);
				} else if ("Y".equals(buf[0])) {
					image[index_image].y = Integer.parseInt(buf[1]);
				} else if ("Priority".equals(buf[0])) {
					image[index_image].priority = Integer.parseInt(buf[1]);
				} else if ("Alpha".equals(buf[0])) {
					// Written straight to the field, so setAlpha's 0..255 clamp is not applied.
					image[index_image].alpha = Integer.parseInt(buf[1]);
				} else if ("Scale".equals(buf[0])) {
					// Parses the dot-decimal text that saveBeta wrote with Locale.US.
					image[index_image].scale = Float.parseFloat(buf[1]);
				} else if ("XCenter".equals(buf[0])) {
					image[index_image].xcenter = Integer.parseInt(buf[1]);
				} else if ("YCenter".equals(buf[0])) {
					image[index_image].ycenter = Integer.parseInt(buf[1]);
				}
			//mLocalFlag
			} else if (index == _flag) {
				String buf[] = line[i].split(",");
				// Takes the shorter of parsed values and flag slots, e.g. "3,0,1," with five flags
				// sets flags 0 to 2 and leaves 3 and 4 unchanged; extra values are ignored. Each
				// line of the section starts again at index 0.
				int count = buf.length < flags.local.length ? buf.length : flags.local.length;
				for (int j = 0; j < count; j++) {
					flags.local[j] = Integer.parseInt(buf[j]);
				}
			}
		}
	}
	
	/**
	 * Reads only the id and the Script from the start of a serialized save and returns id, save
	 * title and message. The local script hides the field, so this object is not changed; the
	 * stream is left just after the Script.
	 */
	public String[] getStrings(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		String[] save = new String[3];
		save[0] = (String) in.readObject();
		Script script = (Script) in.readObject();
		save[1] = script.getSaveTitle();
		save[2] = script.getMessage();
		return save;
	}

	/**
	 * LocalData local array inner class
	 */
	public class Flags implements Serializable, Cloneable {

		// Object Serialized ID
		private static final long serialVersionUID = 1L;

		// flag
		private int[] local;

		/**
		 * フラグ初期化
		 * 
		 * @param num
		 */
		Flags(final int num) {
			// Length comes from num_flag; all values start at 0.
			local = new int[num];
		}

		public void initialize() {
			for (int i = 0; i < local.length; i++) {
				local[i] = 0;
			}
		}

		@Override
		public Flags clone() {
			try {
				Flags flags = (Flags) super.clone();
				// The int array is copied so the clone's flags are independent.
				flags.local = local.clone();
				return flags;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		// Byte array
		private boolean getFlag(byte[] array, int idx) {
			// Treats the byte array as a bit set: bit idx is bit idx&7 of byte idx>>3, e.g. idx 10
			// is mask 4 in byte 1.
			return (array[idx >> 3] & (1 << (idx & 7))) != 0;
		}

		private void setFlag(byte[] array, int idx, boolean value) {
			int index = idx >> 3;
			int flag = array[index];
			int bit = (1 << (idx & 7));
			// The byte is sign-extended to int, but the cast keeps only the low eight bits, so the
			// other bits of that byte stay as they were.
			array[index] = (byte) (value ? (flag | bit) : (flag & ~bit));
		}

		// Inner
		public int getLocalFlag(int idx) {
			// No range check beyond the array's own, which throws ArrayIndexOutOfBoundsException
			// for a bad idx.
			return local[idx];
		}

		public void setLocalFlag(int idx, int value) {
			local[idx] = value;
		}
	}

	/**
	 * local meta variables
	 */
	public class Script implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;

		/**
		 * Current script position, a name and counter pair.
		 */
		private ScriptStatus		status;
		/**
		 * Fixed call stack of eight entries.
		 */
		private ScriptStatus[]		stack;
		/**
		 * Number of pushed entries, which is also the next free slot.
		 */
		private int					stackPointer;
		private String				savetitle;
		private String				message;
		private int					messageMode;
		private String				bgm;
		private int					bgmcount;
		private String				se;
		private int					secount;
		private String				voice;
		private boolean				autoSave;
		private int					fontSize;
		private int					fontSizeDefault;
		private String				faceFileName;
		private int					faceX;
		private int					faceY;
		private int					frameImage;
		
		/**
		 * fontSizeDefault is still 0 when initialize runs here, so fontSize starts at 0.
		 */
		public Script() {
			status = new ScriptStatus();
			stack = new ScriptStatus[8];
			for (int i = 0; i < stack.length; i++) {
				stack[i] = new ScriptStatus();
			}

			initialize();
		}

		/**
		 * Clears position, stack, title, message and face fields and turns autoSave on; BGM, SE,
		 * voice, messageMode and fontSizeDefault keep their values.
		 */
		public void initialize() {
			LogUtil.log("---- Script#initialize ----");
			status.name = null;
			status.counter = 0;
			savetitle = null;
			message = null;
			autoSave = true;

			stackPointer = 0;
			fontSize = fontSizeDefault;
			faceFileName = "clear";
			faceX = 0;
			faceY = 0;
			frameImage = 0;

			// Stack entries are cleared in place rather than replaced.
			for (int i = 0; i < stack.length; i++) {
				stack[i].name = null;
				stack[i].counter = 0;
			}
		}

		@Override
		public Script clone() {
			try {
				Script data = (Script) super.clone();
				// Status and every stack entry are copied so changes in one Script do not reach
				// the other.
				data.status = status.clone();
				data.stack = new ScriptStatus[stack.length];
				for (int i = 0; i < stack.length; i++) {
					data.stack[i] = stack[i].clone();
				}
				return data;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		/**
		 * スクリプトステータス取得
		 * 
		 * @return
		 */
		public ScriptStatus getStatus() {
			return status;
		}

		/**
		 * スクリプトステータスをプッシュ
		 * 
		 * @param data
		 */
		public void pushStack(final ScriptStatus data) {
			LogUtil.log("---- Script#pushStack ----");
			LogUtil.log("stackPointer:" + stackPointer);
			LogUtil.log("data:" + data.name);
			LogUtil.log("data:" + data.counter);
			// Stores the caller's object itself, not a copy, then advances the pointer; e.g.
			// pointer 0 stores at slot 0 and becomes 1. A ninth push without a pop throws
			// ArrayIndexOutOfBoundsException.
			stack[stackPointer++] = data;
		}

		/**
		 * スクリプトステータスをポップ
		 * 
		 * @return
		 */
		public ScriptStatus popStack() {
			LogUtil.log("---- Script#popStack ----");
			LogUtil.log("stackPointer:" + (stackPointer - 1));
			LogUtil.log("data:" + stack[stackPointer - 1].name);
			LogUtil.log("data:" + stack[stackPointer - 1].counter);
			// Pre-decrement returns the top entry and frees its slot, though the entry stays in
			// the array. With an empty stack the index is -1 and the logging line above already
			// throws.
			return stack[--stackPointer];
		}

		/**
		 * スタック取得
		 * 
		 * @return
		 */
		public ScriptStatus[] getStack() {
			// Returns the internal array, so changes by callers affect this Script.
			return stack;
		}

		/**
		 * スタックポインタゲッター
		 * 
		 * @return
		 */
		public int getStackPointer() {
			return stackPointer;
		}

		/**
		 * セーブタイトルをセット
		 * 
		 * @param title
		 */
		public void setSaveTitle(final String title) {
			savetitle = title;
		}

		/**
		 * セーブタイトルをゲット
		 * 
		 * @return
		 */
		public String getSaveTitle() {
			return savetitle;
		}

		/**
		 * メッセージをセット
		 * 
		 * @param msg
		 */
		public void setMessage(final String msg) {
			message = msg;
		}

		/**
		 * メッセージをゲット
		 * 
		 * @return
		 */
		public String getMessage() {
			return message;
		}

		public void setMessageMode(final int mess_mode) {
			messageMode = mess_mode;
		}

		public int getMessageMode() {
			return messageMode;
		}
		
		public void setBGM(final String name, final int count) {
			bgm = name;
			bgmcount = count;
		}

		public String getBGM() {
			return bgm;
		}
		
		public int getBGMCount() {
			return bgmcount;
		}
		
		public void setSE(final String name, final int count) {
			se = name;
			secount = count;
		}

		public String getSE() {
			return se;
		}
		
		public int getSECount() {
			return secount;
		}
		
		public void setVoice(final String name) {
			voice = name;
		}

		public String getVoice() {
			return voice;
		}
		
		public void setAutoSave(final boolean auto) {
			autoSave = auto;
		}

		public boolean getAutoSave() {
			return autoSave;
		}
		
		public void setFontSize(final int fontSize) {
			this.fontSize = fontSize;
		}

		public int getFontSize() {
			return fontSize;
		}
		
		public void setFontSizeDefault(final int fontSizeDefault) {
			this.fontSizeDefault = fontSizeDefault;
		}

		public void setFaceFileName(final String name) {
			faceFileName = name;
		}
		
		public String getFaceFileName() {
			return faceFileName;
		}
		
		public void setFaceX(final int x) {
			faceX = x;
		}

		public int getFaceX() {
			return faceX;
		}
	
		public void setFaceY(final int y) {
			faceY = y;
		}

		public int getFaceY() {
			return faceY;
		}

		public void setFrameImage(final int frame) {
			frameImage = frame;
		}
		
		/**
		 * Builds the four window image names from frameImage: 0 gives the bare names, any other
		 * value is appended, e.g. 2 gives meswin2, meswinnamel2, meswinnamec2 and meswinnamer2.
		 */
		public String[] getFrameImage() {
			String[] data = new String[4];
			if (frameImage == 0) {
				data[0] = "meswin";
				data[1] = "meswinnamel";
				data[2] = "meswinnamec";
				data[3] = "meswinnamer";
			} else {
				data[0] = "meswin" + frameImage;
				data[1] = "meswinnamel" + frameImage;
				data[2] = "meswinnamec" + frameImage;
				data[3] = "meswinnamer" + frameImage;
			}
			return data;
		}
		
		public int getFrameType() {
			return frameImage;
		}
		
	}

	/**
	 * LocalData inner class
	 */
	public class Image implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;

		// image
		private String filename;
		private int color;
		private boolean visible;
		private boolean center;

		// pos
		private int x;
		private int y;

		// priority
		private int priority;

		// alpha and scale
		private int alpha;
		private float scale;

		// centering
		private int xcenter;
		private int ycenter;

		/**
		 * idx sets the starting priority.
		 */
		public Image(final int idx) {
			initialize(idx);
		}

		/**
		 * Initializing image
		 * 
		 * @param idx
		 */
		public void initialize(final int idx) {
			// Alpha, xcenter and ycenter are not reset: a new Image has them at 0, a reused one
			// keeps its old values.
			filename = null;
			color = 0;
			visible = false;
			center = false;
			x = y = 0;

			priority = idx;
			scale = 1.0f;
		}

		@Override
		public Image clone() {
			try {
				// A field copy is enough because all fields are primitives or a String, which is
				// immutable.
				return (Image) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		public void setFileName(final String filename) {
			this.filename = filename;
		}

		public String getFileName() {
			return filename;
		}

		public void setColor(final int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}

		public void setVisible(final boolean visible) {
			this.visible = visible;
		}

		public boolean getVisible() {
			return visible;
		}

		public void setCenter(final boolean center) {
			this.center = center;
		}

		public boolean getCenter() {
			return center;
		}

		public void setXY(final int x, final int y) {
			this.x = x;
			this.y = y;
		}

		public void setX(final int x) {
			this.x = x;
		}

		public void setY(final int y) {
			this.y = y;
		}

		/**
		 * Moves relative to the current position.
		 */
		public void addXY(final int x, final int y) {
			this.x += x;
			this.y += y;
		}

		public void addX(final int x) {
			this.x += x;
		}

		public void addY(final int y) {
			this.y += y;
		}

		/**
		 * @return the x
		 */
		public int getX() {
			return x;
		}

		/**
		 * @return the y
		 */
		public int getY() {
			return y;
		}

		/**
		 * @param priority
		 *            the priority to set
		 */
		public void setPriority(final int priority) {
			this.priority = priority;
		}

		/**
		 * @return the priority
		 */
		public int getPriority() {
			return priority;
		}

		// clamped to 0..255
		public void setAlpha(final int alpha) {
			// Clamps to 0..255, e.g. 300 becomes 255 and -5 becomes 0.
			if (alpha < 0) {
				this.alpha = 0;
			} else if (alpha > 255) {
				this.alpha = 255;
			} else {
				this.alpha = alpha;
			}
		}

		public int getAlpha() {
			return alpha;
		}

		public void setScale(final float scale) {
			this.scale = scale;
		}

		public float getScale() {
			return scale;
		}

		public void setXcenter(final int xcenter) {
			this.xcenter = xcenter;
		}

		public void setYcenter(final int ycenter) {
			this.ycenter = ycenter;
		}

		/**
		 * @return the xcenter
		 */
		public int getXcenter() {
			return xcenter;
		}

		/**
		 * @return the ycenter
		 */
		public int getYcenter() {
			return ycenter;
		}
	}
}
