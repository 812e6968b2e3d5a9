/*
 * Runs the text-message window of a script-driven game: TMessage moves the activity between its
 * typing, key-wait and window-off phases, and the inner Message class owns the layout, the
 * off-screen bitmaps and the typing cursor. startMessage chooses between typing character by
 * character and showing the whole text at once. tickMessage is called each frame to put characters
 * at a pace set by the message speed. When the text runs out, tickMessageWait waits for the center
 * key, skip or the auto timer, then hands control back to the script tick. renderMessageView
 * copies the window's ImageView into the game canvas.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps the wait state between frames: messageWaitCounter counts the frames until the next
 * character, and autoTimer records when the key wait began.
 */
public class TMessage {
	private GlobalData globaldata;
	public Message meswin;
	private Avg activity;
	private TScreenStatus tScreenStatus;
	/**
	 * When false, tickMessageWait hands control back on its first tick without needing a key
	 * press.
	 */
	private boolean messageWait;
	private long autoTimer;
	private int messageWaitCounter;
	
	TMessage(Context context,TScreenStatus tScreenStatus){
		activity = (Avg)context;
		globaldata = activity.globaldata;
		
		this.tScreenStatus = tScreenStatus;
		meswin = new Message(context);
	}
	
	public void startMessage(boolean wait){
		messageWait = wait;
		// The counter is 2 minus the speed: speed 0 gives 2 frames, speed 1 gives 1, and speed 2
		// gives 0.
		messageWaitCounter = 2 - globaldata.environment.getMessageSpeed();
		
		// In skip mode or at speed 2 the whole text is drawn at once and the phase jumps straight
		// to key wait; autoTimer is set so that auto mode measures its delay from this moment.
		if( activity.isSkip() || globaldata.environment.getMessageSpeed() == 2 ){
			meswin.setVisible(true);
			meswin.flashChar();
			autoTimer = System.currentTimeMillis();
			activity.setPhase(Avg.PhaseMessageWait);
		} else {
			activity.setPhase(Avg.PhaseMessage);
		}
	}
	
	/**
	 * Resets only the pacing and the phase; the window, the string and the pen position are kept,
	 * so typing resumes where it stopped.
	 */
	public void restartMessage(){
		messageWaitCounter = 2 - globaldata.environment.getMessageSpeed();
		activity.setPhase(Avg.PhaseMessage);
	}
	
	/**
	 * Called once per frame in the typing phase. The center key or skip draws the rest of the text
	 * at once. Otherwise, each time the counter reaches zero one character is put, and the next
	 * delay scales with that character's wait: at speed 1 with wait 0 the delay is 1 frame; at
	 * speed 0 with wait 3 it is 2*4 = 8 frames.
	 */
	public void tickMessage(TKey key){
		if( key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || activity.isSkip() ){
			if( key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ){
				// The key is consumed here so that the same press does not also dismiss the key
				// wait on the next frame.
				key.clear();
				key.clearKeyCode();
			}
			messageWaitCounter = 0;
			meswin.flashChar();
			autoTimer = System.currentTimeMillis();
			activity.setPhase(Avg.PhaseMessageWait);
		} else {
			messageWaitCounter--;
			if( messageWaitCounter <= 0 ){
				int wait = meswin.tick();
				// -1 means nothing was left to draw; the counter then becomes 0 because wait + 1
				// is 0.
				if( wait == -1 ){
					autoTimer = System.currentTimeMillis();
					activity.setPhase(Avg.PhaseMessageWait);
				}
				messageWaitCounter = (2 - globaldata.environment.getMessageSpeed()) * (wait + 1);
			}
		}
	}
	
	/**
	 * Auto mode advances once (2 - autoSpeed) seconds have passed since autoTimer and no voice is
	 * playing: autoSpeed 0 waits 2000 ms, autoSpeed 2 waits 0 ms.
	 */
	public void tickMessageWait(TKey key){
		if( activity.isAuto() &&
				autoTimer + (2-globaldata.environment.getAutoSpeed())*1000 < System.currentTimeMillis() && 
				!activity.tmediaplayer.isPlayingVoice() ){
			activity.localdata.script.setVoice(null);
			activity.setInitScriptTick();
		}
		// Manual advance happens on the center key, in skip mode, or for a message started without
		// wait. It clears the voice and the key-wait icon flag before the script resumes.
		if( key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || activity.isSkip() || messageWait==false ){
			if( key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ){
				key.clear();
				key.clearKeyCode();
			}
			if( activity.tmediaplayer.isPlayingVoice() ){
				// ボイスカットの時だけStopする
				if(activity.globaldata.environment.getVoiceCut()) 
				  activity.tmediaplayer.stopVoice(false);
			}
			meswin.setKeyWait(false);
			activity.localdata.script.setVoice(null);
			activity.setInitScriptTick();
			// In skip mode, nowait is also set on the activity so the script does not pause after
			// this message.
			if(activity.isSkip()){
				activity.nowait = true;
			}
		}
	}
	
	/**
	 * Hiding goes through setVisible, which also asks the canvas to renew the area under the
	 * window.
	 */
	public void startMessageWindowOff(){
		if(meswin.getVisible()){
			meswin.setVisible(false);
		}
	}
	
	public void tickMessageWindowOff(int c){
		meswin.setVisible(true);
	}
	
