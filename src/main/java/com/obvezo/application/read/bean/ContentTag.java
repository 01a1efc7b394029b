/*
 * Wraps one parsed tag and collects the content items that belong to it. For an svg start tag it
 * renders the SVG markup through the tag's tree node, and for an img tag it gives the image path
 * from the src attribute or, failing that, from recindex.
 */
package com.obvezo.application.read.bean;

import com.obvezo.application.read.pub.HtmlAttributes;
import com.obvezo.application.read.pub.PageSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析到的标签对象，保存该标签下的内容项，可拿到svg代码和图片路径
 */
public class ContentTag {

	/**
	 * The parsed tag whose name, type and raw content drive every query in this class.
	 */
	private TagRaw tagRaw;

	private List<ContentItem> contentItems;

	public ContentTag(TagRaw tagRaw) {
		this.tagRaw = tagRaw;
	}

	public String getSvgContent(PageSlot ps) {
		if(isSvg()){
			// Rendering starts at this tag's tree node, so the output also holds every nested
			// child of the svg element.
			return tagRaw.treeNode.render(ps);
		}
		return null;
	}

	public List<ContentItem> getContentItems() {
		return contentItems;
	}

	/**
	 * The list is created on first use, so getContentItems returns null until an item is added.
	 * Each item gets a back-reference to this tag, and its index is its position in the list:
	 * items added in turn get 0, 1, 2.
	 */
	public void addContentItem(ContentItem ci) {
		if (contentItems == null) {
			contentItems = new ArrayList<ContentItem>(5);
		}
		ci.tag = this;
		ci.index = contentItems.size();
		contentItems.add(ci);
	}

	public TagRaw getTagRaw() {
		return tagRaw;
	}

	public boolean isImage() {
		return "img".equals(tagRaw.tagName);
	}

	public boolean isSvg(){
		// 开始标签
		return "svg".equals(tagRaw.tagName) && tagRaw.type == 1;
	}

	/**
	 * 计算显示的文本
	 */
	public String getContentText() {
		// hr gives an empty string. img gives its src attribute, which is null when absent. svg
		// gives the raw tag content wrapped in angle brackets. Any other tag gives null.
		if (tagRaw.tagName.equals("hr")) {
			return "";
		} else if (tagRaw.tagName.equals("img")) {
			return HtmlAttributes.getAttribute("src", tagRaw.tagContent);
		}
		else if (tagRaw.tagName.equals("svg")) {
			return "<" + tagRaw.tagContent + ">";
		}
		return null;
	}

	/**
	 * 获取图片的路径
	 */
	public String getImageSource() {
		if (isImage()) {
			String src = HtmlAttributes.getAttribute("src",
					tagRaw.tagContent);
			if (src == null) {
				src = HtmlAttributes.getAttribute("recindex",
						tagRaw.tagContent);
				// The recindex value gets a prefix so callers can tell it from a src path:
				// recindex="5" becomes "recindex:5".
				if (src != null) {
					src = "recindex:" + src;
				}
			}
			return src;
		}
		return null;
	}

	@Override
	public String toString() {
		return "ContentTag [tagRaw=" + tagRaw + ", contentItemList="
				+ contentItems + "]";
	}
}
