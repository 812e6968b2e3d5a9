/*
 * Manages one image layer, which holds a loaded picture, a composite built from parts, or a solid
 * colour fill. Its lasting properties (file name, colour, position, scale, alpha, centre,
 * visibility) live in avg.localdata.image[index], and private fields hold the copies used at draw
 * time. Setters and animation starters write the lasting entry at once. setImageData copies that
 * entry into the local fields and marks the layer drawable. render then draws it each frame and
 * interpolates any running move, zoom or fade against the time it is given. Each animation has a
 * state byte: 0 idle, 1 running, 2 armed, and an armed animation waits for animeStart to add the
 * shared start time.
 */
package net.torrario.avg.sakuranoreply_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import java.util.List;

public class TImage {
	public final static int BGIndex = 0;
	public final static int CGIndex = 1;

	// LocalData Data
	private boolean visible;
	/**
	 * Draw-time copies. x and y are offsets of the image centre from the canvas centre, and
	 * xcenter/ycenter is the pixel inside the image that stays fixed while zooming.
	 */
	private int x, y, xcenter, ycenter;
	private int tx, ty;
	private int sx, sy;
	private int opacity, color;
	private float scale;
	/**
	 * Move start and end times in uptime milliseconds. While the move is armed, stime is -1 and
	 * ttime holds only the duration.
	 */
	private long stime, ttime;
	private float szoom, tzoom;
	private	long stime_z, ttime_z;
	private int salpha, talpha;
	private long stime_a, ttime_a;

	// Local Data
	private BitmapDrawable drawable;
	private Bitmap image;
	/**
	 * Animation states: 0 idle, 1 running, 2 armed and waiting for animeStart.
	 */
	private byte zoom;
	private byte alpha;
	private byte move;
	/**
	 * Set by setXY, setScale and setAlpha. setImageData uses them to cancel a running animation
	 * that a direct set has replaced, then clears them.
	 */
	private boolean setm;
	private boolean seta;
	private boolean setz;

	private Avg avg;
	private int index;

	/**
	 * The context is cast straight to Avg, so it must be that activity. Construction also resets
	 * the lasting entry for this index.
	 */
	public TImage(Context context, int index) {
		avg = (Avg)context;
		this.index = index;
		initialize(index);
	}

	/**
	 * Resets file name, visibility, position, alpha and scale in the lasting entry, but not its
	 * colour or centres.
	 */
	private void initialize(int index) {
		image = null;
		drawable = null;

		x = y = 0;
		scale = 100;
		opacity = 255;
		avg.localdata.image[index].setFileName(null);
		avg.localdata.image[index].setVisible(false);
		avg.localdata.image[index].setXY(x, y);
		avg.localdata.image[index].setAlpha(opacity);
		avg.localdata.image[index].setScale(scale);

		alpha = 0;
		zoom = 0;
		move = 0;
		seta = false;
		setz = false;
		setm = false;
		visible = false;
	}

	public void setVisible(boolean value) {
		avg.localdata.image[index].setVisible(value);
	}

	public boolean getVisible() {
		return avg.localdata.image[index].getVisible();
	}

	/**
	 * Rebuilds the bitmap from the lasting entry, for example after the local bitmap was dropped,
	 * leaving that entry as it was.
	 */
	public void reloadImage() {
		String fn = avg.localdata.image[index].getFileName();
		scale = avg.localdata.image[index].getScale();
		opacity = avg.localdata.image[index].getAlpha();
		xcenter = avg.localdata.image[index].getXcenter();
		ycenter = avg.localdata.image[index].getYcenter();

		// loadImage resets alpha, scale and centres, so the values saved above are written back
		// after it.
		if (fn!=null) {
			loadImage(fn);
			avg.localdata.image[index].setAlpha(opacity);
			avg.localdata.image[index].setScale(scale);
			avg.localdata.image[index].setXcenter(xcenter);
			avg.localdata.image[index].setYcenter(ycenter);
		} else {
			color = avg.localdata.image[index].getColor();
			// A colour of 0 means no fill was recorded, so nothing is rebuilt.
			if (color!=0) loadImageColor(color);
		}
	}