	/**
	 * Turning the drawing cache off and on again forces a fresh snapshot of the ImageView. The
	 * surface-sized source rectangle is then scaled onto the whole canvas. getDrawingCache can
	 * return null, and then nothing is drawn.
	 */
	public void renderMessageView(Canvas canvas){
		if(meswin.getVisible()){
			meswin.imageView.setDrawingCacheEnabled(false);
			meswin.imageView.setDrawingCacheEnabled(true);
			Bitmap bmp = meswin.imageView.getDrawingCache();
			if( bmp != null ){
				canvas.drawBitmap(bmp, 
						new Rect(0,0,activity.tScreenStatus.surfaceWidth,activity.tScreenStatus.surfaceHeight),
						new Rect(0,0,canvas.getWidth(),canvas.getHeight()), 
						null);			
			}
		}
	}

    /**
     * Holds the window layout read from the xml_meswin resource and the composed window image.
     * Fields ending in 1 and 2 hold the two layout variants, and setMode copies one of them into
     * the active field of the same base name.
     */
    class Message {
    	/**
    	 * Window modes draw a bottom frame with a name plate; novel modes use a frame at 0,0 with
    	 * no name plate. The 2 variants use the second set of offsets and other frame images.
    	 */
    	public static final int ModeWindow = 0;
    	public static final int ModeNovel = 1;
      public static final int ModeWindow2 = 2;
      public static final int ModeNovel2 = 3;
    	
    	private Canvas namecanvas;
    	private Canvas stringcanvas;
    	private Bitmap nameimage;
    	private Bitmap frameimage;
    	private Bitmap stringimage;
    	private Bitmap exstringimage;      // 外字画像
    	private Bitmap keywaitimage;
    	private Bitmap nameimagel;
    	private Bitmap nameimagec;
    	private Bitmap nameimager; 
    	/**
    	 * Frame counter for the key-wait animation; each animation cell is shown for 8 renders.
    	 */
    	private int keywaitcount;
    	private ImageView imageView;
    	public Bitmap faceimage;
    	
    	private Avg avg;
    	private boolean visible;
    	
    	/**
    	 * setFontSize(0) returns fontSize to fontSizeDefault, the size read from XML.
    	 */
    	private int fontSize = 24;
    	private int fontSizeDefault = 24;
    	private int nameFontSize = 24;
    	
    	/**
    	 * The X spacing used for messagewidth is pitch plus its Ad value, and the constructor sets
    	 * each Ad value to the pitch minus the default font size. A line break moves down by
    	 * fontPitchY + fontPitchYAd, which is 26 + 2 = 28 pixels with the initial values.
    	 */
    	private int fontPitchX = 24;
    	private int fontPitchY = 26;
    	private int WinPitchX = 24; 
    	private int WinPitchY = 26; 
    	private int NovelPitchX = 24; 
    	private int NovelPitchY = 26; 
    	private int fontPitchXAd = 0;
    	private int fontPitchYAd = 2;
    	private int WinPitchXAd = 0;
    	private int WinPitchYAd = 2;
    	private int NovelPitchXAd = 0;
    	private int NovelPitchYAd = 2;

    	/**
    	 * messagex and messagey are the active text origin inside stringimage; the variants with
    	 * 1, 2 and the n prefix come from XML.
    	 */
    	private int messagex1;    
    	private int messagex;
    	private int messagey1;
    	private int messagey;
    	private int messagex2;
    	private int messagey2;
    	private int nmessagex1;
    	private int nmessagex;
    	private int nmessagey1;
    	private int nmessagey;
    	private int nmessagex2;
    	private int nmessagey2;
    	/**
    	 * messageLength is the characters per line from XML, and messagewidth = (fontPitchX +
    	 * fontPitchXAd) * messageLength.
    	 */
    	private int messageLength;
    	private int messagewidth;
    	/**
    	 * fx and fy form the pen position in stringimage; lastfx and lastfy store the pen after
    	 * the last drawn character, which places the novel-mode key-wait icon; fcnt counts the
    	 * characters drawn by putChar().
    	 */
    	private int fx;
    	private int lastfx;
    	private int lastfy;
    	private int fy;
    	private int fcnt;
    	/**
    	 * Set once the string is used up or flashed; together with keywait it turns on the
    	 * key-wait icon.
    	 */
    	private boolean messagefinish;
    	private TString string;
    	private Bitmap imageBase;
    	private Canvas canvasBase;
    	private Paint textPaint;
    	private Paint textPaint2;
    	private Paint.FontMetrics fontMetrics;
    	/**
    	 * Starts at -1 in the constructor so that the first setMode always loads a layout.
    	 */
    	private int mode;
    	private int frameType;
    	
    	/**
    	 * Frame position and size in canvas coordinates, derived from the frame image in setMode.
    	 */
    	private int windowx;
    	private int windowy;
    	private int windowwidth;
    	private int windowheight;

    	/**
    	 * Width of the stretched middle piece of the name plate; 0 hides the plate.
    	 */
    	private int namewidth;

    	private int waitx;
    	private int waitx1;
    	private int waitx2;
    	private int waity;
    	private int waity1;  		//キーウェイトのキャラ画像の表示位置
    	private int waity2;
    	
