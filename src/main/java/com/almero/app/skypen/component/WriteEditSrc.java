package com.almero.app.skypen.component;

import java.io.Serializable;

/**
 * Handwriting image of a page in the old Java-serialised note format (SkyPenDataNormal).
 */
public class WriteEditSrc implements Serializable {
	public byte[] mImgByte;

	public WriteEditSrc() {

	}
}
