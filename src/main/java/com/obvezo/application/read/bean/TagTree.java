/*
 * Builds a nesting tree from a flat sequence of tags fed to addTag in document order, and repairs
 * unmatched end tags by inserting a closing tag. Each node pairs a start tag with its end tag, and
 * for a self-closing tag both fields are the same object. The other methods then walk the finished
 * tree: findTagAt maps a file position to a tag, findByTagName searches depth-first, render prints
 * indented markup, and clear drops the links.
 */
package com.obvezo.application.read.bean;

import android.text.TextUtils;

import com.obvezo.application.read.pub.PageSlot;

import java.util.ArrayList;
import java.util.List;

public class TagTree {
	// 根据父子标签之间的包含关系建立树形逻辑结构
	public TagTree parent;
	public List<TagTree> children;

	// 起始标签与结束标签
	public TagRaw startTag;
	public TagRaw endTag;

	// 标签在子级中的顺序
	public int index;

	// 当前标签所处层级
	private int level;

	public TagTree(TagTree parent, int level, int index) {
		this.parent = parent;
		this.level = level;
		this.index = index;
	}
	
	public TagRaw findTagAt(int position) {
		// A node covers positions from its start tag's start up to its end tag's content end. A
		// position inside the start tag or at or after the end tag's start returns that tag.
		// Positions between children that no child covers give null. The node must already be
		// closed.
		if (startTag.startFilePosition <= position && endTag.contentEndPosition > position) {
			if (startTag.contentEndPosition > position) {
				return startTag;
			}
			else if (endTag.startFilePosition <= position) {
				return endTag;
			}
			else if (children == null) {
				return null;
			}
			for (TagTree tree : children) {
				TagRaw child = tree.findTagAt(position);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}
	
	public TagTree findByTagName(String tagName) {
		if (tagName.equals(startTag.tagName)) {
			return this;
		}
		if (children != null) {
			for (TagTree tree : children) {
				TagTree child = tree.findByTagName(tagName);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}
	
	public String render(PageSlot ps) {
		return render(ps, false);
	}
	
	/**
	 * Children are always rendered without end-tag text, whatever withText is. The output adds no
	 * line breaks, only 4 spaces of indent per level, so a level-2 node is prefixed by 8 spaces.
	 */
	public String render(PageSlot ps, boolean withText) {
		StringBuilder sb = new StringBuilder();
		StringBuilder prefix = new StringBuilder();
		for (int i = level; i > 0; i--) {
			prefix.append("    ");
		}
		String text = null;
		if (ps != null) {
			text = ps.getText(startTag);
		}
		if (startTag != endTag) {
			sb.append(prefix).append("<").append(startTag.tagContent).append(">");
			if (!TextUtils.isEmpty(text)) {
				sb.append(prefix).append("    ").append(text);
			}
			if (children != null) {
				for (TagTree tree : children) {
					sb.append(tree.render(ps));
				}
			}
			sb.append(prefix).append("<").append(endTag.tagContent).append(">");
			
			if (withText) {
				if (ps != null) {
					text = ps.getText(endTag);
				}
				if (!TextUtils.isEmpty(text)) {
					sb.append(prefix).append(text);
				}
			}
		}
		else {
			// A self-closing tag prints only its name, so its attributes are dropped.
			sb.append(prefix).append("<").append(startTag.tagName)
				.append(" />");
			if (!TextUtils.isEmpty(text)) {
				sb.append(prefix).append(text);
			}
		}
		return sb.toString();
	}

	/**
	 * Only the tree links are cleared. The TagRaw objects keep their treeNode references.
	 */
	public void clear() {
		parent = null;
		startTag = null;
		endTag = null;
		if (children != null) {
			for (TagTree tree : children) {
				tree.clear();
			}
			children.clear();
			children = null;
		}
	}

//	添加标签并重新建立父子关系
//	有可能存在解析错误，选择以父标签为主重构标签解析
	public boolean addTag(TagRaw tR) {
		// On an empty node, a start tag opens it and a self-closing tag fills both start and end.
		// An end tag is refused. An error-type tag (3) is accepted but not stored.
		if (startTag == null) {
			tR.treeNode = this;
			switch (tR.type) {
			case 1:
				startTag = tR;
				return true;
			case 2:
				return false;
			case 0:
				startTag = tR;
				break;
			default:
				return true;
			}
		} else if (endTag != null) {
			// A closed node refuses every tag, so the parent appends a new sibling for it.
			return false;
		} else {
			switch (tR.type) {
			case 0:
			case 1: {
				TagTree tree = null;
				if (children == null) {
					children = new ArrayList<TagTree>();
				} else {
					// The last child gets the tag first, since only it can still be open. If it
					// refuses, a new child is added one level deeper.
					tree = children.get(children.size() - 1);
					if (tree.addTag(tR)) {
						return true;
					}
				}
				tree = new TagTree(this, level + 1, children.size());
				children.add(tree);
				return tree.addTag(tR);
			}
			case 2:
				tR.treeNode = this;
				// With no children, any end tag closes this node, whatever its name.
				if (children == null) {
					break;
				} else {
					TagTree tree = children.get(children.size() - 1);
					if (tree.addTag(tR)) {
						return true;
					} else {
						// For <div><p><b></b></div>, the end div is refused by the closed b. p's
						// name does not match, so p gets a made-up end p and refuses. div's name
						// then matches, so div closes on the end div.
						if (startTag.tagName.equals(tR.tagName)) {
							break;
						} else {
							// 结束标签与当前标签不匹配时，为当前标签补一个结束标签
							endTag = new TagRaw();
							endTag.index = tR.index;
							endTag.tagName = startTag.tagName;
							endTag.tagContent = "/" + startTag.tagContent;
							endTag.type = 2;
							endTag.startFilePosition = tR.startFilePosition;
							endTag.endFilePosition = tR.startFilePosition;
							endTag.prevTag = tR.prevTag;
							endTag.nextTag = tR;
							endTag.treeNode = this;
							endTag.contentEndPosition = tR.contentEndPosition; 
							// The made-up end tag is spliced into the document chain just before
							// tR. Returning false then lets an ancestor try to match tR.
							tR.prevTag = endTag;
							return false;
						}
					}
				}
			default:
				return true;
			}
		}
		endTag = tR;
		return true;
	}

	@Override
	public String toString() {
		return "TagTree [level=" + level + ", startTagRaw=" + startTag.tagName
				+ ", endTagRaw=" + endTag.tagName + "]";
	}
}