    	private int waitWidth;
    	private int waitHeight;
    	/**
    	 * keywaitEx shows the icon without needing messagefinish, and it shows it even while the
    	 * window is hidden.
    	 */
    	private boolean keywait;
    	private boolean keywaitEx;
    	public int faceDefaultX;
    	public int faceDefaultY;

    	private int messageLength1;  //ウィンドウの最大文字数
    	private int winLineCount;
    	private int messageLength2;
    	
    	private int nameOffsetX;     // 名前窓の表示位置設定
    	private int nameOffsetX1;
    	private int nameOffsetX2;
    	private int nameOffsetY;
    	private int nameOffsetY1;
    	private int nameOffsetY2;
    	private int nameStringOffsetX;  // 名前文字列の表示位置設定
    	private int nameStringOffsetX1;
    	private int nameStringOffsetX2;
    	private int nameStringOffsetY;  
    	private int nameStringOffsetY1;
    	private int nameStringOffsetY2;
    	
    	private int exOffsetY;  // 外字画像の表示位置設定

    
		/**
		 * Reads every START_TAG whose name matches a setting and parses its text as an int; other
		 * tags are passed over. On an XmlPullParserException or IOException the loop ends and the
		 * values read so far are kept. The constructor then derives the pitch adjustments, selects
		 * window mode and creates the overlay view, its backing bitmap and the two paints.
		 */
		public Message(Context context) {
			avg = (Avg)context;
			
			int eventType;
			
			XmlResourceParser par = context.getResources().getXml(R.xml.xml_meswin);
			try {
				// this loop iterates through this resource file until the end of document
				eventType = par.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// only start tags carry settings
					if (eventType == XmlPullParser.START_TAG) {
						if(par.getName().equals("FontSize")){
							// nextText moves the parser to the matching END_TAG, and the next()
							// call at the end of the loop steps past it.
							fontSizeDefault = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WinOffsetX")){
							messagex1 = Integer.parseInt(par.nextText());
							// The active value copies the first variant so that it is set before
							// setMode chooses a variant.
							messagex = messagex1;
						} else if (par.getName().equals("WinOffsetY")){
							messagey1 = Integer.parseInt(par.nextText());
							messagey = messagey1;
						} else if (par.getName().equals("WinOffsetX2")){
							messagex2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WinOffsetY2")){
							messagey2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NovelOffsetX")){
							nmessagex1 = Integer.parseInt(par.nextText());
							nmessagex = nmessagex1;
						} else if (par.getName().equals("NovelOffsetY")){
							nmessagey1 = Integer.parseInt(par.nextText());
							nmessagey = nmessagey1;
						} else if (par.getName().equals("NovelOffsetX2")){
							nmessagex2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NovelOffsetY2")){
							nmessagey2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WinPitchX")){
							WinPitchX = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WinPitchY")){
							WinPitchY = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NovelPitchX")){
							NovelPitchX = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NovelPitchY")){
							NovelPitchY = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WinLength")){
							messageLength1 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WinLineCount")){
							winLineCount = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NovelLength")){
							messageLength2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NameFontSize")){
							nameFontSize = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NameOffsetX")) {
							nameOffsetX1 = Integer.parseInt(par.nextText());
							nameOffsetX = nameOffsetX1;
						} else if (par.getName().equals("NameOffsetY")) {
							nameOffsetY1 = Integer.parseInt(par.nextText());
							nameOffsetY = nameOffsetY1;
						} else if (par.getName().equals("NameOffsetX2")) {
							nameOffsetX2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NameOffsetY2")) {
							nameOffsetY2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NameStringOffsetX")) {
							nameStringOffsetX1 = Integer.parseInt(par.nextText());
							nameStringOffsetX = nameStringOffsetX1;
						} else if (par.getName().equals("NameStringOffsetY")) {
							nameStringOffsetY1 = Integer.parseInt(par.nextText());
							nameStringOffsetY = nameStringOffsetY1;
						} else if (par.getName().equals("NameStringOffsetX2")) {
							nameStringOffsetX2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("NameStringOffsetY2")) {
							nameStringOffsetY2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WaitX")){
							waitx1 = Integer.parseInt(par.nextText());
							waitx = waitx1;
						} else if (par.getName().equals("WaitY")){
							waity1 = Integer.parseInt(par.nextText());
							waity = waity1;
						} else if (par.getName().equals("WaitX2")){
							waitx2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WaitY2")){
							waity2 = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WaitWidth")){
							waitWidth = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("WaitHeight")) {
							waitHeight = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("ExWinOffsety")) {
							exOffsetY = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("FaceX")) {
							faceDefaultX = Integer.parseInt(par.nextText());
						} else if (par.getName().equals("FaceY")) {
							faceDefaultY = Integer.parseInt(par.nextText());
						}

					}
					eventType = par.next();
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} finally {
				// The parser is closed in every case, including after an exception.
				par.close();
			}
			
			fontSize = fontSizeDefault;
			avg.localdata.script.setFontSizeDefault(fontSizeDefault);
			// Example: WinPitchX 26 with a default font size of 24 gives WinPitchXAd 2.
			WinPitchXAd = WinPitchX - fontSizeDefault; 
			WinPitchYAd = WinPitchY - fontSizeDefault;
			NovelPitchXAd = NovelPitchX - fontSizeDefault;
			NovelPitchYAd = NovelPitchY - fontSizeDefault;
			avg.localdata.script.setFontSize(fontSize);
					
			mode = -1;
			frameType = 0;
			// setMode runs before imageView exists, which is why setMode checks imageView for
			// null.
			setMode(ModeWindow);

			imageView = new ImageView(avg);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					avg.tScreenStatus.surfaceWidth, avg.tScreenStatus.surfaceHeight,
					Gravity.LEFT | Gravity.TOP
					);
			// The overlay is surface-sized and offset by the screen margins, so it lines up with
			// the game surface.
			param.leftMargin = tScreenStatus.left;
			param.topMargin = tScreenStatus.top;		
			avg.addContentView(imageView, param);
			