	/**
	 * Returns true whether or not the file loaded. On success it resets alpha to 255, scale to 100
	 * and the centre to the middle of the bitmap.
	 */
	public boolean loadImage(String filename) {
		if (loadImageSub(filename)) {

			avg.localdata.image[index].setFileName(filename);
			avg.localdata.image[index].setColor(0);
			avg.localdata.image[index].setAlpha(255);
			avg.localdata.image[index].setScale(100);
			avg.localdata.image[index].setXcenter(image.getWidth() / 2);
			avg.localdata.image[index].setYcenter(image.getHeight() / 2);

		} else {
			// On failure loadImageSub leaves a white placeholder bitmap, while the lasting entry
			// records an opaque black fill instead of a file.
			avg.localdata.image[index].setFileName(null);
			avg.localdata.image[index].setColor(0xff000000);
		}
		setVisible(true);

		return true;
	}

	/**
	 * Same as loadImage, except that the given alpha, zoom percentage and position replace the
	 * defaults. setXY also raises setm, so the next setImageData cancels a running move.
	 */
	public boolean loadImageEx(String filename, int x, int y, int zoom, int alpha) {
		if (loadImageSub(filename)) {
			avg.localdata.image[index].setFileName(filename);
			avg.localdata.image[index].setColor(0);
			avg.localdata.image[index].setAlpha(alpha);
			avg.localdata.image[index].setScale(zoom);
			avg.localdata.image[index].setXcenter(image.getWidth() / 2);
			avg.localdata.image[index].setYcenter(image.getHeight() / 2);
			setXY(x, y);
		} else {
			avg.localdata.image[index].setFileName(null);
			avg.localdata.image[index].setColor(0xff000000);
		}
		setVisible(true);

		return true;
	}

