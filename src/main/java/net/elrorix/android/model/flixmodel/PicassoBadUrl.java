/*
 * Holds one image URL, set once in the constructor and read back unchanged.
 */
package net.elrorix.android.model.flixmodel;

public class PicassoBadUrl extends ElrorixData {
	
	private final String imageUrl;
	
	public PicassoBadUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