			// render composes every layer into this canvas-sized bitmap, which the ImageView
			// displays.
			imageBase = Bitmap.createBitmap(tScreenStatus.canvasWidth,tScreenStatus.canvasHeight,Bitmap.Config.ARGB_8888);
			canvasBase = new Canvas(imageBase);
			imageView.setImageBitmap(imageBase);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(fontSize);
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
			
			// Stroke paint drawn under each glyph as an outline; the later setAlpha replaces the
			// alpha of the color set before it.
			textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint2.setTextSize(fontSize);
			textPaint2.setColor(0xff6B59A0);
			textPaint2.setAntiAlias(true);
			textPaint2.setStrokeWidth(5);
			textPaint2.setAlpha(160);
			textPaint2.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
			textPaint2.setStyle(Paint.Style.STROKE); 			

			// drawChar uses these metrics to turn a top-of-line y into a text baseline.
			fontMetrics = textPaint.getFontMetrics();

			keywaitimage = avg.tstorage.loadImage("keywait");
			
			visible = false;
			imageView.setVisibility(View.INVISIBLE);
			namewidth = 0 ; 
			
						
		}
		
		/**
		 * Only a change to hidden sets the renew flag, so the game canvas redraws what the window
		 * covered.
		 */
		public void setVisible(boolean b) {
			if(visible != b && b == false){
				avg.tcanvas.setRenewFlag(); 
			}
			visible = b;
			imageView.setVisibility(b?View.VISIBLE:View.INVISIBLE);
		}
		
		/**
		 * Acts only on a change. It picks wipe 3 when showing and wipe 4 when hiding, and renders
		 * first so the wipe has the current window to work with. In both directions it leaves
		 * visible true and the view shown.
		 */
		public void fadeVisible(boolean b) {
			if(visible != b){
				if(b) avg.tcanvas.setWipe(3, null, 0L);
				else avg.tcanvas.setWipe(4, null, 0L);
				this.render();
				avg.tcanvas.setRenewFlag(); 
				visible = true;
				imageView.setVisibility(View.VISIBLE);
			}
		}
		
		public boolean getVisible() {
			return visible;
		}
	
