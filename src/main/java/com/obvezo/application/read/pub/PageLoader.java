/*
 * Serves chapters, layout groups, reading progress and images for a book opened through one shared
 * PubReader. Three PageSlot objects cache parsed chapters. switchToChapter brings the wanted one
 * into slots[0], and parsing and group searches then read only slots[0], so a group's chapter must
 * be current before its tags are parsed. Groups are built by walking the raw tag chain between
 * known tags and turning each tag into content items that PageSequence lays out.
 */
package com.obvezo.application.read.pub;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obvezo.application.R;
import com.obvezo.application.glide.book.PubImageResource;
import com.obvezo.application.glide.book.PubSvgResource;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.ContentItem;
import com.obvezo.application.read.bean.ContentTag;
import com.obvezo.application.read.bean.TagRaw;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.read.ChapterManager;
import com.obvezo.application.read.read.ElementGroup;
import com.obvezo.application.read.read.PageRenderer;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.Logger;
import com.obvezo.view.tree.TreeNode;

import java.util.List;

public class PageLoader extends ChapterManager {

    private PubReader sharedState;
    // 三个槽位缓存最近加载的章节，slots[0] 为当前章节
    private PageSlot[] slots;

    public PageLoader(PageRenderer renderer) {
        super(renderer);
        sharedState = new PubReader();
        slots = new PageSlot[3];
        slots[0] = new PageSlot(sharedState);
        slots[1] = new PageSlot(sharedState);
        slots[2] = new PageSlot(sharedState);
    }

