package net.torrario.avg.sakuranoreply_gp;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A message text: an optional speaker name in 【】 at its start, then the body, with '\n' passed
 * through. Reading starts after the name; setDefaultStringIndex goes back to the start, name
 * included.
 */
public class TString {
	private String text;
	private int color;
	private int fontSize;
	private Paint paint;
	private int nameEnd;
	private int index;

	public TString(String text, int fontSize, Paint paint) {
		this(text, Color.WHITE, fontSize, paint);
	}

	public TString(String text, int color, int fontSize, Paint paint) {
		this.text = text;
		this.color = color;
		this.fontSize = fontSize;
		this.paint = paint;
		nameEnd = text.startsWith("【") && text.indexOf('】') > 0 ? text.indexOf('】') + 1 : 0;
		index = nameEnd;
	}

	public void setDefaultStringIndex() {
		index = 0;
	}

	/**
	 * Returns null at the end of the text.
	 */
	public TCharacter getCharacter(Paint paint) {
		if (index >= text.length()) return null;
		TCharacter c = new TCharacter();
		c.isName = index < nameEnd;
		c.character = text.charAt(index++);
		c.color = color;
		c.wait = 0;
		c.pitch = (int) paint.measureText(String.valueOf(c.character));
		// the six gaiji characters are drawn from images
		if ("―…外～▼○".indexOf(c.character) >= 0) {
			c.excharacter = String.format("gaiji%04x", (int) c.character);
		}
		return c;
	}

	/**
	 * The speaker's name without its brackets, or "" when the text has none.
	 */
	public String getName() {
		return nameEnd == 0 ? "" : text.substring(1, nameEnd - 1);
	}

	/**
	 * The name's width in pixels: measured with the paint, or one font size per character.
	 */
	public int getNameWidth(boolean measure) {
		if (measure) {
			return (int) paint.measureText(getName());
		}
		return getName().length() * fontSize;
	}
}