		/**
		 * A repeated mode returns early unless the script's frame type has changed; otherwise the
		 * images and geometry are reloaded. In the switch, the second variant assigns its own
		 * offsets and falls through to the shared setup, and the mode checks inside keep the
		 * first-variant offsets from overwriting them.
		 */
		public void setMode(int mode) {
			// Reset so that the key-wait icon does not appear over the new layout before any text
			// has been typed.
			messagefinish = false;
			
			if(this.mode != mode){
				this.mode = mode;
				avg.localdata.script.setMessageMode(mode);
			} else {
				if(frameType != avg.localdata.script.getFrameType()){
					frameType = avg.localdata.script.getFrameType();
				} else {
					return;
				}
			}

			if(imageView != null){
				// Undoes any fade left by setAlpha.
				imageView.setAlpha(255);
			}

			switch (mode){
			case ModeWindow2:
				messagex = messagex2;
				messagey = messagey2;
				nameOffsetX = nameOffsetX2;
				nameOffsetY = nameOffsetY2;			
				nameStringOffsetX = nameStringOffsetX2;
				nameStringOffsetY = nameStringOffsetY2;
				waitx = waitx2;
				waity = waity2;
			case ModeWindow:
				if(mode == ModeWindow){
					messagex = messagex1;
					messagey = messagey1;
					nameOffsetX = nameOffsetX1;
					nameOffsetY = nameOffsetY1;
					nameStringOffsetX = nameStringOffsetX1;
					nameStringOffsetY = nameStringOffsetY1;
					waitx = waitx1;
					waity = waity1;
				}
				fx = messagex;
				fy = messagey;				
				// Index 0 of the script's frame list is the frame, and 1 to 3 are the left, center
				// and right name-plate pieces. The old bitmaps are recycled before being replaced.
				String[] winFrameImage = avg.localdata.script.getFrameImage();
				if( frameimage != null ) frameimage.recycle();
				this.frameimage = avg.tstorage.loadImage(mode == ModeWindow2 ? "meswin_center" :winFrameImage[0]);
				if( nameimagel != null ) nameimagel.recycle();
				if( nameimagec != null ) nameimagec.recycle();
				if( nameimager != null ) nameimager.recycle();
				this.nameimagel = avg.tstorage.loadImage(winFrameImage[1]);
				this.nameimagec = avg.tstorage.loadImage(winFrameImage[2]);
				this.nameimager = avg.tstorage.loadImage(winFrameImage[3]);
				windowwidth = this.frameimage.getWidth();
				windowheight = this.frameimage.getHeight();
				// The frame is centered horizontally and sits on the bottom edge: with a canvas of
				// 800x480 and a frame of 760x160, windowx is 20 and windowy is 320.
				windowx = (tScreenStatus.canvasWidth - windowwidth)/2;
				windowy = tScreenStatus.canvasHeight - windowheight;
				messageLength = messageLength1;
				fontPitchX = WinPitchX;
				fontPitchY = WinPitchY;
				fontPitchXAd = WinPitchXAd;
				messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
				// If memory runs out, the bitmap is created again as ARGB_4444, which uses half
				// the memory.
				try{
				  stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_8888);
				}catch(OutOfMemoryError e){
            stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_4444);
 		    }
				stringimage.eraseColor(Color.TRANSPARENT);
				stringcanvas = new Canvas(stringimage);
				// The name bitmap is 1.5 times the name font size tall, for example 36 pixels for
				// size 24.
				nameimage = Bitmap.createBitmap(windowwidth, nameFontSize*3/2,Bitmap.Config.ARGB_8888); 
				nameimage.eraseColor(Color.TRANSPARENT);
				namecanvas = new Canvas (nameimage);				
				break;
			case ModeNovel2:
				nmessagex = nmessagex2;
				nmessagey = nmessagey2;
			case ModeNovel:
				if(mode == ModeNovel){
					nmessagex = nmessagex1;
					nmessagey = nmessagey1;
				}
				// Novel modes put the window at 0,0 and drop the name-plate images, so render
				// draws a name plate only in window modes.
				fx = messagex = nmessagex;
				fy = messagey = nmessagey;
				messageLength = messageLength2;
				if( frameimage != null ) frameimage.recycle();
				frameimage = avg.tstorage.loadImage(mode == ModeNovel2 ? "novel_right" : "novel_center");
				this.nameimagel = null;
				this.nameimager = null;
				this.nameimagec = null;
				windowwidth = frameimage.getWidth();
				windowheight = frameimage.getHeight();
				windowx = 0;
				windowy = 0;
				fontPitchX = NovelPitchX;
				fontPitchY = NovelPitchY;
				fontPitchXAd = NovelPitchXAd;
				messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
				try{
				       stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_8888);
				}catch(OutOfMemoryError e){
		           System.gc();
				       stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_4444);
				}
				stringimage.eraseColor(Color.TRANSPARENT);
				stringcanvas = new Canvas(stringimage);
        // setString draws the name only in window modes, so the name canvas is not needed here.
        nameimage = null;
        namecanvas = null;
				break;
			}
		}
		
		
		
		public int getMode(){
			return mode;
		}
		
		public void render() {
			render(0,0);
		}
		
		/**
		 * Clears imageBase and draws the layers in order: frame, face, typed text, name plate,
		 * key-wait icon. All of them are shifted by xofs and yofs. A missing face is rebuilt from
		 * the script's face name unless that name is "clear". While hidden, only a keywaitEx icon
		 * can be drawn, and faceimage is dropped so it is rebuilt on the next visible render.
		 */
		public void render(int xofs,int yofs) {
			Canvas canvas = canvasBase;
			imageBase.eraseColor(Color.TRANSPARENT);
			if (visible) {
				TF.DrawBitmap(canvas, frameimage, windowx+xofs, windowy+yofs);
				
				if( faceimage == null && 
				    !"clear".equals(avg.localdata.script.getFaceFileName())){
					setFaceWindow(avg.localdata.script.getFaceFileName(),avg.localdata.script.getFaceX()+xofs,avg.localdata.script.getFaceY()+yofs); // ★顔キャラ表示用（仮）
				}
				if( faceimage != null ){
					TF.DrawBitmap(canvas, faceimage, 
							avg.localdata.script.getFaceX()+xofs,
							avg.localdata.script.getFaceY()+yofs);
				}	
				TF.DrawBitmap(canvas, stringimage, windowx+xofs, windowy+yofs);

				// The name plate is the left cap, then the center piece stretched to namewidth
				// with the name text on top, then the right cap. Example: windowx 20, nameOffsetX
				// 10 and a left cap 20 wide put the center piece at x 50.
				if((mode == ModeWindow || mode == ModeWindow2) && namewidth > 0) {
					int x = windowx + nameOffsetX + xofs;
					int y = windowy - nameimagel.getHeight() + nameOffsetY + yofs;
					TF.DrawBitmap(canvas, nameimagel, x, y);
					
					x += nameimagel.getWidth();
					canvas.drawBitmap(nameimagec, new Rect(0,0,nameimagec.getWidth(),nameimagec.getHeight()),
							new Rect(x,y,x + namewidth,y + nameimagec.getHeight()),null);
					TF.DrawBitmap(canvas, nameimage, x + nameStringOffsetX, y + nameStringOffsetY);										
					x += namewidth;
					TF.DrawBitmap(canvas, nameimager, x, y);
				}

				// The animation cells lie side by side in keywaitimage, each waitWidth wide. With
				// an image 128 wide and waitWidth 32, maxcount is 4, keywaitcount runs from 0 to
				// 31, the cell index runs from 0 to 3, and the counter wraps after 31.
				if ((messagefinish && keywait) || keywaitEx ) { 
					int kwx = waitWidth;						//ウェイトアニメの横幅
					int kwy = waitHeight;						//ウェイトアニメの縦幅
					int maxcount = keywaitimage.getWidth() / waitWidth;		//ウェイトアニメの画像数
					int nowcount = keywaitcount / 8; 		//表示するウェイトアニメの番号
					int kx;
					int ky;
					switch( mode ){
					case ModeWindow:
					case ModeWindow2:
						// Window modes anchor the icon to the frame's bottom-right corner, inset
						// by waitx and waity; novel modes put it 8 pixels after the last
						// character, bottom-aligned with that text line.
						kx = windowx + windowwidth - waitWidth - waitx + xofs;
						ky = windowy + windowheight - waitHeight + yofs - waity;
						break;
					case ModeNovel:
					case ModeNovel2:
		      kx = lastfx + 8 + xofs;
		      ky = lastfy + fontSize + yofs - keywaitimage.getHeight();
						break;
					default:
						kx = xofs;
						ky = yofs;
						break;
					}
					canvas.drawBitmap(keywaitimage,new Rect(nowcount * kwx, 0, (nowcount+1) * kwx, kwy ), 
							new Rect(kx,ky,kx+kwx,ky+kwy), null);
					if(keywaitcount >= maxcount * 8 -1){
						keywaitcount = 0;
					} else{
						keywaitcount++;
					}
					// Both views are invalidated so that the animation keeps being redrawn.
					avg.tcanvas.invalidate();  
					imageView.invalidate();
				}
			} else {
				// With the window hidden, the view is made visible only to show the icon, placed
				// at the window-mode position without offsets.
				if(keywaitEx){
					if( imageView.getVisibility()==View.INVISIBLE){
						imageView.setVisibility(View.VISIBLE);
					}
					int kwx = waitWidth;						//ウェイトアニメの横幅
					int kwy = waitHeight;						//ウェイトアニメの縦幅
					int maxcount = keywaitimage.getWidth() / waitWidth;		//ウェイトアニメの画像数
					int nowcount = keywaitcount / 8; 		//表示するウェイトアニメの番号
					
					int kx = windowx + windowwidth - waitWidth - waitx;
					int ky = windowy + windowheight - waitHeight - waity;
					canvas.drawBitmap(keywaitimage,new Rect(nowcount * kwx, 0, (nowcount+1) * kwx, kwy ), 
							new Rect(kx,ky,kx+kwx,ky+kwy), null);
					if(keywaitcount >= maxcount * 8 -1){
						keywaitcount = 0;
					} else{
						keywaitcount++;
					}
					avg.tcanvas.invalidate();  
					imageView.invalidate();
				} else {
					if( imageView.getVisibility()==View.VISIBLE){
						imageView.setVisibility(View.INVISIBLE);
					}
				}
				faceimage = null;
			}
		}

		
		public void setAlpha(int a){
			imageView.setAlpha(a);
		}
		
		/**
		 * When putChar draws nothing and returns -1, the message is marked finished.
		 */
		public int tick() {
			int wait = putChar();
			if (wait == -1) messagefinish = true;
			return wait;
		}

		/**
		 * A TString built with the name font size is used first to measure and draw the speaker
		 * name. The body font size is then restored and the TString rebuilt with it. Window modes
		 * reset the pen and erase both text bitmaps; novel modes keep the pen and the typed text,
		 * so text adds up until clearString.
		 */
		public void setString(String s) {
			setNameFontSize(nameFontSize);
			string = new TString(s, nameFontSize, textPaint); 
			fcnt = 0;
			messagefinish = false;
			keywaitcount = 0;
			setVisible(true);
			if(mode == ModeWindow || mode == ModeWindow2){
				fx = messagex;
				fy = messagey;
				stringimage.eraseColor(Color.TRANSPARENT);

				namewidth = string.getNameWidth(true);
				nameimage.eraseColor(Color.TRANSPARENT);
				drawChars(namecanvas,string.getName(),0,0,0xFFFFFF80);
			}else{
				if(mode == ModeNovel || mode == ModeNovel2){
					string.setDefaultStringIndex();
				}
			}
			// If the script's font size differs, it is adopted; otherwise the current size is
			// applied again, which undoes the paint size set by setNameFontSize.
			if( fontSize != avg.localdata.script.getFontSize()){
				setFontSize(avg.localdata.script.getFontSize());
			} else {
				setFontSize(fontSize);
			}
			
			string = new TString(s, fontSize, textPaint);
		}
		       
		/**
		 * Writes the chosen size back to the script and resizes both paints, so the outline and
		 * the fill stay the same size.
		 */
		public void setFontSize(int f) {
			if(f==0){
				fontSize = fontSizeDefault;
			} else {
				fontSize = f;
			}
			avg.localdata.script.setFontSize(fontSize);
			
			textPaint.setTextSize(fontSize);
			textPaint2.setTextSize(fontSize);
			fontMetrics = textPaint.getFontMetrics();
			messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
		}
		
		/**
		 * Changes only the paints and the metrics; fontSize is kept so that setFontSize can
		 * restore it afterwards.
		 */
		public void setNameFontSize(int f) {
			textPaint.setTextSize(f);
			textPaint2.setTextSize(f);
			fontMetrics = textPaint.getFontMetrics();
			messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
		}
		
		/**
		 * "clear" removes the face; any other name builds the face image and resets its position
		 * to FaceX and FaceY from XML.
		 */
		public void setFaceWindow(String s) { // ★顔キャラ表示用（仮）
			if( !"clear".equals(s)){
				avg.localdata.script.setFaceFileName(s);
				faceimage = makeFace(s);
				avg.localdata.script.setFaceX(faceDefaultX);
				avg.localdata.script.setFaceY(faceDefaultY);
			} else {
				avg.localdata.script.setFaceFileName("clear");
				faceimage = null;
			}
		}
		
		/**
		 * Records the name and position in the script state; render uses this form to rebuild a
		 * face it has dropped.
		 */
		public void setFaceWindow(String s,int x,int y) { // ★顔キャラ表示用（仮）
			avg.localdata.script.setFaceFileName(s);
			avg.localdata.script.setFaceX(x);
			avg.localdata.script.setFaceY(y);
			faceimage = makeFace(s);
		}
		
		/**
		 * s must have at least five comma-separated fields: an index into chrInfo, then the four
		 * values passed to getList. The bounding box of the parts is made symmetric around the
		 * character center, so the face keeps that center. Example: a character 400 wide with
		 * parts spanning x 120..260 gives a1 80 and a2 60, so w0 is 160 and xx is 120, and a part
		 * at x 120 is drawn at 0.
		 */
		private Bitmap makeFace(String s){ 
			String[] as = s.split(",");

			int idx = Integer.parseInt(as[0]);
			int w = avg.tcanvas.chrInfo[idx].width;
			int h = avg.tcanvas.chrInfo[idx].height;
			int x = w/2;
			int y = h/2;

			List<TCanvasGamma.ChrInfo.Status> l = avg.tcanvas.chrInfo[idx].getList(as[1], as[2], as[3], as[4]);

			// The box starts at the center point, so the center is always inside it.
			int minX=x,maxX=x,minY=y,maxY=y;
			for(int i=0;i<l.size();i++){
				TCanvasGamma.ChrInfo.Status stt = l.get(i);
				if(stt.x < minX){
					minX = stt.x;
				}
				if(stt.x+stt.w > maxX){
					maxX = stt.x+stt.w;
				}
				if(stt.y < minY){
					minY = stt.y;
				}
				if(stt.y+stt.h > maxY){
					maxY = stt.y+stt.h;
				}
			}
			int a1 = x - minX;
			int a2 = maxX - x;
			int w0 = 2*(a1>a2?a1:a2);
			int b1 = y - minY;
			int b2 = maxY - y;
			int h0 = 2*(b1>b2?b1:b2);
			
			int xx = (avg.tcanvas.chrInfo[idx].width-w0)/2;
			int yy = (avg.tcanvas.chrInfo[idx].height-h0)/2;

			Bitmap b;
			try{
			  b = Bitmap.createBitmap(w0, h0, Bitmap.Config.ARGB_8888);
			}catch(OutOfMemoryError e){
        System.gc();
			  b = Bitmap.createBitmap(w0, h0, Bitmap.Config.ARGB_4444);
			}
			Canvas canvas = new Canvas(b);
			for(int i=0;i<l.size();i++){
				TCanvasGamma.ChrInfo.Status stt = l.get(i);
				Bitmap bmp = avg.tstorage.loadImage(stt.name);
				canvas.drawBitmap(bmp, stt.x-xx, stt.y-yy, null); 
			}

			return b;
		}
		
		/**
		 * Moves the pen to the start of the next line, using the same step as a newline character
		 * in putChar.
		 */
		public void setCR() {
			fx = messagex;
			fy += fontPitchY + fontPitchYAd;
		}
		
		public void setKeyWait(boolean b) {
			keywait = b;
		}

		public void setKeyWaitEx(boolean b) {
			keywaitEx = b;
		}

		/**
		 * Turns the key-wait icon on at once, whether or not typing has finished.
		 */
		public void setKeyWait2() {
			messagefinish = true;
			keywait = true;
		}
		
		/**
		 * Resets the pen to the text origin and hides the name plate by setting namewidth to 0.
		 */
		public void clearString() {
			string = null;
			fx = messagex;
			fy = messagey;
			namewidth = 0;
			stringimage.eraseColor(Color.TRANSPARENT);
			avg.tcanvas.invalidate();  
			imageView.invalidate();
		}

		/**
		 * Newlines move the pen without counting as a drawn character. The loop stops on null or
		 * '\0', and then returns -1 if nothing was drawn. Otherwise it draws one character and
		 * returns that character's wait. For the listed code points with a non-empty excharacter,
		 * the image named by excharacter is drawn, raised by exOffsetY, in place of the glyph.
		 */
		public int putChar() {
			int wait = -1;
			if (string != null) {
				for (;; ) {
					TCharacter c = string.getCharacter(textPaint);
					if (c != null && c.character == '\n') {
						fx = messagex;
						fy += fontPitchY + fontPitchYAd;
						continue;
					}
					if(c == null || c.character == '\0'){
						break;
					}
					if(!"".equals(c.excharacter)){   // 外字画像の表示（仮）
            switch( c.character ){
            case 0x2015: //'―'
            case 0x2026: //'…'
            case 0x5916: //'外'
            case 0xFF5E: //'～'
            case 0x25BC: //'▼'
            case 0x25CB: //'○'
            	 exstringimage = avg.tstorage.loadImage(c.excharacter); // 外字画像
            	 break;
            }
						stringcanvas.drawBitmap(exstringimage,fx-1,fy-1+exOffsetY,null);
						c.excharacter = "";
					}else{
						drawChar(stringcanvas, c.character, fx, fy, c.color);
					}
					avg.tcanvas.invalidate();  
					imageView.invalidate();
					
	        wait = c.wait;
					
					fx += c.pitch;
					lastfx = fx;
				    lastfy = fy;
					fcnt++;
					// Name characters keep the loop going, so a name prefix appears in one tick
					// instead of one character at a time.
					if (c.isName) continue;
					break;
				}
			}
			return wait;
		}
		
		/**
		 * This draws characters until the count reaches endcnt or the string runs out, counting
		 * from 0. Unlike putChar(), it does not stop at '\0', and it does not update fcnt.
		 */
		public void putChar(int endcnt) {
			if (string != null) {
				// A count of zero or less draws nothing, and newlines do not count toward endcnt.
				if (endcnt <= 0) return;
				int cnt = 0;
				for (;; ) {
					TCharacter c = string.getCharacter(textPaint);
					if (c != null && c.character == '\n') {
						fx = messagex;
						fy += fontPitchY + fontPitchYAd;
						continue;
					}
					if(c == null) return;
					if(!"".equals(c.excharacter)){   // 外字画像の表示（仮）
						switch( c.character ){
            case 0x2015: //'―'
            case 0x2026: //'…'
            case 0x5916: //'外'
            case 0xFF5E: //'～'
            case 0x25BC: //'▼'
            case 0x25CB: //'○'
            	 exstringimage = avg.tstorage.loadImage(c.excharacter); // 外字画像
            	 break;
            }
						stringcanvas.drawBitmap(exstringimage,fx-1,fy-1+exOffsetY,null);
						c.excharacter = "";
					}else{
						drawChar(stringcanvas, c.character, fx, fy, c.color);
					}
					avg.tcanvas.invalidate();  
					imageView.invalidate();
					
					fx += c.pitch;
					lastfx = fx;
				    lastfy = fy;
					cnt++;
					if (cnt >= endcnt) break;
				}
			}
		}
		
		/**
		 * Uses the count kept by putChar(); after flashChar that count is Integer.MAX_VALUE, so
		 * every remaining character is drawn.
		 */
		public void reputChar() {
			putChar(fcnt);
		}
		
		/**
		 * Draws every remaining character and sets fcnt and messagefinish, so a later reputChar
		 * draws everything and the key-wait icon can appear.
		 */
		public void flashChar() {
			putChar(Integer.MAX_VALUE);
			fcnt = Integer.MAX_VALUE;
			messagefinish = true;
		}

		public int drawChars(Canvas canvas, String s, int x, int y, int col) {
			return drawChars(canvas, s, x, y, col, 0);
		}
		
		/**
		 * Returns the color of the last character drawn, or col for an empty string, so a caller
		 * can continue drawing in the same color. A newline returns x to its start and moves y
		 * down by the line step.
		 */
		public int drawChars(Canvas canvas, String s, int x, int y, int col, int yofs) {
			int color = col;
			int px = x;
			TString str = new TString(s, col, fontSize, textPaint);
			for (;; ) {
				TCharacter c = str.getCharacter(textPaint);
				if(c==null){
					break;
				}
				if (c.character == '\n') {
					y += fontPitchY + fontPitchYAd;
					px = x;
					continue;
				}
				color = c.color;
				drawChar(canvas, c.character, px, y, c.color, yofs);
				px += c.pitch;
			}
			return color;
		}

		public int centeringChars(Canvas canvas, String s, int x, int y, int col) {
			return centeringChars(canvas, s, x, y, col, 0);
		}
		
		/**
		 * A separate TString is used to measure the total pitch before drawing; the text then
		 * starts at x minus half of it. Example: a width of 120 at x 400 starts at 340.
		 */
		public int centeringChars(Canvas canvas, String s, int x, int y, int col, int yofs) {
			int xofs = 0;
			TString str = new TString(s, fontSize, textPaint);
			for (;; ) {
				TCharacter c = str.getCharacter(textPaint);
				if (c == null) break;
				xofs += c.pitch;
			}
			return drawChars(canvas, s, x - xofs / 2, y, col, yofs);
		}

		
		public void drawChar(Canvas canvas, char ch, int x, int y, int col) {
			drawChar(canvas, ch, x, y, col, 0);
		}

		/**
		 * Subtracting fontMetrics.top, which is negative, turns the top-of-line y into a baseline:
		 * a top of -22 moves y down by 22. The outline is drawn first so that the fill lies on
		 * top, and only the fill paint takes col.
		 */
		public void drawChar(Canvas canvas, char ch, int x, int y, int col, int yofs) {
			char[] str = { ch };
			y = (int) (y - fontMetrics.top);
			    if (TCanvas.kindle) {
			    y = (int) (y + (fontMetrics.bottom + 0.5F));
			    }
			textPaint.setColor(col); 
			canvas.drawText( str, 0, 1, x, y, textPaint2);
			canvas.drawText( str, 0, 1, x, y, textPaint);
		}


		/**
		 * The line count comes from WinLineCount in XML; this class itself does not use it.
		 */
		public int getWindowLineCount() {
			return winLineCount;
		}
	}
	

}
