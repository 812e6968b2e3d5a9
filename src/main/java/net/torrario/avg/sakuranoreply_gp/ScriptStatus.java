/*
 * Holds two script names and a counter, converts them to and from a comma-separated save string,
 * and copies itself with clone.
 */
package net.torrario.avg.sakuranoreply_gp;

import java.io.Serializable;

class ScriptStatus implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    String name;
    String name2;
    int counter;
    public void setName(String path) {
    	try {
    		// Keeps the text between the last '/' and the last '.', so "data/s01.txt" gives "s01";
    		// with no '.' the end index is -1, substring throws, and the whole path is kept.
    		name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    	} catch (StringIndexOutOfBoundsException e) {
    		name = path;
    	}
    }
    public String getName() {
    	return name;
    }
    public void setName2(String path) {
    	try {
    		name2 = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    	} catch (StringIndexOutOfBoundsException e) {
    		name2 = path;
    	}
    }
    public String getName2() {
    	return name2;
    }
    public void setCounter(int counter) {
    	this.counter = counter;
    }
    public int getCounter() {
    	return counter;
    }
    public void setSaveString(String saveStr) {
    	String[] strs = saveStr.split(",");
    	// A null name is written by getSaveString as the text "null", so that text is mapped back
    	// to null; input that does not split into exactly three parts leaves every field
    	// unchanged.
    	if (strs.length == 3) {
    		name = strs[0].equals("null") ? null : strs[0];
    		name2 = strs[1].equals("null") ? null : strs[1];
    		counter = Integer.parseInt(strs[2]);
    	}
    }
    public String getSaveString() {
    	return name + "," + name2 + "," + counter;
    }
    @Override
    public ScriptStatus clone() {
    	try {
    		return (ScriptStatus) super.clone();
    	} catch (CloneNotSupportedException e) {
    		throw new InternalError(e.toString());
    	}
    }
}
