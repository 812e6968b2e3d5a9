package net.torrario.avg.sakuranoreply_gp;

/**
 * One character of a TString as the message window draws it.
 */
public class TCharacter {
	public char character;
	/** "" for a font character, or the image name of a gaiji character. */
	public String excharacter = "";
	public int color;
	public int wait;
	public int pitch;
	public boolean isName;
}