	public boolean loadImageColor(int color) {
		avg.localdata.image[index].setFileName(null);
		avg.localdata.image[index].setColor(color);
		avg.localdata.image[index].setVisible(true);

		// Reuses the current bitmap only if it is already canvas-sized and ARGB_4444. Otherwise it
		// recycles the bitmap and allocates a new one.
		if ((image != null) &&
				(image.getWidth() == avg.tScreenStatus.canvasWidth) &&
				(image.getHeight() == avg.tScreenStatus.canvasHeight) &&
				(image.getConfig() == Config.ARGB_4444)) {
			image.eraseColor(color);
		} else {
			imageRecycle();
			try {
				image = Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				// 再度トライ
				System.gc();
				// After an OutOfMemoryError, a second try uses RGB_565. That format has no alpha
				// channel, so the colour's alpha is lost.
				image = Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Config.RGB_565);
			}

			image.eraseColor(color);
			drawable = new BitmapDrawable(image);
		}
		return true;
	}

	/**
	 * The filename must have at least three characters. When its third character is a comma, it
	 * must split into at least five fields: a chrInfo index and four selectors for getList.
	 */
	public boolean loadImageSub(String filename) {
		boolean ret;
		int cid;
		String[] image_str;

		imageRecycle();

		if (filename.charAt(2) == ',') {
			image_str = filename.split(",");
			cid = Integer.parseInt(image_str[0]);

			// ベース立ち絵の一枚あたりの画像サイズ
			int chrw_base = avg.tcanvas.chrInfo[cid].width;
			int chrh_base = avg.tcanvas.chrInfo[cid].height;

			// ベース中心座標
			int chrx_base = chrw_base / 2;
			int chry_base = chrh_base / 2;

			int chrw, chrh;

			List<TCanvasGamma.ChrInfo.Status> item = avg.tcanvas.chrInfo[cid].getList(image_str[1], image_str[2], image_str[3], image_str[4]);

			// Bounds start at the base centre, so the composite always contains that centre even
			// if no part covers it.
			int x_max = chrx_base;
			int x_min = chrx_base;
			int y_max = chry_base;
			int y_min = chry_base;

			for (int i = 0; i < item.size(); i++) {
				TCanvasGamma.ChrInfo.Status status = item.get(i);

				if (status.x < x_min) {
					x_min = status.x;
				}
				if (status.x + status.w > x_max) {
					x_max = status.x + status.w;
				}
				if (status.y < y_min) {
					y_min = status.y;
				}
				if (status.y + status.h > y_max) {
					y_max = status.y + status.h;
				}
			}

			// Takes the larger reach on each side so the base centre stays at the composite's
			// centre. For example, with base width 400, the centre is 200. Parts spanning 50..300
			// give h = max(150, 100) = 150, chrw = 300 and xoffset = 50, so a part at x = 50 is
			// drawn at 0.
			int h = chrx_base - x_min > x_max - chrx_base ?
					chrx_base - x_min : x_max - chrx_base;
			int v = chry_base - y_min > y_max - chry_base ?
					chry_base - y_min : y_max - chry_base;

			chrw = h * 2;
			chrh = v * 2;
			int xoffset = (chrw_base-chrw)/2;
			int yoffset = (chrh_base-chrh)/2;

			Canvas canvas;
			try {
				// After an OutOfMemoryError, it retries with ARGB_4444 at half the memory.
				image = Bitmap.createBitmap(chrw, chrh, Config.ARGB_8888);
				canvas = new Canvas(image);
			} catch (OutOfMemoryError e) {
				System.gc();
				image = Bitmap.createBitmap(chrw, chrh, Config.ARGB_4444);
				canvas = new Canvas(image);
			}

			for (int i = 0; i < item.size(); i++) {
				TCanvasGamma.ChrInfo.Status status = item.get(i);
				Bitmap parts = avg.tstorage.loadImage(status.name);

				canvas.drawBitmap(parts, status.x - xoffset, status.y - yoffset, null);
			}

		} else {
			image = avg.tstorage.loadImage(filename);
		}

		// A missing image becomes a canvas-sized white bitmap so that render still has something
		// to draw. The method then returns false.
		if (image == null) {
			image = Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Config.ARGB_4444);

			image.eraseColor(Color.WHITE);

			drawable = new BitmapDrawable(image);
			ret = false;
		} else {
			drawable = new BitmapDrawable(image);
			ret = true;
		}
		return ret;
	}

	public void destroyImage() {
		imageRecycle();
		initialize(index);
	}

	/**
	 * Must run before render shows changes. If the lasting entry is hidden, it frees the bitmap
	 * and resets the layer. It then copies the lasting values into the draw-time fields.
	 */
	public void setImageData() {
		if (!getVisible() && (image != null)) destroyImage();
		if (image==null) return;

		x = getX();
		y = getY();
		scale = getScale();
		opacity = getAlpha();
		xcenter = getXcenter();
		ycenter = getYcenter();

		// A direct set made while an animation runs ends that animation, so the new value shows at
		// once.
		if ((move == 1) && setm) 		move = 0;
		if ((zoom == 1) && setz) 		zoom = 0;
		if ((alpha == 1) && seta) 		alpha = 0;

		seta = false;
		setz = false;
		setm = false;

		visible = true;
	}

	/**
	 * stime is the frame time in the same uptime milliseconds as the animation fields.
	 */
	public void render(Canvas canvas, long stime) {
		int ix, iy;
		int ir, ib;
		int width, height;
		int alpha;
		float zoom;

		if (!visible) return;

		if (image == null) return;
		width = image.getWidth();
		height = image.getHeight();

		alpha = opacity;
		zoom = scale;
		ix = ir = ib = iy = 0;

		if (this.move == 1) {
			// Linear interpolation. With sx = 0, tx = 100, stime 1000, ttime 1500 and a frame at
			// 1250, ix = 50.
			if (stime < this.ttime) {
				ix = (int) Math.round(1.0 * this.sx + 1.0 * (this.tx - this.sx) *
						(stime - this.stime) / (this.ttime - this.stime));
				iy = (int) Math.round(1.0 * this.sy + 1.0 * (this.ty - this.sy) *
						(stime - this.stime) / (this.ttime - this.stime));
			} else {
				this.move = 0;
			}
		}
		// Covers idle, armed and just-finished moves. A finished move shows x, which setMove
		// already set to the target.
		if (this.move != 1) {
			ix = x;
			iy = y;
		}
		ir += ix + width;
		ib += iy + height;

		if (this.alpha == 1) {
			if (stime < this.ttime_a) {
				// The step is computed in integer arithmetic before the conversion to double.
				double a = this.salpha + (this.talpha - this.salpha) * (stime - this.stime_a) / (this.ttime_a - this.stime_a);
				alpha = (int) (a + 0.5);
			} else {
				this.alpha = 0;
			}
		}
		if (this.alpha == 0) {
			alpha = opacity;
		}
		if (this.zoom == 1) {
			if (stime < this.ttime_z) {
				zoom = this.szoom + (this.tzoom - this.szoom) * (stime - this.stime_z) / (this.ttime_z - this.stime_z);
			} else {
				this.zoom = 0;
			}
		}
		if (this.zoom == 0) {
			zoom = this.scale;
		}
		// Spreads the extra size around the zoom centre. With width 200, zoom 150 and xcenter 50,
		// dwi = 100, so 25 pixels go left and 75 go right, and pixel 50 keeps its screen position.
		if (zoom != 100) {
			int dwi = (int)(width * zoom/100 - width);
			int dhe = (int)(height * zoom/100 - height);
			float iw = xcenter/(float) width * dwi;
			float id = (width-xcenter)/(float) width * dwi;
			float ih = ycenter/(float) height * dhe;
			float idh = (height-ycenter)/(float) height * dhe;
			// 誤差を調整しています
			ix -= iw;
			ir += id;
			iy -= ih;
			ib += idh;
		}
		// Converts centre-relative coordinates to canvas coordinates. On an 800-wide canvas, a
		// 200-wide image with x = 0 spans 300..500.
		ix = ix + avg.tScreenStatus.canvasWidth/2 - width/2;
		ir = ir + avg.tScreenStatus.canvasWidth/2 - width/2;
		iy = iy + avg.tScreenStatus.canvasHeight/2 - height/2;
		ib = ib + avg.tScreenStatus.canvasHeight/2 - height/2;

		// A fully transparent layer is skipped.
		if (alpha != 0) {
			drawable.setBounds(ix, iy, ir, ib);
			drawable.setAlpha(alpha);
			drawable.draw(canvas);
		}
	}

	/*
	 * プロパティ設定関数
	 */
	public void setXY(int x, int y) {
		avg.localdata.image[index].setXY(x, y);
		setm = true;
	}
	public void setX(int x) {
		avg.localdata.image[index].setX(x);
	}
	public void setY(int y) {
		avg.localdata.image[index].setY(y);
	}
	public void addXY(int x, int y) {
		avg.localdata.image[index].addXY(x, y);
	}
	public void addX(int x) {
		avg.localdata.image[index].addX(x);
	}
	public void addY(int y) {
		avg.localdata.image[index].addY(y);
	}
	public int getX() {
		return avg.localdata.image[index].getX();
	}
	public int getY() {
		return avg.localdata.image[index].getY();
  }
	public void setCenter(boolean center) {
		avg.localdata.image[index].setCenter(center);
	}
	/**
	 * Requires a loaded bitmap, because image is dereferenced directly.
	 */
	public int getWidth() {
		return image.getWidth();
	}
	public int getHeight() {
		return image.getHeight();
	}
	public void setScale(float zoom) {
		avg.localdata.image[index].setScale(zoom);
		setz = true;
	}
	public float getScale() {
		return avg.localdata.image[index].getScale();
	}
	public void setAlpha(int alpha) {
		avg.localdata.image[index].setAlpha(alpha);
		seta = true;
	}
	public int getAlpha() {
		return avg.localdata.image[index].getAlpha();
	}
	public void setXcenter(int x) {
		avg.localdata.image[index].setXcenter(x);
	}
	public void setYcenter(int y) {
		avg.localdata.image[index].setYcenter(y);
	}
	public int getXcenter() {
		return avg.localdata.image[index].getXcenter();
	}
	public int getYcenter() {
		return avg.localdata.image[index].getYcenter();
	}
	public void setPriority(int priority) {
		avg.localdata.image[index].setPriority(priority);
	}
	public int getPriority() {
		return avg.localdata.image[index].getPriority();
	}
	/**
	 * Takes its start from the lasting position and writes the target there at once, so saved
	 * state already holds the end point. If now is true, the move is only armed, and ttime keeps
	 * the duration t until animeStart.
	 */
	public void setMove(int x, int y, int t, boolean now) {
		sx = this.getX();
		sy = this.getY();
		tx = x;
		this.setX(x);
		ty = y;
		this.setY(y);
		if(now) {
			this.stime = -1;
			this.ttime = t;
			this.move = 2;
		} else {
			// Sets this.x to the target, so render falls back to the end position once the time
			// runs out.
			this.stime    = SystemClock.uptimeMillis();
			this.ttime    = this.stime + t;
			this.x    = x;
			this.y    = y;
			this.move = 1;
		}
	}
	public void setMoveEx(int sx, int sy, int tx, int ty, int t, boolean now) {
		this.sx = sx;
		this.sy = sy;
		this.tx = tx;
		this.setX(tx);
		this.ty = ty;
		this.setY(ty);
		if(now) {
			this.stime = -1;
			this.ttime = t;
			this.move = 2;
		} else {
			this.stime    = SystemClock.uptimeMillis();
			this.ttime    = this.stime + t;
			this.x    = tx;
			this.y    = ty;
			this.move = 1;
		}
	}
	/**
	 * Starts a move and a fade together with the same duration and the same armed or immediate
	 * choice.
	 */
	public void setMove(int x, int y, int t, int alpha, boolean now) {
		this.setMove(x, y, t, now);
		this.setAlpha(alpha, t, now);
	}
	public void setZoom(float zoom, int t, boolean now) {
		// Values are truncated to whole percentages. A zoom of 1.5 gives tzoom 150.
		szoom = (int)avg.localdata.image[index].getScale();
		tzoom = (int)(zoom*100);
		avg.localdata.image[index].setScale(tzoom);
		if(now) {
			this.stime_z = -1;
			this.ttime_z = t;
			this.zoom = 2;
		} else {
			this.stime_z    = SystemClock.uptimeMillis();
			this.ttime_z    = this.stime_z + t;
			this.scale    = tzoom;
			this.zoom = 1;
		}
	}
	public void setZoomEx(float szoom, float tzoom, int t, boolean now) {
		this.szoom = (int)(szoom*100);
		this.tzoom = (int)(tzoom*100);
		avg.localdata.image[index].setScale(this.tzoom);
		if(now) {
			this.stime_z = -1;
			this.ttime_z = t;
			this.zoom = 2;
		} else {
			this.stime_z    = SystemClock.uptimeMillis();
			this.ttime_z    = this.stime_z + t;
			this.scale    = this.tzoom;
			this.zoom = 1;
		}
	}
	public void setZoom(float zoom, int t, int xcenter, int ycenter, boolean now) {
		this.setZoom(zoom, t, now);
		this.setXcenter(xcenter);
		this.setYcenter(ycenter);
		// The local centre updates at once only for an immediate start. For an armed zoom, the
		// copy waits for setImageData.
		if (!now) {
			this.xcenter  = xcenter;
			this.ycenter  = ycenter;
		}
	}
	public void setAlpha(int alpha, int t, boolean now) {
		salpha = avg.localdata.image[index].getAlpha();
		// The target is clamped to 0..255, while salpha is taken as stored.
		if(alpha<0) {
			talpha  = 0;
		}else if(alpha>255) {
			talpha  = 255;
		}else{
	    talpha = alpha;
		}
		avg.localdata.image[index].setAlpha(talpha);
		if(now) {
			this.stime_a    = -1;
			this.ttime_a    = t;
			this.alpha = 2;
		} else {
			this.stime_a    = SystemClock.uptimeMillis();
			this.ttime_a    = this.stime_a + t;
			this.alpha = 1;
			this.opacity    = talpha;
		}
	}
	public void setAlphaEx(int salpha, int talpha, int t, boolean now) {
		this.salpha = salpha;
		this.talpha = talpha;
		// Only the target is clamped, so a caller-supplied salpha outside 0..255 is kept.
		if(talpha<0) {
			this.talpha  = 0;
		}else if(talpha>255) {
			this.talpha  = 255;
		}
		avg.localdata.image[index].setAlpha(this.talpha);
		if(now) {
			this.stime_a    = -1;
			this.ttime_a    = t;
			this.alpha = 2;
		} else {
			this.stime_a    = SystemClock.uptimeMillis();
			this.ttime_a    = this.stime_a + t;
			this.alpha = 1;
			this.opacity    = this.talpha;
		}
	}
	public void stopMove() {
		this.move = 0;
	}
	public void stopZoom() {
		this.zoom = 0;
	}
	public void stopAlpha() {
		this.alpha = 0;
	}
	public boolean isMove() {
		return(this.move == 1);
	}
	public boolean isZoom() {
		return(this.zoom == 1);
	}
	public boolean isAlpha() {
		return(this.alpha == 1);
	}
	public boolean isAnime() {
		return(this.move == 1 || this.zoom == 1 || this.alpha == 1);
	}
	/**
	 * Starts every armed animation at the shared time now. Adding now turns each stored duration
	 * into an end time, and the local target values are refreshed from the lasting entry.
	 */
	public void animeStart(long now) {
		if (this.move == 2) {
			this.stime    = now;
			this.ttime += now;
			this.x    = this.getX();
			this.y    = this.getY();
			this.move = 1;
		}
		if (this.alpha == 2) {
			this.stime_a    = now;
			this.ttime_a    += now;
			this.alpha = 1;
			this.opacity    = this.getAlpha();
		}
		if (this.zoom == 2) {
			this.stime_z    = now;
			this.ttime_z    += now;
			this.scale    = this.getScale();
			this.zoom = 1;
		}
	}
	public void stopAnime() {
		this.move = 0;
		this.alpha = 0;
		this.zoom = 0;
	}
	/**
	 * Despite the name, this arms the move by setting state 2 rather than stopping it.
	 */
	public void isMoveStop() {
		this.move = 2;
	}
	public void isZoomStop() {
		this.zoom = 2;
	}
	public void isAlphaStop() {
		this.alpha = 2;
	}
	/**
	 * Drops any armed animation that was never started and marks the layer visible.
	 */
	public void animeReserve() {
		if (this.move == 2)  this.move  = 0;
		if (this.zoom == 2)  this.zoom = 0;
		if (this.alpha == 2) this.alpha = 0;

		avg.localdata.image[index].setVisible(true);
	}

	/**
	 * Keeps the bitmap. The next setImageData sees the hidden entry and frees it.
	 */
	public void clearImage() {
		avg.localdata.image[index].setFileName(null);
		setVisible(false);
	}
	/**
	 * Frees both the layer bitmap and the drawable's bitmap, then clears both references so that
	 * later calls see an empty layer.
	 */
	private void imageRecycle() {
		if (image!=null) {
			image.recycle();
			image = null;
		}
		if (drawable!=null) {
			if (drawable.getBitmap()!=null) drawable.getBitmap().recycle();
			drawable = null;
		}
	}

}
