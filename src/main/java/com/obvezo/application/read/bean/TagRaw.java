/*
 * One tag from parsed markup. It is linked in document order through prevTag and nextTag, and into
 * the nesting tree through treeNode. Ancestor queries climb the tree by following each node's
 * parent start tag. The walk methods move along the prevTag/nextTag chain and stop at body
 * boundaries or at tags with buffered content.
 */
package com.obvezo.application.read.bean;

import com.obvezo.application.read.pub.HtmlAttributes;

/**
 * 内容标签基本信息
 */
public class TagRaw {
	// 序号
	public int index;
	// 类型：0 自闭合、1 开始、2 结束、3 错误
	public int type = 3;
	// 标签名
	public String tagName;
	public String tagContent;
	// 标签的起止位置
	public int startFilePosition;
	public int endFilePosition;
	/**
	 * -2 is the initial value, and the walk methods test for it explicitly.
	 */
	public int bufferEnd = -2;
	public int bufferStart = -2;
	public TagTree treeNode;
	public TagRaw prevTag;
	public TagRaw nextTag;
	// 标签内容结束位置
	public int contentEndPosition;

	/**
	 * 判断标签是否在body标签下
	 */
	public boolean isInBody() {
		return isWithinTag("body");
	}

	/**
	 * Compares the tag names of this tag and each ancestor start tag in turn, so a tag named like
	 * the target counts as within it. Each tag on the way up must have a treeNode, because
	 * getParent reads it without a null check.
	 */
	public boolean isWithinTag(String tag) {
		if (tagName.equals(tag)) {
			return true;
		}
		TagRaw parent = getParent();
		if (parent != null) {
			return parent.isWithinTag(tag);
		}
		return false;
	}

	public TagRaw getParent() {
		if (treeNode.parent != null) {
			return treeNode.parent.startTag;
		} else {
			return null;
		}
	}

	/**
	 * 是否是已知的标签
	 */
	public boolean isKnownTag() {
		return HtmlAttributes.isKnownTag(tagName);
	}

	public boolean isFollowedByBodyEnd() {
		TagRaw tag = this;
		// Walks forward and gives false at hr, img, or a tag whose bufferStart is 0 or more or
		// still -2; only other bufferStart values let the walk go on.
		while (tag != null) {
			if ("body".equals(tag.tagName)
					&& tag.type == 2) {
				return true;
			} else if ("hr".equals(tag.tagName)
					|| "img".equals(tag.tagName)
					|| tag.bufferStart >= 0) {
				return false;
			} else if (tag.bufferStart == -2) {
				return false;
			} else {
				tag = tag.nextTag;
			}
		}
		// Running off the end of the chain with no stopping tag counts as reaching the body end.
		return true;
	}

	/**
	 * Mirrors isFollowedByBodyEnd but walks backward through prevTag and succeeds at a body start
	 * tag (type 1).
	 */
	public boolean isPrecededByBodyStart() {
		TagRaw tag = this;
		while (tag != null) {
			if ("body".equals(tag.tagName)
					&& tag.type == 1) {
				return true;
			} else if ("hr".equals(tag.tagName)
					|| "img".equals(tag.tagName)
					|| tag.bufferStart >= 0) {
				return false;
			} else if (tag.bufferStart == -2) {
				return false;
			} else {
				tag = tag.prevTag;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		String type = "TagRaw [type=";
		// A type outside 0 to 3 adds nothing after "type=".
		switch (this.type) {
		case 0:
			type += "single";
			break;
		case 1:
			type += "start";
			break;
		case 2:
			type += "end";
			break;
		case 3:
			type += "error";
			break;
		}
		return type + ", tagName=" + tagName + ", startFilePosition=" + startFilePosition
				+ ", endFilePosition=" + endFilePosition + "]";
	}
}
