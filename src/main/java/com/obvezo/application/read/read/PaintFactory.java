/*
 * Builds the paints used to draw page text from a ConfigurationV2 and its Theme.
 * applyConfiguration creates the fixed paints (body, heading, selection, info and message) and the
 * paragraph indent, and the constructor runs it first, so createPaint can rely on bodyPaint and
 * config. createPaint walks a text node's ancestor tags, folds heading, size, bold and link tags
 * into a TextStyle, and returns the shared bodyPaint when nothing differs from the defaults, or a
 * new PagePaint otherwise.
 */
package com.obvezo.application.read.read;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.obvezo.application.read.ReadConstants;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.Theme;
import com.obvezo.application.read.bean.TagRaw;
import com.obvezo.application.read.pub.HtmlAttributes;
import com.obvezo.utils.AndroidUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 样式工厂. 用于计算Bsp节点样式之间的组合
 */
public class PaintFactory {

    private PagePaint bodyPaint;
    private PagePaint headPaint;
    private PagePaint selectPaint;
    private PagePaint infoPaint;
    private PagePaint msgPaint;
    private float indent;
    /**
     * Scratch list reused by every createPaint call and cleared at its start.
     */
    private ArrayList<TagRaw> nodes = new ArrayList<>();
    private ConfigurationV2 config;


    public PaintFactory(ConfigurationV2 config) {
        applyConfiguration(config);
    }


    public float getIndent() {
        return indent;
    }


