/*
 * Drives an Android view that renders the game scene from seven TImage layers: one is the
 * background at TImage.BGIndex, and the rest are addressed by offset from TImage.CGIndex. Those
 * layers plus overlay text are composed into a back bitmap, which is copied to a front bitmap that
 * onDraw scales onto the screen. tick is the per-frame driver: it advances background scrolling,
 * checks layer animation, recomposes the back buffer when asked, steps the current transition held
 * in wipe.mode, and draws the message window. Script-facing methods forward to the layers or arm a
 * transition through setWipe, which later ticks carry out. initialize must run after construction
 * and before tick, because it builds the buffers, layers, step counts, the WipeView overlay and
 * the per-character ChrInfo tables. Screenshot and thumbnail methods combine the front bitmap with
 * the message and selection views into a JPEG.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCanvasGamma extends View {
	private TScreenStatus tss;
	private Avg avg;
	/**
	 * When true, running layer animations no longer cause redraws in tick; animationWait sets it
	 * and animationstart clears it.
	 */
	private boolean animeWaitFlag;
	/**
	 * drawBackBuffer composes the scene into the back bitmap; the front bitmap is what onDraw
	 * shows, and transitions copy from back to front whole, in strips, or behind an overlay.
	 */
	private Canvas canvasFore;
	private Bitmap imageFore;
	private Canvas canvasBack;
	private Bitmap imageBack;
	/**
	 * Asks the next tick to recompose the back buffer. It is set by setRenewFlag, restart,
	 * background scrolling and setWipe2 for modes below 29, and cleared after each recomposition.
	 */
	private boolean renewFlag;
	private TImage[] layer;
	/**
	 * Freely placed text drawn just above the background and below the other layers, each entry
	 * with its own size, position and colour.
	 */
	private List<StringArray> stringarray;
	/**
	 * Message lines drawn at a fixed column, oldest first; addStringArrayMes keeps at most six.
	 */
	private List<String> stringarraymes;
	private class StringArray {
		String string;
		int size;
		int x;
		int y;
		int c;
		StringArray(String string,int size,int x,int y,int c){
			this.string = string;
			this.size = size;
			this.x = x;
			this.y = y;
			this.c = c;
		}
	}
	/**
	 * Pixels moved per tick in background scroll modes 23 to 26; initialize resets it to 1.
	 */
	private int scrollPitch;
	/**
	 * One instance is built for each character id in initialize; the constructor reads storage
	 * through avg, so avg must already be set.
	 */
	public class ChrInfo{
		public int width = 640;
		public int height = 480;
		private int id;
		/**
		 * Keyed by layer number as a string, "0" to "3", with a key present only when that layer's
		 * file loaded.
		 */
		public Map<String,List<ChrStatus>> status;
		public Map<String,Dress> dress;
		public List<Face> face;
		/**
		 * A resolved image: the path, the already scaled position and size, and index, which is
		 * the entry's position in its layer's ChrStatus list and is used for ordering in getList.
		 */
		public class Status {
			String name;
			int x;
			int y;
			int w;
			int h;
			int index;
			public Status(String name,int x,int y,int w,int h,int index){
				this.name = name;
				this.x = x;
				this.y = y;
				this.w = w;
				this.h = h;
				this.index = index;
			}
		}
		public class Face {
			String key;
			String file;
			public Face(String k,String f){
				key = k;
				file = f;
			}
		}
		/**
		 * One named dress, holding an optional base image and any number of keyed differential
		 * images.
		 */
		public class Dress{
			private class param{
				String key;
				String file;
				public param(String key,String file){
					this.key = key;
					this.file = file;
				}
			}
			String base;
			List<param> diff;
			public Dress(){
				base = null;
				diff = new ArrayList<param>();
			}
			public void addBase(String file){
				base = file;
			}
			public void addDiff(String key, String file){
				diff.add(new param(key,file));
			}
			/**
			 * Returns the base image first if one is set, then every diff whose key matches, in
			 * insertion order; the list is empty when neither exists.
			 */
			public List<String> get(String key){
				List<String> file = new ArrayList<String>();
				if(base!=null)file.add(base);
				for(int i=0;i<diff.size();i++){
					if(diff.get(i).key.equals(key))file.add(diff.get(i).file);
				}
				return file;
			}
		}
		public class ChrStatus{
			int layerType;
			String name;
			int left;
			int top;
			int width;
			int height;
			int layerId;
			int groupLayerId;
			/**
			 * Parses one tab-separated line: type, name, four geometry columns scaled to 80
			 * percent and truncated, the layer id from column 9 and an optional group layer id
			 * from column 10; columns 6 to 8 are not read. Example: a left value of 501 becomes
			 * (int)400.8, which is 400.
			 */
			public ChrStatus(String str){
				// Stays -1 when the line has no eleventh column.
				groupLayerId = -1;
				String[] data = str.split("\t");
				layerType = Integer.parseInt(data[0]);
				name = data[1];
				left = (int) (Integer.parseInt(data[2])*0.800f);
				top = (int) (Integer.parseInt(data[3])*0.800f);
				width = (int) (Integer.parseInt(data[4])*0.800f);
				height = (int) (Integer.parseInt(data[5])*0.800f);
				layerId = Integer.parseInt(data[9]);
				if(data.length>10){
					groupLayerId = Integer.parseInt(data[10]);
				}
			}
		}
		/**
		 * Reads up to four layer tables named from the two-digit id and the layer index, then the
		 * info table that defines dresses and faces. When a path contains a slash, only the second
		 * part is kept, so "dir/file" becomes "file".
		 */
		public ChrInfo(int id){
			this.id = id;
			status = new HashMap<String,List<ChrStatus>>();
			dress = new HashMap<String,Dress>();
			face = new ArrayList<Face>();
			
			// A layer whose file is absent gets no key in status.
			for(int i=0;i<4;i++){
				List<String> list;
				if((list = avg.tstorage.loadText(String.format("chr%02d_%d.txt", id,i)))!=null){
					List<ChrStatus> statusList = new ArrayList<ChrStatus>();
					for(int k=0;k<list.size();k++){
						String str = list.get(k);
						// Only lines whose first character is '0' are kept, so every stored
						// ChrStatus has layerType 0; each line must be non-empty.
						if(str.charAt(0)=='0'){
							statusList.add(new ChrStatus(str));
						}
					}
					status.put(""+i,statusList);
				}
			}

			List<String> list = avg.tstorage.loadText(String.format("chr%02d_info.txt",id));
			for(int i=0;i<list.size();i++){
				String[] str = list.get(i).split("\t");
				// Dress rows name the dress in column 1. Column 2 is either "base", with the path
				// in column 3, or anything else, with a diff key in column 3 and the path in
				// column 4.
				if("dress".equals(str[0])){
					if(!dress.containsKey(str[1]))
						dress.put(str[1], new Dress());
					Dress d = dress.get(str[1]);
					
					if(str[2].equals("base")){
						String[] a = str[3].split("/");
						String file = a.length==1?a[0]:a[1];
						d.addBase(file);
					}else{
						// A diff row whose path column holds this literal is not recorded.
						if(!"ダミー".equals(str[4])){
							String[] a = str[4].split("/");
							String file = a.length==1?a[0]:a[1];
							d.addDiff(str[3], file);
						}
					}
				}else if("face".equals(str[0])){
					String[] a = str[3].split("/");
					String file = a.length==1?a[0]:a[1];
					face.add(new Face(str[1], file));
				}
			}
		}
		/**
		 * Collects the dress's base image and the diffs matching diff, plus every face image whose
		 * key matches face, resolves each through getStatus for the given layer, and returns them
		 * sorted by descending index. An unknown dress makes this.dress.get return null; the
		 * caught NullPointerException leaves only the faces. Names that are not in the layer are
		 * dropped.
		 */
		public List<Status> getList(String layer,String dress,String diff,String face){
			List<Status> list = new ArrayList<Status>();
			try{
				List<String> images = this.dress.get(dress).get(diff);
				for(int i=0;i<images.size();i++){
					Status s = getStatus(layer,images.get(i));
					if(s!=null)list.add(s);
				}
			}catch(NullPointerException e){
			}
			for(int i=0;i<this.face.size();i++){
				Face f = this.face.get(i);
				if(f.key.equals(face)){
					Status s = getStatus(layer,f.file);
					if(s!=null)list.add(s);
				}
			}
			// Exchange sort: after pass i, position i holds the largest remaining index. The
			// nested set swaps the two entries: list.set(j, a) returns the old b, which the outer
			// set stores at i. Example: indices [2,5,3] become [5,3,2].
			for(int i=0;i<list.size()-1;i++)
				for(int j=i+1;j<list.size();j++){
					if(list.get(i).index<list.get(j).index){
						list.set(i,list.set(j,list.get(i)));
					}
				}
			return list;
		}
		/**
		 * Linear search for the first ChrStatus with a matching name; layer must be a key of
		 * status and must parse as an int. Example: id 3, layer "1" and layerId 12 give
		 * "chr/chr03_1_12.img", and the Status index is the match position.
		 */
		private Status getStatus(String layer,String file){
			int size = this.status.get(layer).size();
			for(int i=0;i<size;i++){
				ChrStatus s = this.status.get(layer).get(i);
				if(s.name.equals(file)){
					return new Status(
							String.format("chr/chr%02d_%d_%d.img", this.id,Integer.parseInt(layer),s.layerId),
                            s.left,
                            s.top,
                            s.width,
                            s.height,
                            i
							);
				}
			}
			return null;
		}
	}
	/**
	 * Slots for character ids 0 to 18, all filled by initialize.
	 */
	public ChrInfo[] chrInfo = new ChrInfo[19];
	
	/**
	 * Decode options set in initialize: no density scaling and 32-bit ARGB output.
	 */
	public BitmapFactory.Options bitmapoptions;
	private IconView iconView;
	private WipeView wipeView;
	private WipeStatus wipe;
	/**
	 * State of the single active transition. A mode of 0 means none; counter starts at -1 and tick
	 * adds one before each step; time is the duration for dissolve and timed mask wipes;
	 * timerStart is the uptime at which mode 28 began.
	 */
	private class WipeStatus{
		int mode;
		int counter;
		long time;
		int[] oldpixels;
		int[] backpixels;
		long timerStart;
	}
	
	
	/**
	 * Casts the context to Avg and installs this view as the activity content; WipeView and
	 * IconView are later added above it with addContentView. Buffers and layers do not exist until
	 * initialize runs, which is why onDraw checks tss.
	 */
	public TCanvasGamma(Context context) {
		super(context);

		wipe =  new WipeStatus();
		this.avg = (Avg)context;
		avg.setContentView(this, new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		stringarray = new ArrayList<StringArray>();
		stringarraymes = new ArrayList<String>();
	}

	/**
	 * Must run before tick or any layer method. The step limits depend on the canvas size; for
	 * 640x480 they are TB 60, LR 80, Hinout 30, Vinout 40, HShutter 15 and VShutter 20.
	 */
	public void initialize(TScreenStatus tss){
		this.tss = tss;
		imageFore = null;
		imageBack = null;

		bitmapoptions = new BitmapFactory.Options();
		bitmapoptions.inScaled = false;
		bitmapoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		WipeTBCountMax = tss.canvasHeight / WipeTBPitch;
		WipeLRCountMax = tss.canvasWidth / WipeLRPitch;
		WipeHinoutCountMax = tss.canvasHeight / WipeHinoutPitch / 2;
		WipeVinoutCountMax = tss.canvasWidth / WipeVinoutPitch / 2;
		WipeHShutterCountMax = tss.canvasHeight / WipeHShutterPitch;
		WipeVShutterCountMax = tss.canvasWidth / WipeVShutterPitch;

		scrollPitch = 1;

		// Each layer first takes its index as its priority; the background then gets
		// Integer.MAX_VALUE so it sorts after every other layer in drawBackBuffer.
		layer = new TImage[7];
		for(int i=0;i<7;i++){
			layer[i] = new TImage(avg,i);
			layer[i].setPriority(i);
		}
		layer[TImage.BGIndex].setPriority(BGPriority);

		imageFore = Bitmap.createBitmap(tss.canvasWidth,tss.canvasHeight,Bitmap.Config.ARGB_8888);
		imageBack = Bitmap.createBitmap(tss.canvasWidth,tss.canvasHeight,Bitmap.Config.ARGB_8888);

		canvasFore = new Canvas(imageFore);
		canvasBack = new Canvas(imageBack);

		imageFore.eraseColor(Color.BLACK);
		imageBack.eraseColor(Color.BLACK);

		// Created here rather than in the constructor because WipeView sizes its bitmap from tss,
		// which is only set above.
		wipeView = new WipeView(avg);

		renewFlag = true;
		wipe.mode = 0;
		// Loads the tables for all 19 character ids from storage up front.
		for(int i=0;i<chrInfo.length;i++){
			chrInfo[i] = new ChrInfo(i);
		}
	}
	/**
	 * Kept apart from initialize; setIconMode can only be used after this has run.
	 */
	public void initializeIconView(){
		iconView = new IconView(avg);
	}
	/**
	 * Forces a back-buffer recomposition on the next tick and drops any transition in progress.
	 */
	public void restart(){
		renewFlag = true;
		wipe.mode = 0;
	}
	

	///////////////////////////////////////////////////////////////////////////
	//	描画
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Scales the canvas-sized front bitmap into the surface rectangle at tss.left and tss.top
		// with antialiasing; nothing is drawn before initialize.
		if(tss!=null){
			BitmapDrawable bitmapDrawable = new BitmapDrawable(imageFore);
			bitmapDrawable.setAntiAlias(true);
			bitmapDrawable.setBounds(tss.left, tss.top, tss.left + tss.surfaceWidth, tss.top + tss.surfaceHeight);
			bitmapDrawable.draw(canvas);
		}
	}

	/**
	 * Per-frame step, in this order: scroll the background, check animation, recompose the back
	 * buffer if it is dirty, copy it to the front if something changed, advance the transition one
	 * step, then draw the message window with any shake offset.
	 */
	public void tick() {
		Paint paint;
		boolean updateFlag = false;
		boolean animeFlag = false;
		int sx = 0;
		int sy = 0;

		///////////////////////////////////////////////////
		//	背景のスクロール
		///////////////////////////////////////////////////
		if(wipe.mode != 0){
			// setWipe2 leaves counter at -1, so the first step of a new transition sees 0.
			wipe.counter += 1;
			// Mode 23 scrolls the background up until its y reaches canvasHeight minus image
			// height, for example 480 - 960 = -480; the last step is clamped to that stop.
			if(wipe.mode == 23){
				int ofx = getBGScrollHeight(); 
				if((layer[TImage.BGIndex].getY()-ofx) <= 0){
					wipe.mode = 0;
				} else {
					layer[TImage.BGIndex].addY(-scrollPitch);
					if((layer[TImage.BGIndex].getY()-ofx) < 0)
						layer[TImage.BGIndex].setY(ofx);
					setRenewFlag();
					updateFlag = true;
				}
			} else if (wipe.mode == 24)	{
				if(layer[TImage.BGIndex].getY() < 0) {
					layer[TImage.BGIndex].addY(scrollPitch);
					if(layer[TImage.BGIndex].getY() > 0)
						layer[TImage.BGIndex].setY(0);
					setRenewFlag();
				} else {
					wipe.mode = 0;
				}
				updateFlag = true;
			} else if(wipe.mode == 25) {
				int ofx = getBGScrollWidth();
				if((layer[TImage.BGIndex].getX()-ofx) <= 0) {
					wipe.mode = 0;
				} else {
					layer[TImage.BGIndex].addX(-scrollPitch);
					if((layer[TImage.BGIndex].getX()-ofx) < 0)
						layer[TImage.BGIndex].setX(ofx);
					setRenewFlag();
					updateFlag = true;
				}
			} else if (wipe.mode == 26) {
				if(layer[TImage.BGIndex].getX() < 0) {
					layer[TImage.BGIndex].addX(scrollPitch);
					if(layer[TImage.BGIndex].getX() > 0)
						layer[TImage.BGIndex].setX(0);
					setRenewFlag();
					updateFlag = true;
				} else {
					wipe.mode = 0;
				}
			}
		}

		///////////////////////////////////////////////////
		//	アニメーション
		///////////////////////////////////////////////////
		for(int i=0;i<7;i++){
			// Without skip, any animating layer forces a redraw. With skip, every animating layer
			// is stopped, but one more redraw still runs so its final frame is shown.
			if(layer[i].isAnime()){
				if(!avg.isSkip()){
					animeFlag = true;
					break;
				}
				layer[i].stopAnime();
				animeFlag = true;
			}
		}
		// After animationWait, animation triggers no redraw until animationstart.
		if(animeWaitFlag){
			animeFlag = false;
		}


		///////////////////////////////////////////////////
		//	背景を裏バッファに描く
		///////////////////////////////////////////////////
		if(renewFlag || animeFlag)	{
			drawBackBuffer();
			avg.ttitlemenu.render(canvasBack);
			if(avg.tStaffRoll.render(canvasBack))
				updateFlag = true;
			avg.tMap.render(canvasBack);
			avg.tGeneralMap.render(canvasBack);
			resetRenewFlag();
		}

		///////////////////////////////////////////////////
		//	背景の描画
		///////////////////////////////////////////////////
		if(updateFlag || animeFlag){
			canvasFore.drawBitmap(imageBack, 0, 0, null);
			invalidate();
		}

		///////////////////////////////////////////////////
		//	ワイプ
		///////////////////////////////////////////////////
		while(true){
			if(wipe.mode == 0)
				break;
			if(wipe.mode == 1){
				//即時にワイプの終了
				canvasFore.drawBitmap(imageBack, 0, 0, null);
				invalidate();
				wipe.mode = 0;
				break;
			}
			if(wipe.mode == 2){
				//ディゾルブ
				if(wipe.time == 0)
					wipe.time = WipePtrnFadeTime;
				// With the default 800 ms, countmax is 8 and alpha is 255 - counter*31, giving
				// 255, 224, down to 38 over counters 0 to 7; at 8 the overlay is hidden. The
				// overlay holds the old screen captured in setWipe2, so the old image fades out
				// over the new one copied to the front at counter 0.
				int countmax = (int) (wipe.time / WipeDelay);
				if(wipe.counter < countmax){
					if(wipe.counter == 0){
						canvasFore.drawBitmap(imageBack, 0, 0, null);
						invalidate();
					}
					int alpha = 255-(wipe.counter * (255/countmax));
					wipeView.setAlpha(alpha);
					wipeView.invalidate();
				}else{
					wipeView.setVisibility(View.INVISIBLE);
					wipe.mode = 0;
				}
				break;
			}
			// Modes 3 and 4 fade the message window in or out over WipeFadeCountMax (8) steps,
			// with alpha (counter+1)*31 rising to 248 or falling to 7; mode 4 then hides the
			// window.
			if(wipe.mode == 3){
				if (wipe.counter < WipeFadeCountMax) {
					avg.tMessage.meswin.setAlpha((wipe.counter+1)*(255/WipeFadeCountMax));
					break;
				}
				wipe.mode = 0;
				break;
			}
			if(wipe.mode == 4){
				if (wipe.counter < WipeFadeCountMax) {
					avg.tMessage.meswin.setAlpha(255-(wipe.counter+1)*(255/WipeFadeCountMax));
					break;
				}
				avg.tMessage.meswin.setVisible(false);
				wipe.mode = 0;
				break;
			}
			// Each step copies one row from every 16-row band of the back buffer; mode 5 moves
			// down through the band and mode 6 moves up, and both end after 16 steps.
			if((wipe.mode == 5) || (wipe.mode == 6)){
				//縦ブラインド
				if (wipe.counter < WipeVBlindPitch) {
					int len = (wipe.mode == 5) ? wipe.counter : (WipeVBlindPitch-wipe.counter-1);
					for (int i = 0; i < tss.canvasHeight; i = i + WipeVBlindPitch) {
						Rect rect = new Rect(0, i + len, tss.canvasWidth, i + len + 1);
						canvasFore.drawBitmap(imageBack, rect, rect, null);
					}
					invalidate();
					break;
				}
				wipe.mode = 0;
				break;
			}
			// Same as the vertical blind, using one-pixel columns in 16-column bands.
			if((wipe.mode == 7) || (wipe.mode == 8)){
				//横ブラインド
				if (wipe.counter < WipeHBlindPitch) {
					int len = (wipe.mode == 7) ? wipe.counter : (WipeHBlindPitch-wipe.counter-1);
					for (int i = 0; i < tss.canvasWidth; i = i + WipeHBlindPitch) {
						Rect rect = new Rect(i + len, 0, i + len + 1, tss.canvasHeight);
						canvasFore.drawBitmap(imageBack, rect, rect, null);
					}
					invalidate();
					break;
				}
				wipe.mode = 0;
				break;
			}
			// One 8-row strip per step, from the top for mode 9 and from the bottom for mode 10;
			// 480 rows take 60 steps.
			if((wipe.mode == 9) || (wipe.mode == 10)){
				//縦ワイプ
				if (wipe.counter < WipeTBCountMax) {
					int len = (wipe.mode == 9) ? wipe.counter : (WipeTBCountMax-wipe.counter-1);
					Rect rect = new Rect(0, len * WipeTBPitch, tss.canvasWidth, len * WipeTBPitch + WipeTBPitch);
					canvasFore.drawBitmap(imageBack, rect, rect, null);
					invalidate();
					break;
				}
				wipe.mode = 0;
				break;
			}
			// Column version: mode 11 starts at the left and mode 12 at the right.
			if((wipe.mode == 11) || (wipe.mode == 12)){
				//横ワイプ
				if (wipe.counter < WipeLRCountMax) {
					int len = (wipe.mode == 11) ? wipe.counter : (WipeLRCountMax-wipe.counter-1);
					Rect rect = new Rect(len * WipeLRPitch, 0, len * WipeLRPitch + WipeLRPitch, tss.canvasHeight);
					canvasFore.drawBitmap(imageBack, rect, rect, null);
					invalidate();
					break;
				}
				wipe.mode = 0;
				break;
			}
			// Two strips per step. Mode 13 starts at both edges and closes toward the middle; mode
			// 14 starts at the middle and opens outward. With a limit of 30, mode 14 copies strips
			// 29 and 30 at counter 0 and strips 0 and 59 at counter 29.
			if((wipe.mode == 13) || (wipe.mode == 14)){
				//ホリ（横）
				if (wipe.counter < WipeHinoutCountMax) {
					int len1;
					int len2;
					if(wipe.mode == 13){
						len1 = wipe.counter;
						len2 = 2*WipeHinoutCountMax - 1 - wipe.counter;
					}else{
						len1 = WipeHinoutCountMax - 1 - wipe.counter;
						len2 = WipeHinoutCountMax + wipe.counter;
					}
					Rect rect1 = new Rect(0, len1 * WipeHinoutPitch, tss.canvasWidth, len1 * WipeHinoutPitch + WipeHinoutPitch);
					canvasFore.drawBitmap(imageBack, rect1, rect1, null);
					Rect rect2 = new Rect(0, len2 * WipeHinoutPitch, tss.canvasWidth, len2 * WipeHinoutPitch + WipeHinoutPitch);
					canvasFore.drawBitmap(imageBack, rect2, rect2, null);
					invalidate();
					break;
				}
				wipe.mode = 0;
				break;
			}
			// Column version of modes 13 and 14, using WipeVinoutCountMax.
			if((wipe.mode == 15) || (wipe.mode == 16)){
				//ホリ（縦）
				if (wipe.counter < WipeVinoutCountMax) {
					int len1;
					int len2;
					if(wipe.mode == 15){
						len1 = wipe.counter;
						len2 = 2*WipeVinoutCountMax - 1 - wipe.counter;
					}else{
						len1 = WipeVinoutCountMax - 1 - wipe.counter;
						len2 = WipeVinoutCountMax + wipe.counter;
					}
					Rect rect1 = new Rect(len1 * WipeVinoutPitch, 0, len1 * WipeVinoutPitch + WipeVinoutPitch, tss.canvasHeight);
					canvasFore.drawBitmap(imageBack, rect1, rect1, null);
					Rect rect2 = new Rect(len2 * WipeVinoutPitch, 0, len2 * WipeVinoutPitch + WipeVinoutPitch, tss.canvasHeight);
					canvasFore.drawBitmap(imageBack, rect2, rect2, null);
					invalidate();
					break;
				}
				wipe.mode = 0;
				break;
			}
			// Two phases with 32-row strips. With 15 strips, counters 0 to 7 blacken strips from
			// both edges inward (0 and 14, then 1 and 13, up to 7 and 7). Counter 8 draws nothing.
			// Counters 9 to 16 copy new strips from the middle outward (7 and 7, then 6 and 8, up
			// to 0 and 14), and counter 17 ends the mode.
			if(wipe.mode == 17){
				//水平ブラインド開く
				if (wipe.counter <= (WipeHShutterCountMax / 2)){
					int len1 = wipe.counter;
					int len2 = (WipeHShutterCountMax - wipe.counter) -1;
					paint = new Paint();
					paint.setColor(Color.BLACK);
					canvasFore.drawRect(0, WipeHShutterPitch * len1, tss.canvasWidth, WipeHShutterPitch * len1 + WipeHShutterPitch, paint);
					canvasFore.drawRect(0, WipeHShutterPitch * len2, tss.canvasWidth, WipeHShutterPitch * len2 + WipeHShutterPitch, paint);
					invalidate();
				} else if (wipe.counter <= (WipeHShutterCountMax + 1)){
					if (wipe.counter > WipeHShutterCountMax/2 + 1) {
						int len1 = (WipeHShutterCountMax - wipe.counter) + 1;
						int len2 = wipe.counter - 2;
						Rect r;
						r = new Rect(0, WipeHShutterPitch * len1, tss.canvasWidth, WipeHShutterPitch * len1 + WipeHShutterPitch);
						canvasFore.drawBitmap(imageBack, r, r, null);
						r = new Rect(0, WipeHShutterPitch * len2, tss.canvasWidth, WipeHShutterPitch * len2 + WipeHShutterPitch);
						canvasFore.drawBitmap(imageBack, r, r, null);
						invalidate();
					}
				} else {
					wipe.mode = 0;
				}
				break;
			}
			// Same two-phase pattern, using 32-column strips across the width.
			if(wipe.mode == 18){
				//垂直ブラインド開く
				if (wipe.counter <= (WipeVShutterCountMax / 2)) {
					int len1 = wipe.counter;
					int len2 = (WipeVShutterCountMax - len1) - 1;
					paint = new Paint();
					paint.setColor(Color.BLACK);
					canvasFore.drawRect(WipeVShutterPitch * len1, 0, WipeVShutterPitch * len1 + WipeVShutterPitch, tss.canvasHeight, paint);
					canvasFore.drawRect(WipeVShutterPitch * len2, 0, WipeVShutterPitch * len2 + WipeVShutterPitch, tss.canvasHeight, paint);
					invalidate();
				} else if (wipe.counter <= (WipeVShutterCountMax + 1)) {
					if (wipe.counter > WipeVShutterCountMax/2 + 1) {
						int len1 = (WipeVShutterCountMax - wipe.counter) + 1;
						int len2 = wipe.counter - 2;
						Rect r;
						r = new Rect(WipeVShutterPitch * len1, 0, WipeVShutterPitch * len1 + WipeVShutterPitch, tss.canvasHeight);
						canvasFore.drawBitmap(imageBack, r, r, null);
						r = new Rect(WipeVShutterPitch * len2, 0, WipeVShutterPitch * len2 + WipeVShutterPitch, tss.canvasHeight);
						canvasFore.drawBitmap(imageBack, r, r, null);
						invalidate();
					}
				}else{
					wipe.mode = 0;
				}
				break;
			}
			// Mask wipe paced by steps: pos rises by 8 per step, from 8 to 160 over 20 steps. At
			// counter 0 the new scene goes to the front, and renderMask then clears the old-image
			// overlay where the mask has been passed. Mask values are at most 127 and turn fully
			// clear 16 units after pos passes them, so by 160 every pixel is gone.
			if(wipe.mode == 27){
				//メソッド
				if (wipe.counter == 0) {
					canvasFore.drawBitmap(imageBack, 0, 0, null);
					invalidate();
				}
				int pos = 8 * (wipe.counter + 1);
				wipeView.renderMask(pos);
				wipeView.invalidate();
				if (pos >= 20 * 8) {
					wipe.mode = 0;
					wipeView.setVisibility(View.INVISIBLE);
					wipeView.clearPixels();
					wipeView.clearMask();
				}
				break;
			}
			// Timed mask wipe: progress is elapsed uptime divided by wipe.time, capped at 1 and
			// scaled to 0..160. Example: with a time of 1000 and 250 ms elapsed, the value is 40.
			// The start time is recorded only on the first step.
			if(wipe.mode == 28){
				//メソッド指定
				if (wipe.counter == 0) {
					wipe.timerStart = SystemClock.uptimeMillis();
					canvasFore.drawBitmap(imageBack, 0, 0, null);
					invalidate();
					wipe.counter = 1;
				}
				long now = SystemClock.uptimeMillis();
				long diff = now - wipe.timerStart;
				if (diff > wipe.time) {
					diff = wipe.time;
				}
				int diff_now = (int) ((float) diff / wipe.time * (20 * 8));
				wipeView.renderMask(diff_now);
				wipeView.invalidate();
				if (diff >= wipe.time) {
					wipe.mode = 0;
					wipeView.setVisibility(View.INVISIBLE);
					wipeView.clearPixels();
					wipeView.clearMask();
				}
				break;
			}
			// Shake: mode 29 moves both axes, 30 only y and 31 only x, cycling four offsets of
			// plus or minus sh chosen by counter & 3. The front is cleared to black so exposed
			// edges show black. At WipeShakeCountMax - 1 the offsets stay 0 and the image is
			// redrawn in place. shakeMode 0 or 1 moves the image, and shakeMode 0 or 2 moves the
			// message window below.
			if((wipe.mode == 29) ||(wipe.mode == 30) || (wipe.mode == 31)){
				//画面振動、戦闘（新）
				int ox=0,oy=0;
				if(wipe.counter < (WipeShakeCountMax-1)){
					int shakeX[][] = {{-sh,sh,sh,-sh},{0,0,0,0},{-sh,sh,-sh,sh}};
					int shakeY[][] = {{-sh,sh,-sh,sh},{-sh,sh,-sh,sh},{0,0,0,0}};
					ox = shakeX[(wipe.mode-29)%3][(wipe.mode>31)?(wipe.counter>>1)&3:wipe.counter&3];
					oy = shakeY[(wipe.mode-29)%3][(wipe.mode>31)?(wipe.counter>>1)&3:wipe.counter&3];
					imageFore.eraseColor(Color.BLACK);
				}else{
					wipe.mode = 0;
				}
				sx = ox;
				sy = oy;
				if ((shakeMode == 0) || (shakeMode == 1)) {
					canvasFore.drawBitmap(imageBack, ox, oy, null);
				} else {
					canvasFore.drawBitmap(imageBack, 0, 0, null);
				}
				invalidate();
				break;
			}
			break;
		}
		///////////////////////////////////////////////////
		//	  メッセージ窓
		///////////////////////////////////////////////////
		if(!avg.isMesOffFlag()){
			// Unless messages are off, the message window is rendered on every tick, offset by the
			// shake when shakeMode is 0 or 2, and the selection view is redrawn while it is
			// visible.
			int ox=0,oy=0;
			if((shakeMode == 0) || (shakeMode == 2)){
				ox = sx;
				oy = sy;
			}
			avg.tMessage.meswin.render(ox, oy);
			if (avg.tSelect.getVisible()){
				avg.tSelect.invalidate();
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	//	 裏バッファの描画
	///////////////////////////////////////////////////////////////////////////
	public void drawBackBuffer(){
		// Recomposes the scene in this order: black fill, background layer, free text, message
		// lines, then the other layers. Indices are sorted ascending by priority and rendered from
		// the highest value down, so a smaller priority ends up on top; with priorities 1 and 4,
		// the layer with 4 is drawn first.
		imageBack.eraseColor(Color.BLACK);

		int[] layerNo = new int[7];
		for(int i = 0;i<7;i++){
			layerNo[i] = i;
		}

		for(int i = 0;i<6;i++)
			for(int j = i+1;j<7;j++)
				if(layer[layerNo[i]].getPriority() > layer[layerNo[j]].getPriority())
				{
					int c = layerNo[i];
					layerNo[i] = layerNo[j];
					layerNo[j] = c;
				}

		// All layers render with one timestamp, so time-based motion stays in step within a frame.
		long now = SystemClock.uptimeMillis();
		layer[TImage.BGIndex].render(canvasBack,now);
		if(stringarray.size()>0){
			for(int i=0;i<stringarray.size();i++){
				StringArray stra = stringarray.get(i);
				if(stra!=null){
					Paint pa = new Paint(Paint.ANTI_ALIAS_FLAG);
					pa.setTextSize(stra.size);
					pa.setColor(stra.c);
					pa.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
					canvasBack.drawText(stra.string, stra.x, stra.y, pa);
				}
			}
		}
		if(stringarraymes.size()>0){
			// Lines start at y 349 and step down 20 pixels each; a null entry leaves its slot
			// blank but still advances y.
			int y = 349;
			for(int i=0;i<stringarraymes.size();i++){
				String stra = stringarraymes.get(i);
				if(stra!=null){
					Paint pa = new Paint(Paint.ANTI_ALIAS_FLAG);
					pa.setTextSize(16);
					pa.setColor(Color.WHITE);
					pa.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
					canvasBack.drawText(stra, 410, y, pa);
				}
				y+=20;
			}
		}
		for(int i = 6;i>=0;i--){
			if(layerNo[i] != TImage.BGIndex) {
				layer[layerNo[i]].render(canvasBack,now);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//	 画面の再描画
	///////////////////////////////////////////////////////////////////////////
	public void setRenewFlag(){
		this.renewFlag = true;
	}

	public void resetRenewFlag(){
		this.renewFlag = false;
	}

	///////////////////////////////////////////////////////////////////////////
	//	 背景画像の操作
	///////////////////////////////////////////////////////////////////////////
	public boolean loadBGImage(String name){
		// Background operations forward to the layer at TImage.BGIndex; none of them calls
		// setRenewFlag itself.
		return(layer[TImage.BGIndex].loadImage(name));
	}
	public boolean loadBGImageEx(String name,int x,int y,int zoom,int alpha){
		return(layer[TImage.BGIndex].loadImageEx(name,x,y,zoom,alpha));
	}
	public boolean loadBGColor(int color) {
		return(layer[TImage.BGIndex].loadImageColor(color));
	}
	public void reloadBGImage(){
		layer[TImage.BGIndex].reloadImage();
	}
	public void destroyBGImage(){
		layer[TImage.BGIndex].stopMove();
		layer[TImage.BGIndex].destroyImage();
	}
	public void setBGPos(int x, int y){
		layer[TImage.BGIndex].setXY(x,y);
	}
	public void addBGPos(int x, int y){
		layer[TImage.BGIndex].addXY(x,y);
	}
	public void setScrollPitch(int x){
		scrollPitch = x;
	}
	/**
	 * Negative when the background is larger than the canvas; scroll modes 23 and 25 stop at these
	 * values.
	 */
	public int getBGScrollWidth() {
		return (tss.canvasWidth - layer[TImage.BGIndex].getWidth());
	}
	public int getBGScrollHeight() {
		return (tss.canvasHeight - layer[TImage.BGIndex].getHeight());
	}
	public void setBGScale(int percent){
		layer[TImage.BGIndex].setScale(percent);
	}
	public void setBGOpacity(int opacity) {
		layer[TImage.BGIndex].setAlpha(opacity);
	}
	public void setBGCenter(int x, int y){
		layer[TImage.BGIndex].setXcenter(x);
		layer[TImage.BGIndex].setYcenter(y);
	}
	public void setBGMove(int x, int y, int msec, boolean halt){
		layer[TImage.BGIndex].setMove(x,y,msec,halt);
	}
	public void setBGMove(int x, int y, int msec, int alpha, boolean halt){
		layer[TImage.BGIndex].setMove(x, y, msec, alpha, halt);
	}
	public void setBGMoveEx(int sx, int sy, int tx, int ty, int msec, boolean halt) {
		layer[TImage.BGIndex].setMoveEx(sx,sy,tx,ty, msec, halt);
	}
	public boolean isBGMove() {
		return layer[TImage.BGIndex].isMove();
	}
	/**
	 * isMove, isZoom and isAlpha index the layer array directly, while isMoveStop, isZoomStop and
	 * isAlphaStop add TImage.CGIndex to their argument.
	 */
	public boolean isMove(int lay) {
		return layer[lay].isMove();
	}
	public void isBGMoveStop(){
		layer[TImage.BGIndex].isMoveStop();
	}
	public void isMoveStop(int lay){
		layer[lay + TImage.CGIndex].isMoveStop();
	}
	public void setBGZoom(float scale, int msec, boolean halt){
		layer[TImage.BGIndex].setZoom(scale,msec,halt);
	}
	public void setBGZoom(float scale, int msec, int xcenter, int ycenter, boolean halt){
		layer[TImage.BGIndex].setZoom(scale,msec,xcenter,ycenter,halt);
	}
	public void setBGZoomEx(float szoom, float tzoom,int msec, boolean halt){
		layer[TImage.BGIndex].setZoomEx(szoom,tzoom,msec,halt);
	}
	public boolean isBGZoom(){
		return layer[TImage.BGIndex].isZoom();
	}
	public boolean isZoom(int lay){
		return layer[lay].isZoom();
	}
	public void isBGZoomStop(){
		layer[TImage.BGIndex].isZoomStop();
	}
	public void isZoomStop(int lay){
		layer[lay + TImage.CGIndex].isZoomStop();
	}
	public void setBGAlpha(int alpha,int msec,boolean halt){
		layer[TImage.BGIndex].setAlpha(alpha,msec,halt);
	}
	public void setBGAlphaEx(int salpha,int talpha,int msec,boolean halt){
		layer[TImage.BGIndex].setAlphaEx(salpha,talpha,msec,halt);
	}
	public boolean isBGAlpha(){
		return layer[TImage.BGIndex].isAlpha();
	}
	public boolean isAlpha(int lay){
		return layer[lay].isAlpha();
	}
	public void isBGAlphaStop(){
		layer[TImage.BGIndex].isAlphaStop();
	}
	public void isAlphaStop(int lay){
		layer[lay + TImage.CGIndex].isAlphaStop();
	}

	///////////////////////////////////////////////////////////////////////////
	//	 CG画像の操作
	///////////////////////////////////////////////////////////////////////////
	public boolean loadCGImage(int lay, String name){
		// CG methods take a layer number that is offset by TImage.CGIndex; the versions without an
		// argument loop over lay 0 to 5.
		return(layer[lay + TImage.CGIndex].loadImage(name));
	}
	public boolean loadCGImageEx(int lay, String name,int x,int y,int zoom,int alpha){
		return(layer[lay + TImage.CGIndex].loadImageEx(name,x,y,zoom,alpha));
	}
	public void reloadCGImage(){
		for(int i=0;i<6;i++)reloadCGImage(i);
	}
	public void reloadCGImage(int lay){
		layer[lay + TImage.CGIndex].reloadImage();
	}
	public void clearCGImage(){
		for(int i=0;i<6;i++)clearCGImage(i);
	}
	public void clearCGImage(int lay){
		layer[lay + TImage.CGIndex].clearImage();
	}
	public void destroyCGImage(){
		for(int i=0;i<6;i++)destroyCGImage(i);
	}
	public void destroyCGImage(int lay){
		layer[lay + TImage.CGIndex].stopMove();
		layer[lay + TImage.CGIndex].destroyImage();
	}
	public void setCGPos(int lay,int x, int y){
		layer[lay + TImage.CGIndex].setXY(x,y);
		layer[lay + TImage.CGIndex].setCenter(true);
	}
	public void addCGPos(int lay,int x, int y){
		layer[lay + TImage.CGIndex].addXY(x,y);
		layer[lay + TImage.CGIndex].setCenter(true);
	}
	public void setCGPriority(int lay,int pr){
		layer[lay + TImage.CGIndex].setPriority(pr);
	}
	public void setCGScale(int lay,int percent){
		layer[lay + TImage.CGIndex].setScale(percent);
	}
	public void setCGOpacity(int lay,int opacity){
		layer[lay + TImage.CGIndex].setAlpha(opacity);
	}
	public void setCGCenter(int lay,int x, int y){
		layer[lay + TImage.CGIndex].setXcenter(x);
		layer[lay + TImage.CGIndex].setYcenter(y);
	}
	public void setCGMove(int lay,int x, int y, int msec, boolean halt){
		layer[lay + TImage.CGIndex].setMove(x,y,msec,halt);
	}
	public void setCGMove(int lay,int x, int y, int msec, int alpha, boolean halt){
		layer[lay + TImage.CGIndex].setMove(x, y, msec, alpha, halt);
	}
	public void setCGMoveEx(int lay,int sx, int sy, int tx, int ty, int msec, boolean halt) {
		layer[lay + TImage.CGIndex].setMoveEx(sx,sy,tx,ty, msec, halt);
	}
	public boolean isCGMove(int lay){
		return layer[lay + TImage.CGIndex].isMove();
	}
	public void setCGZoom(int lay,float scale, int msec, boolean halt){
		layer[lay + TImage.CGIndex].setZoom(scale,msec,halt);
	}
	public void setCGZoom(int lay,float scale, int msec, int xcenter, int ycenter, boolean halt){
		layer[lay + TImage.CGIndex].setZoom(scale,msec,xcenter,ycenter,halt);
	}
	public void setCGZoomEx(int lay,float szoom, float tzoom,int msec, boolean halt){
		layer[lay + TImage.CGIndex].setZoomEx(szoom,tzoom,msec,halt);
	}
	public boolean isCGZoom(int lay){
		return layer[lay + TImage.CGIndex].isZoom();
	}
	
	public void setCGAlpha(int lay,int alpha,int msec,boolean halt){
		layer[lay + TImage.CGIndex].setAlpha(alpha,msec,halt);
	}
	public void setCGAlphaEx(int lay,int salpha,int talpha,int msec,boolean halt){
		layer[lay + TImage.CGIndex].setAlphaEx(salpha,talpha,msec,halt);
	}
	public boolean isCGAlpha(int lay){
		return layer[lay + TImage.CGIndex].isAlpha();
	}

	///////////////////////////////////////////////////////////////////////////
	//	 エフェクト
	///////////////////////////////////////////////////////////////////////////
	private static int shakeMode;
	/**
	 * shakeMode, sh and WipeShakeCountMax are static, so a value set through any instance applies
	 * to all of them and stays until setWipeShake is called again.
	 */
	private static int sh;
	private static int WipeShakeCountMax = 17;
	public void setWipeShake(int mode,int shake,int count){
		shakeMode = mode;
		sh = shake;
		WipeShakeCountMax = count;
	}
	/**
	 * Falls back to mode 1, an immediate full copy, when effects are off in the environment
	 * settings or skip is active.
	 */
	public void setWipe(int mode, String image, long time){
		if(avg.globaldata.environment.getEffectMode() && !avg.getSkipFlag()){
			setWipe2(mode,image,time);
		}else{
			setWipe2(1,image,time);
		}
	}
	/**
	 * Arms a transition that later ticks run. Modes below 29 set renewFlag so the new scene is
	 * composed on the next tick; shake modes keep the current back buffer.
	 */
	public void setWipe2(int mode, String image, long time){
		for(int i = 0;i<7;i++)
			layer[i].setImageData();

		animationstop();

		wipe.mode = mode;
		wipe.counter = -1;
		wipe.time = time;
		wipeView.setVisibility(View.INVISIBLE);
		if (wipe.mode < 29) {
			setRenewFlag();
		}

		// Mode 1 needs no overlay; the next tick copies the back buffer to the front and ends.
		if (wipe.mode == 1) {
			return;
		}
		// Modes 19 to 22 are shorthand for the step-paced mask wipe (27) with a built-in mask
		// name.
		if (wipe.mode == 19) {
			wipe.mode = 27;
			image = "maskcirclein";
		} else if (wipe.mode == 20) {
			wipe.mode = 27;
			image = "maskcircleout";
		} else if (wipe.mode == 21) {
			wipe.mode = 27;
			image = "maskrrotate";
		} else if (wipe.mode == 22) {
			wipe.mode = 27;
			image = "masklrotate";
		}

		// Captures the current front, still showing the old screen, into the overlay before the
		// next tick composes the new scene; mask wipes also copy it into a pixel array and load
		// the mask.
		if ((wipe.mode == 2) || (image != null)) {
			wipeView.setImage(imageFore);
			wipeView.setVisibility(View.VISIBLE);
			wipeView.setAlpha(255);
			if (image != null) {
				wipeView.makePixels();
				wipeView.setMask(image);
				wipe.time = time;
				// A zero time becomes 1 ms, so mode 28's elapsed/time ratio never divides by zero
				// and the wipe finishes on its first measurable step.
				if (time == 0) {
					wipe.time = 1;
				}
			}
		}
	}

	public boolean isWipe() {
		if (wipe.mode == 0) {
			return false;
		} else {
			return true;
		}
	}
	private static final int ThumbnailHeight = 72;
	private static final int BGPriority = Integer.MAX_VALUE;
	private static final int WipeDelay = 100;
	private static final int WipePtrnFadeTime = 800;
	/**
	 * 8 steps with the values shown.
	 */
	private static final int WipeFadeCountMax = WipePtrnFadeTime / WipeDelay;
	private static final int WipeVBlindPitch = 16;
	private static final int WipeHBlindPitch = 16;
	private static final int WipeFlashCountMax = 1;
	private static final int WipeTBPitch = 8;
	/**
	 * These limits are set in initialize from the canvas size divided by the pitch, halved for the
	 * in/out wipes.
	 */
	private int WipeTBCountMax;
	private static final int WipeLRPitch = 8;
	private int WipeLRCountMax;
	private static final int WipeHinoutPitch = 8;
	private int WipeHinoutCountMax;
	private static final int WipeVinoutPitch = 8;
	private int WipeVinoutCountMax;
	private static final int WipeHShutterPitch = 32;
	private int WipeHShutterCountMax;
	private static final int WipeVShutterPitch = 32;
	private int WipeVShutterCountMax;

	///////////////////////////////////////////////////////////////////////////
	//	ワイプ画像
	///////////////////////////////////////////////////////////////////////////
	private class WipeView extends View {
		/**
		 * Overlay above the main view holding a canvas-sized copy of the old screen; the dissolve
		 * changes its overall alpha, and mask wipes change the alpha of each pixel.
		 */
		private Avg avg;
		private Paint paint;
		private Bitmap image;
		private Canvas canvas;
		private int[] pixelsImage;
		private byte[] pixelsMask = null;
		private int alpha;

		public WipeView(Context context) {
			super(context);
			avg = (Avg)context;
			avg.addContentView(this, new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			paint = new Paint();

			// Fully transparent paint, used by renderMask's drawPoint.
			paint.setColor(0x00000000);
			image = Bitmap.createBitmap(tss.canvasWidth,tss.canvasHeight,Bitmap.Config.ARGB_8888);
			canvas = new Canvas(image);
			setVisibility(View.INVISIBLE);
		}

		private void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		private void setImage(Bitmap image) {
			canvas.drawBitmap(image, 0, 0, null);
		}

		/**
		 * Copies the overlay into pixelsImage as row-major ARGB ints with stride canvasWidth, for
		 * renderMask to edit in place.
		 */
		private void makePixels() {
			pixelsImage = new int[tss.canvasWidth*tss.canvasHeight];
			image.getPixels(pixelsImage, 0, tss.canvasWidth, 0, 0, tss.canvasWidth, tss.canvasHeight);
		}

		private void clearPixels(){
			pixelsImage = null;
		}
		
		/**
		 * Samples the mask at half the canvas size and keeps its low (blue) byte halved, giving
		 * 0..127 so it fits a signed byte as a non-negative threshold; for example 0xFF becomes
		 * 127. The byte array is reused if it was not cleared.
		 */
		private void setMask(String name) {
			Bitmap mask = avg.tstorage.loadImage(name);
			int x = tss.canvasWidth / 2;
			int y = tss.canvasHeight / 2;
			int[] pixels = new int[x * y];
			mask.getPixels(pixels, 0, x, 0, 0, mask.getWidth(), mask.getHeight());
			if (pixelsMask == null) pixelsMask = new byte[x * y];
			for (int iy = 0; iy < y; iy ++) {
				int pos = iy * x;
				for (int ix = 0; ix < x; ix ++) {
					pixelsMask[pos + ix] = (byte)((pixels[pos + ix] & 0x000000ff) >> 1);
				}
			}
		}
		private void clearMask() {
			pixelsMask = null;
		}

		// The mask is half resolution; each mask entry covers a 2x2 block of image pixels.
		private void renderMask(int pos) {
			// j1 walks the top row of each 2x2 block and j2 the row below it; after each mask row,
			// both skip one full image row.
			int i = 0;
			int j1 = 0;
			int j2 = tss.canvasWidth;
			int x = tss.canvasWidth / 2;
			int y = tss.canvasHeight / 2;
			for (int iy = 0; iy < y; iy++) {
				for (int ix = 0; ix < x; ix++) {
					// Entries not yet reached, and those already cleared (stored as (byte)255,
					// which is -1), are skipped. Example: mask 40 at pos 48 gives alpha 255 - 128
					// = 127; at pos 56 alpha is -1, so the block is zeroed and the entry marked
					// done.
					if (pixelsMask[i] >= 0 && pixelsMask[i] <= pos) {
						int alpha = 255 - ((pos-pixelsMask[i]) * 16);
						if (alpha <= 0) {
							pixelsMask[i] = (byte) 255;
							pixelsImage[j1] = 0;
							pixelsImage[j1 + 1] = 0;
							pixelsImage[j2] = 0;
							pixelsImage[j2 + 1] = 0;
						} else {
							pixelsImage[j1] = (pixelsImage[j1] & 0x00ffffff) | (alpha <<24);
							pixelsImage[j1 + 1] = (pixelsImage[j1 + 1] & 0x00ffffff) | (alpha <<24);
							pixelsImage[j2] = (pixelsImage[j2] & 0x00ffffff) | (alpha <<24);
							pixelsImage[j2 + 1] = (pixelsImage[j2 + 1] & 0x00ffffff) | (alpha <<24);
						}
					}
					i ++;
					j1 += 2; j2 += 2;
				}
				j1 += tss.canvasWidth; j2 += tss.canvasWidth;
			}

			// Writes the edited pixels back; the wipeView.invalidate call in tick then redraws the
			// overlay.
			image.setPixels(pixelsImage, 0, tss.canvasWidth, 0, 0, tss.canvasWidth, tss.canvasHeight);
			canvas.drawPoint(0,0,paint);
		}

		/**
		 * Scales into the same surface rectangle as the main view so the overlay lines up,
		 * applying the dissolve alpha.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
			bitmapDrawable.setAntiAlias(true);
			bitmapDrawable.setAlpha(alpha);
			bitmapDrawable.setBounds(tss.left, tss.top, tss.left + tss.surfaceWidth, tss.top + tss.surfaceHeight);
			bitmapDrawable.draw(canvas);
		}
	}

	/**
	 * Requires initializeIconView to have run; mode 0 hides the icon, 1 shows skip and 2 shows
	 * auto.
	 */
	public void setIconMode(int mode) {
		iconView.setMode(mode);
	}

	private class IconView extends View {
		/**
		 * Overlay that draws a skip or auto icon in the bottom-right corner of the surface; any
		 * other non-zero mode leaves it visible but empty.
		 */
		private Avg avg;
		private Bitmap imageAuto;
		private Bitmap imageSkip;
		private int mode;

		public IconView(Context context) {
			super(context);
			avg = (Avg)context;
			avg.addContentView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageAuto = avg.tstorage.loadImage("icon_auto");
			imageSkip = avg.tstorage.loadImage("icon_skip");
			mode = 0;
			setVisibility(View.INVISIBLE);
		}

		private void setMode(int mode) {
			this.mode = mode;
			if (mode == 0) {
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Bitmap icon = null;
			BitmapDrawable bitmapDrawable = null;
			if (mode == 1) {
				icon = imageSkip;
				bitmapDrawable = new BitmapDrawable(imageSkip);
			} else if (mode == 2) {
				icon = imageAuto;
				bitmapDrawable = new BitmapDrawable(imageAuto);
			}
			if (bitmapDrawable != null) {
				TScreenStatus tss = avg.tScreenStatus;
				bitmapDrawable.setAntiAlias(true);
				// The icon, scaled by magnification, sits in the bottom-right corner of the surface.
				int r = tss.left + tss.surfaceWidth;
				int b = tss.top + tss.surfaceHeight;
				// Example: a 64x32 icon at magnification 1.5 covers 96x48, ending at the surface
				// corner.
				bitmapDrawable.setBounds(r - (int) (icon.getWidth() * tss.magnification), b - (int) (icon.getHeight() * tss.magnification), r, b);
				bitmapDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Composes the front bitmap, the message view and the selection view's cached bitmap at canvas
	 * size, then stores a JPEG through tstorage. Turning the drawing cache off and on again
	 * discards the old cache so getDrawingCache rebuilds it. The selection bitmap is cropped to
	 * the surface rectangle and scaled to the canvas.
	 */
	public void makeScreenShot(String fileName){
		int canvasW = tss.canvasWidth;
		int canvasH = tss.canvasHeight;

		Bitmap im = Bitmap.createBitmap(canvasW,canvasH,Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(im);

		cv.drawBitmap(imageFore, null, new Rect(0,0,canvasW,canvasH), null);
		avg.tMessage.renderMessageView(cv);
		avg.tSelect.setDrawingCacheEnabled(false);
	    avg.tSelect.setDrawingCacheEnabled(true);

	    Bitmap b = avg.tSelect.getDrawingCache();
	    cv.drawBitmap(b,
	    		new Rect(
	    				avg.tScreenStatus.left,
	    				avg.tScreenStatus.top,
	    				avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth,
	    				avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight
	    				),
	    		new Rect(
	    				0,
	    				0,
	    				canvasW,
	    				canvasH
	    				),
	    		null
	    		);
	    avg.tstorage.putStorageJpeg(fileName,im);
	}
	/**
	 * Same composition, written under screenshots in the app cache directory with a timestamped
	 * name at JPEG quality 86. An IOException is only logged, the bitmap is recycled, and the File
	 * is returned either way.
	 */
	public File makeScreenShot2(){
		int canvasW = avg.tScreenStatus.canvasWidth;
		int canvasH = avg.tScreenStatus.canvasHeight;

		Bitmap im = Bitmap.createBitmap(canvasW,canvasH,Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(im);
		cv.drawBitmap(imageFore, null, new Rect(0,0,canvasW,canvasH), null);
		avg.tMessage.renderMessageView(cv);
		avg.tSelect.setDrawingCacheEnabled(false);
	    avg.tSelect.setDrawingCacheEnabled(true);

	    Bitmap b = avg.tSelect.getDrawingCache();
	    cv.drawBitmap(b,
	    		new Rect(
	    				avg.tScreenStatus.left,
	    				avg.tScreenStatus.top,
	    				avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth,
	    				avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight
	    				),
	    		new Rect(
	    				0,
	    				0,
	    				canvasW,
	    				canvasH
	    				),
	    		null
	    		);

	    File dir = new File(avg.getCacheDir(),"screenshots");
	    if(!dir.exists()){
	    	dir.mkdirs();
	    }
	    File file = new File(dir,"img"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))+".jpg");
	    FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			im.compress(Bitmap.CompressFormat.JPEG,86,out);
		    out.close();
		} catch (IOException e) {
			LogUtil.log("IOException:"+e);
		}
	    im.recycle();
	    return file;
	}
	/**
	 * The thumbnail is 72 times magnification high, and its width keeps the surface aspect; a
	 * 960x720 surface at magnification 1.0 gives 96x72. It is composed like makeScreenShot, scaled
	 * into this size.
	 */
	public void makeThumbnail(String fileName){
		int canvasW = (int)(tss.surfaceWidth*ThumbnailHeight/tss.surfaceHeight*tss.magnification);
		int canvasH = (int)(ThumbnailHeight*tss.magnification);

		Bitmap im = Bitmap.createBitmap(canvasW,canvasH,Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(im);

		cv.drawBitmap(imageFore, null, new Rect(0,0,canvasW,canvasH), null);
		avg.tMessage.renderMessageView(cv);
		avg.tSelect.setDrawingCacheEnabled(false);
	    avg.tSelect.setDrawingCacheEnabled(true);

	    Bitmap b = avg.tSelect.getDrawingCache();
	    cv.drawBitmap(b,
	    		new Rect(
	    				avg.tScreenStatus.left,
	    				avg.tScreenStatus.top,
	    				avg.tScreenStatus.left + avg.tScreenStatus.surfaceWidth,
	    				avg.tScreenStatus.top + avg.tScreenStatus.surfaceHeight
	    				),
	    		new Rect(
	    				0,
	    				0,
	    				canvasW,
	    				canvasH
	    				),
	    		null
	    		);
	    avg.tstorage.putStorageJpeg(fileName,im);
	}
	public void clearStringArray(){
		stringarray.clear();
	}
	public void addStringArray(String string,int size,int x,int y,int c){
		stringarray.add(new StringArray(string,size,x,y,c));
	}
	public void clearStringArrayMes(){
		stringarraymes.clear();
	}
	/**
	 * Keeps at most six lines by dropping the oldest.
	 */
	public void addStringArrayMes(String string){
		stringarraymes.add(string);
		if(stringarraymes.size()>6)stringarraymes.remove(0);
	}
	/**
	 * Starts every layer's animation with the same counter and lets animation trigger redraws in
	 * tick again.
	 */
	public void animationstart(long counter){
		for(int i = 0;i<7;i++){
			layer[i].animeStart(counter);
		}
		animeWaitFlag = false;
	}
	/**
	 * Called by setWipe2 before every transition.
	 */
	public void animationstop(){
		for(int i = 0;i<7;i++){
			layer[i].stopAnime();
		}
	}
	public void animationWait(){
		animeWaitFlag = true;
	}
}
