package com.zalrezo.ad.mode;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** 图片广告 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageInfo {

	/**
	 * Jackson fills these from the server JSON; unknown keys are ignored, so extra fields do not
	 * fail parsing.
	 */
	private String guid;
	private String imageUrl;
	private String linkUrl;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
