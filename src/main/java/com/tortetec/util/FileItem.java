package com.tortetec.util;

/** One file of the camera's list (cmd 3015). */
public class FileItem {
	public String NAME;
	/** The camera path, e.g. A:\CARDV\MOVIE\x.MP4 */
	public String FPATH;
	public String TIME;
}