    /**
     * Builds the content items of one tag from the current slot's text. An image tag gets a link
     * item and then still goes through the text step below, while an SVG tag returns with only its
     * link item.
     */
    private ContentTag parseContent(TagRaw tagRaw) {
        PageSlot slot = currentSlot();
        ContentTag content = new ContentTag(tagRaw);
        int chapterId = slot.getChapterId();
        if (content.isImage()) {
            ContentItem contentItem = new ContentItem();
            contentItem.position = tagRaw.startFilePosition;
            String link = content.getImageSource();
            PubImageResource resource = new PubImageResource(sharedState.getPath(), sharedState.getBook(), renderer.getVisibleWidth(), renderer.getVisibleHeight(), chapterId, link);
            LinkItem linkItem = new LinkItem(link, resource);
            if (!content.isImage() || TextUtils.isEmpty(linkItem.link)) {
                linkItem.setDamaged(true);
                linkItem.setWidth(AndroidUtils.dpToPx(100.0F));
                linkItem.setHeight(AndroidUtils.dpToPx(100.0F));
            } else {
                try {
                    // The image is decoded now, synchronously, only to learn its intrinsic size; a
                    // null result, a zero size or an exception marks the link damaged with a 100dp
                    // square.
                    Drawable drawable = loadDrawable(linkItem);
                    if (drawable != null && drawable.getIntrinsicWidth() > 0
                            && drawable.getIntrinsicHeight() > 0) {
                        linkItem.setWidth(drawable.getIntrinsicWidth());
                        linkItem.setHeight(drawable.getIntrinsicHeight());
                    } else {
                        linkItem.setDamaged(true);
                        linkItem.setWidth(AndroidUtils.dpToPx(100.0F));
                        linkItem.setHeight(AndroidUtils.dpToPx(100.0F));
                    }
                } catch (Exception ignored) {
                    linkItem.setDamaged(true);
                    linkItem.setWidth(AndroidUtils.dpToPx(100.0F));
                    linkItem.setHeight(AndroidUtils.dpToPx(100.0F));
                }
            }
            contentItem.link = linkItem;
            content.addContentItem(contentItem);
        } else if (content.isSvg()) {
            ContentItem contentItem = new ContentItem();
            contentItem.position = tagRaw.startFilePosition;
            String svg = content.getSvgContent(slot);
            PubSvgResource resource = new PubSvgResource(sharedState.getPath(), sharedState.getBook(), renderer.getVisibleWidth(), renderer.getVisibleHeight(), chapterId, svg);
            LinkItem linkItem = new LinkItem(svg, resource);
            // The size comes from the viewBox numbers: width is the third minus the first and
            // height the fourth minus the second, so "0 0 300 150" gives 300 by 150. A missing
            // viewBox, fewer than four space-separated parts or a non-integer value gives a 100dp
            // square.
            String viewBox = HtmlAttributes.getAttribute("viewBox", tagRaw.tagContent);
            if (TextUtils.isEmpty(viewBox)) {
                linkItem.setWidth(AndroidUtils.dpToPx(100.0F));
                linkItem.setHeight(AndroidUtils.dpToPx(100.0F));
            } else {
                String points[] = viewBox.split(" ");
                try {
                    linkItem.setWidth(Integer.parseInt(points[2]) - Integer.parseInt(points[0]));
                    linkItem.setHeight(Integer.parseInt(points[3]) - Integer.parseInt(points[1]));
                } catch (Exception ignored) {
                    linkItem.setWidth(AndroidUtils.dpToPx(100.0F));
                    linkItem.setHeight(AndroidUtils.dpToPx(100.0F));
                }
            }
            contentItem.link = linkItem;
            content.addContentItem(contentItem);
            return content;
        }
        char[] chars = slot.getChars(tagRaw);
        if (chars != null && chars.length > 0) {
            // offsets runs parallel to chars and holds each character's file position, which
            // becomes the position of the item that character starts.
            int offsets[] = slot.getOffsets(tagRaw);
            StringBuilder word = new StringBuilder();
            StringBuilder surrogate = new StringBuilder();
            ContentItem contentItem = null;
            int offset = 0;
            // 字母和数字连成一个单词，高代理字符与其后的字符合并为一项
            for (int i = 0; i < chars.length; i++) {
                if (contentItem == null) {
                    contentItem = new ContentItem();
                    offset = offsets[i];
                }
                char c = chars[i];
                // ASCII letters and digits build a word, and an apostrophe joins only after at
                // least one of them. For "ab c" the items are "ab" at offsets[0], " " at
                // offsets[2], and "c" at offsets[3] from the flush after the loop.
                if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || (c == '\'' && word.length() > 0)) {
                    word.append(c);
                } else if (c >= 0xD800 && c <= 0xDBFF) {
                    surrogate.append(c);
                } else {
                    if (word.length() > 0) {
                        contentItem.position = offset;
                        contentItem.text = word.toString();
                        word.delete(0, word.length());
                        content.addContentItem(contentItem);
                        contentItem = new ContentItem();
                        // The finished word keeps the saved offset; the current character, or the
                        // high surrogate pending before it, starts a new item at its own offset.
                        offset = offsets[i - surrogate.length()];
                    }
                    if (surrogate.length() > 0) {
                        surrogate.append(c);
                        contentItem.position = offset;
                        contentItem.text = surrogate.toString();
                        surrogate.delete(0, surrogate.length());
                    } else {
                        contentItem.position = offset;
                        contentItem.text = String.valueOf(c);
                    }
                    content.addContentItem(contentItem);
                    contentItem = null;
                }
            }
            // A word that reaches the end of the text has no terminating character, so it is
            // flushed here.
            if (word.length() > 0) {
                contentItem = new ContentItem();
                contentItem.position = offset;
                contentItem.text = word.toString();
                content.addContentItem(contentItem);
            }
        }
        return content;
    }

    /**
     * Grows a group forward from contentTag until the last tag is a known tag or the chain ends.
     * That closing known tag is also the first tag of the next group. A group holding only its
     * seed tag means nothing follows, and null is returned.
     */
    private ElementGroup searchForward(int chapterId, ContentTag contentTag) {
        PageSequence group = new PageSequence();
        group.setIndex(chapterId);
        group.tags.add(contentTag);
        while (true) {
            if (group.endsChapter()) {
                break;
            }
            TagRaw last = group.tags.get(group.tags.size() - 1).getTagRaw();
            TagRaw next = last.nextTag;
            if (next == null) {
                break;
            }
            group.tags.add(parseContent(next));
        }
        if (!group.hasContent()) {
            Logger.info("找不到合适的段内容");
            return null;
        }
        return group;
    }

    /**
     * Mirror of searchForward: it prepends earlier tags until the first one is a known tag, so the
     * group ends with contentTag.
     */
    private ElementGroup searchBackward(int chapterId, ContentTag contentTag) {
        PageSequence group = new PageSequence();
        group.setIndex(chapterId);
        group.tags.add(contentTag);
        while (true) {
            if (group.startsChapter()) {
                break;
            }
            TagRaw first = group.tags.get(0).getTagRaw();
            TagRaw prev = first.prevTag;
            if (prev == null) {
                break;
            }
            group.tags.add(0, parseContent(prev));
        }
        if (!group.hasContent()) {
            return null;
        }
        return group;
    }

    /**
     * Brings chapterId into slots[0], swapping in a cached chapter or freeing a slot and loading
     * into it. A failed load resets the slot and returns false, as does an id outside 0 to the
     * page count minus one.
     */
    private boolean switchToChapter(int chapterId) {
        if (slots[0].getChapterId() == chapterId) return true;
        if (slots[1].getChapterId() == chapterId) {
            PageSlot t = slots[0]; slots[0] = slots[1]; slots[1] = t;
            return true;
        }
        if (slots[2].getChapterId() == chapterId) {
            PageSlot t = slots[0]; slots[0] = slots[2]; slots[2] = t;
            return true;
        }
        if (chapterId >= 0 && chapterId < sharedState.getPageSize()) {
            prepareSlot(chapterId);
            slots[0].loadChapter(chapterId);
            if (slots[0].isFailed()) {
                Logger.warn("章节内容错误");
                slots[0].reset();
                return false;
            }
            return true;
        }
        Logger.warn("指定章节id超出范围");
        return false;
    }

    // 为新章节腾出 slots[0]：优先使用空槽，否则换出离目标章节最远的槽位
    private void prepareSlot(int chapterId) {
        // -1000 marks an empty slot, as set by PageSlot.reset.
        if (slots[0].getChapterId() == -1000) return;
        if (slots[1].getChapterId() == -1000) {
            PageSlot t = slots[0]; slots[0] = slots[1]; slots[1] = t;
            return;
        }
        if (slots[2].getChapterId() == -1000) {
            PageSlot t = slots[0]; slots[0] = slots[2]; slots[2] = t;
            return;
        }
        // Distances decide which cached chapter is dropped. With slots holding 5, 4 and 6 and a
        // target of 8, the distances are 3, 4 and 2, so chapter 4 is moved into slots[0] and
        // replaced while chapter 5 stays in slots[1].
        int curDist = Math.abs(chapterId - slots[0].getChapterId());
        int prevDist = Math.abs(chapterId - slots[1].getChapterId());
        int nextDist = Math.abs(chapterId - slots[2].getChapterId());
        if (curDist > prevDist && curDist > nextDist) return;
        if (prevDist > curDist && prevDist > nextDist) {
            PageSlot t = slots[0]; slots[0] = slots[1]; slots[1] = t;
            return;
        }
        if (nextDist > curDist && nextDist > prevDist) {
            PageSlot t = slots[0]; slots[0] = slots[2]; slots[2] = t;
            return;
        }
        // When no slot is strictly farthest, slots[1] is replaced; for example, slots 3, 7 and 6
        // with a target of 5 give distances 2, 2 and 1.
        PageSlot t = slots[0]; slots[0] = slots[1]; slots[1] = t;
    }

    private PageSlot currentSlot() {
        return slots[0];
    }

    @Override
    public float getProgress(int chapterId, int startSeen) {
        // Each chapter takes an equal share of the book, and the within-chapter fraction is scaled
        // into that share. With 4 chapters, chapterId 2 and a chapter fraction of 0.5, the result
        // is 0.5 + 0.125 = 0.625. A startSeen of 0 or a failed switch gives the chapter's start.
        float progress = 1f / getChapterCount();
        if (startSeen == 0) {
            return progress * chapterId;
        }
        if (!switchToChapter(chapterId)) {
            return progress * chapterId;
        }
        PageSlot slot = currentSlot();
        return progress * chapterId + slot.getProgress(startSeen) / getChapterCount();
    }

    @Override
    public int getChapterCount() {
        return sharedState.getPageSize();
    }

    @Override
    public int getOffsetForRatio(int chapterId, float p) {
        if (!switchToChapter(chapterId)) {
            return 0;
        }
        return currentSlot().getOffsetForRatio(p);
    }

    @Override
    public int findPageId(int chapterId, String href) {
        return sharedState.findPageId(chapterId, href);
    }

    @Override
    public Drawable loadDrawable(LinkItem linkItem) {
        MultiTransformation transformation;
        if (renderer.getConfiguration().isNight()) {
            transformation = new MultiTransformation(new CenterCrop(), new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(-0.3f));
        } else {
            transformation = new MultiTransformation(new CenterCrop());
        }
        RequestManager requestManager = Glide.with(renderer.getContext());
        try {
            // submit().get() blocks until the image is decoded. Memory and disk caching are off,
            // so each call decodes again. Any failure is logged and yields null.
            return requestManager.load(linkItem.resource).apply(RequestOptions.bitmapTransform(transformation)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).submit().get();
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public Chapter getChapter(int chapterId, int offset, int direction) {
        // The offset argument is not used; the result depends only on chapterId and direction.
        return sharedState.getChapter(chapterId, direction);
    }

    @Override
    public ElementGroup firstGroup(int chapterId) {
        if (currentSlot().getChapterId() != chapterId) {
            if (chapterId >= sharedState.getPageSize()) return null;
            if (!switchToChapter(chapterId)) return null;
        }
        return searchForward(chapterId, parseContent(currentSlot().getBody().startTag));
    }

    @Override
    public ElementGroup nextGroup(ElementGroup group) {
        int chapterId = group.getIndex();
        if (currentSlot().getChapterId() != group.getIndex() && !switchToChapter(chapterId)) {
            return null;
        }
        // getLastTag is the group's last tag, which layoutLine does not draw. The next group
        // starts from it, so each tag is drawn once.
        ContentTag last = group.getLastTag();
        // No next group exists once the shared last tag sits directly before the body's closing
        // tag.
        if (last.getTagRaw().isFollowedByBodyEnd()) {
            return null;
        }
        return searchForward(chapterId, last);
    }

    @Override
    public boolean openBook(Book book) {
        sharedState.openBook(book);
        return true;
    }

    @Override
    public ElementGroup lastGroup(int chapterId) {
        if (currentSlot().getChapterId() != chapterId) {
            if (chapterId < 0) return null;
            if (!switchToChapter(chapterId)) return null;
        }
        return searchBackward(chapterId, parseContent(currentSlot().getBody().endTag));
    }

    @Override
    public ElementGroup previousGroup(ElementGroup group) {
        int chapterId = group.getIndex();
        if (currentSlot().getChapterId() != group.getIndex() && !switchToChapter(chapterId)) {
            return null;
        }
        // getFirstTag is the group's first tag; the earlier group is built back from it and ends
        // with it.
        ContentTag first = group.getFirstTag();
        if (first.getTagRaw().isPrecededByBodyStart()) {
            return null;
        }
        return searchBackward(chapterId, first);
    }

    @Override
    public String getTitle(int chapterId, int startOffset) {
        return sharedState.getTitle(chapterId);
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        return sharedState.getChapters();
    }

    @Override
    public Drawable getDamagedImage() {
        try {
            return Glide.with(renderer.getContext()).load(R.drawable.damaged_image).submit().get();
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public ElementGroup groupAt(int chapterId, int visibleStart) {
        if (currentSlot().getChapterId() != chapterId) {
            int count = getChapterCount();
            // A chapter that fails to load is skipped for the next one, and visibleStart falls
            // back to 0 so reading starts at that chapter's beginning; running past the last
            // chapter returns null.
            while (!switchToChapter(chapterId)) {
                chapterId++;
                if (chapterId >= count) {
                    return null;
                }
                visibleStart = 0;
            }
        }
        PageSlot slot = currentSlot();
        TagRaw node = slot.getNodeAt(visibleStart);
        // Inside the body, the search starts at the nearest known tag at or before the position.
        // Outside it, a position past the end of the opening body tag starts from the last known
        // tag before the body's end, and any other position starts from the body start.
        if (node != null && node.isInBody()) {
            while (!node.isKnownTag()) {
                node = node.prevTag;
            }
        } else {
            node = slot.getBody().startTag;
            if (node.endFilePosition < visibleStart) {
                Logger.info("找不到合适的标签位置，跳转到结尾位置");
                node = slot.getBody().endTag;
                while (!node.isKnownTag()) {
                    node = node.prevTag;
                }
            } else {
                Logger.info("找不到合适的标签位置，跳转到开始位置");
            }
        }
        // If no group can grow forward from that tag, one is built backward from it instead.
        ElementGroup forward = searchForward(chapterId, parseContent(node));
        if (forward == null) {
            forward = searchBackward(chapterId, parseContent(node));
        }
        ElementGroup cursor = forward;
        // Prefers the nearest group with any content items, scanning forward first and then
        // backward; if none has any, the starting group is returned as it is.
        while (cursor != null) {
            if (cursor.isSplittable()) return cursor;
            cursor = nextGroup(cursor);
        }
        cursor = forward;
        while (cursor != null) {
            if (cursor.isSplittable()) return cursor;
            cursor = previousGroup(cursor);
        }
        return forward;
    }

    @Override
    public void refreshChapters() {
        sharedState.refreshChapters();
    }

    @Override
    public void resetSlots() {
        slots[0].reset();
        slots[1].reset();
        slots[2].reset();
    }

    @Override
    public void release() {
        slots[0].release();
        slots[1].release();
        slots[2].release();
        // The slots are released before the shared reader is closed.
        sharedState.close();
    }
}