    /**
     * 获得当前文本的缺省绘制皮肤, 使之与周围的格式协调
     */
    public PagePaint createPaint(TagRaw txt) {
        nodes.clear();
        TagRaw parent;
        // When type is 1 the node itself starts the ancestor chain; otherwise its parent does.
        if (txt.type == 1) {
            parent = txt;
        } else {
            parent = txt.getParent();
        }
        if (parent != null) {
            do {
                nodes.add(parent);
                parent = parent.getParent();
            } while (parent != null);
        }

        float realTextSize = bodyPaint.getTextSize();
        TextStyle textStyle = new TextStyle(config);
        // Starts at size minus 2, so the outermost ancestor is skipped, and runs from outer tags
        // to inner ones so inner tags overwrite outer settings.
        for (int i = nodes.size() - 2; i >= 0; i--) {
            TagRaw node = nodes.get(i);
            // title
            if (node.tagName.startsWith("h")) {
                // For h2 the suffix is 2, giving body size plus (6 - 2) * 3 = 12; a tag such as
                // html yields a non-numeric suffix, whose NumberFormatException is ignored so the
                // style is left unchanged.
                String suffix = node.tagName.substring(1);
                if (suffix.length() > 0) {
                    try {
                        int step = Integer.valueOf(suffix);
                        textStyle.fontSize = realTextSize + (6 - step) * 3;
                        textStyle.bold = true;
                    }catch (NumberFormatException e){
                    }
                }
                // small
            } else if ("small".equals(node.tagName)) {
                textStyle.fontSize = realTextSize - 3;
                // big
            } else if ("big".equals(node.tagName)) {
                textStyle.fontSize = realTextSize + 3;
                // bold
            } else if ("b".equals(node.tagName)||"strong".equals(node.tagName)) {
                textStyle.bold = true;
                // italics
            } else if ("i".equals(node.tagName)||"em".equals(node.tagName)||"cite".equals(node.tagName)) {
                textStyle.bold = true;
                // 链接只是一个标签, 链接的目的地址只是作为一个属性发挥作用
            } else if ("a".equals(node.tagName)) {
                textStyle.color = config.isNight()?0xFF1A1ABB:0xFF0000FF;
                // A link that fails to decode, for example with a malformed percent escape, leaves
                // link null, so only the colour marks the anchor.
                String link = HtmlAttributes.getAttribute("href", node.tagContent);
                try {
                    if (!TextUtils.isEmpty(link)) {
                        textStyle.link = URLDecoder.decode(link,  ReadConstants.ENCODING);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // 链接无效

                }
            }

        }

        // The shared bodyPaint is returned only when every style field still matches the
        // configuration.
        if (textStyle.isDefault()) {
            return bodyPaint;
        }

        PagePaint paint = new PagePaint(textStyle.fontSize);
        paint.setColor(textStyle.color);
        paint.setTitle(textStyle.link);
        paint.setShadowLayer(textStyle.shadowRadius, textStyle.shadowDx, textStyle.shadowDy, textStyle.shadowColor);
        paint.setFakeBoldText(textStyle.bold);

        // If the font file cannot be loaded, the exception is ignored and the paint keeps its
        // default typeface.
        if(!TextUtils.isEmpty(textStyle.ttfPath)&&new File(textStyle.ttfPath).exists()){
            try {
                paint.setTypeface(Typeface.createFromFile(textStyle.ttfPath));
            }catch (Exception ignore){}
        }
        return paint;
    }


    /**
     * Replaces every fixed paint, so paints fetched from the getters before this call keep the old
     * settings.
     */
    public void applyConfiguration(final ConfigurationV2 config) {
        this.config = config;
        Theme theme = config.getTheme();

        //正文
        bodyPaint = new PagePaint(config.getActualNormalStrokeWidth(), config.getActualNormalFontSize());
        bodyPaint.setColor(theme.getTextColor());
        //标题
        headPaint = new PagePaint(AndroidUtils.dpToPx(18.0f));
        headPaint.setColor(theme.getTextColor());
        // Only the body paint gets the theme shadow.
        bodyPaint.setShadowLayer(theme.getShadowRadius(), theme.getShadowDx(), theme.getShadowDy(), theme.getShadowColor());

        // The indent is the body-paint width of two full-width spaces.
        indent = bodyPaint.measureText("　　");

        selectPaint = new PagePaint(config.getActualNormalStrokeWidth(), config.getActualNormalFontSize());
        selectPaint.setColor(theme.getSelectBgColor());


        infoPaint = new PagePaint(1.0f, config.getActualMsgFontSize());
        infoPaint.setTypeface(Typeface.MONOSPACE);
        infoPaint.setColor(theme.getInfoColor());
        infoPaint.setAntiAlias(true);


        msgPaint = new PagePaint(config.getActualNormalStrokeWidth(), config.getActualMsgFontSize());
        msgPaint.setColor(theme.getInfoColor());

        // The configured font is applied only to the body, heading and message paints, and only
        // when the file exists; load errors are ignored.
        if(!TextUtils.isEmpty(config.getTtfPath())&&new File(config.getTtfPath()).exists()){
            try {
                Typeface typeface = Typeface.createFromFile(config.getTtfPath());
                bodyPaint.setTypeface(typeface);
                headPaint.setTypeface(typeface);
                msgPaint.setTypeface(typeface);
            }catch (Exception ignore){}
        }

    }


    /**
     * Starts from the configuration defaults, so isDefault stays true until a tag changes a field.
     */
    private class TextStyle {
        public float fontSize;
        public boolean bold;
        public int color;
        public String link;
        public float strokeWidth;
        public float shadowRadius;
        public float shadowDx;
        public float shadowDy;
        public int shadowColor;
        public String ttfPath;

        TextStyle(ConfigurationV2 config) {
            color = config.getTheme().getTextColor();
            shadowColor = config.getTheme().getShadowColor();
            shadowDx = config.getTheme().getShadowDx();
            shadowDy = config.getTheme().getShadowDy();
            shadowRadius = config.getTheme().getShadowRadius();
            fontSize = config.getActualNormalFontSize();
            strokeWidth = config.getActualNormalStrokeWidth();
            ttfPath = config.getTtfPath();
        }

        public boolean isDefault() {
            return fontSize == config.getActualNormalFontSize() && strokeWidth == config.getActualNormalStrokeWidth() && !bold&& link == null
                    && color == config.getTheme().getTextColor() && shadowRadius == config.getTheme().getShadowRadius() && shadowDx == config.getTheme().getShadowDx()
                    && shadowDy == config.getTheme().getShadowDy() && shadowColor == config.getTheme().getShadowColor();
        }
    }


    public PagePaint getMsgPaint() {
        return msgPaint;
    }


    public PagePaint getInfoPaint() {
        return infoPaint;
    }


    public PagePaint getBodyPaint() {
        return bodyPaint;
    }


    public PagePaint getHeadPaint() {
        return headPaint;
    }


    public PagePaint getSelectPaint() {
        return selectPaint;
    }

}
