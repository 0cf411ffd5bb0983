/*
 * Serializable model of a whole project template. It holds the canvas and screen sizes, an
 * optional background, photo layer, global filter and border mask, and lists of stickers, plain
 * texts, styled texts and colour layers, plus a list of layer keys. Alongside this content it
 * records the app version, platform and workspace version the data came from (src) and those it
 * was last written for (dst). The copying constructor builds its own copies of the nested
 * resources and stamps the dst fields for this Android app, moving a template from its origin to
 * the current build.
 */
package com.belribex.belribex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目模板
 *
 */
public class ProjectTemplate implements Serializable {
    private static final long serialVersionUID = 4406551445649101071L;
    /**
     * Workspace version that the copying constructor writes into dstWorkspaceVersion.
     */
    public static final String WS_VERSION = "1";
    public static final String PLATFORM_UNKNOWN = "unknown";
    public static final String PLATFORM_ANDROID = "Android";
    public static final String PLATFORM_IOS = "iOS";

    private String srcAppVersion; // App版本
    private String srcPlatform; // 工作区平台
    private String srcWorkspaceVersion; // 工作区版本
    private String dstAppVersion; // App版本
    private String dstPlatform; // 工作区平台
    private String dstWorkspaceVersion; // 工作区版本

    private int templateWidth = 1;  //  模板宽度
    private int templateHeight = 1; //  模板高度
    private int screenWidth = 1;  //  屏幕宽度
    private int screenHeight = 1; //  屏幕高度

    private BackgroundResource background;  //  背景
    private PhotoLayer photo;   //  照片

    private LutResource globalFilter;   //  全局滤镜

    private List<StickerLayer> stickerList = new ArrayList<>(); //  装饰照片集合
    private List<TextResource> customTextList = new ArrayList<>();  //  普通文字资源集合
    private List<StyleTextLayer> styleTextList = new ArrayList<>();  //  样式文字资源集合
    private SvgResource borderMask;  //  边框
    private List<ColorResource> colorLayerList = new ArrayList<>(); // 纯色
    /**
     * Plain string keys; unlike the other lists, this one is only ever refilled by copying (see
     * setLayerKeyList).
     */
    private List<String> layerKeyList = new ArrayList<>();

    public ProjectTemplate() {
    }

    /**
     * 构造函数
     *
     * @param srcProjectTemplate 源项目模板
     * @param appVersion         目标app版本号
     */
    public ProjectTemplate(ProjectTemplate srcProjectTemplate, String appVersion) {
        // Each nested object is rebuilt through its own copy constructor rather than shared by
        // reference; single resources that are null in the source stay null here.
        templateWidth = srcProjectTemplate.templateWidth;
        templateHeight = srcProjectTemplate.templateHeight;
        screenWidth = srcProjectTemplate.screenWidth;
        screenHeight = srcProjectTemplate.screenHeight;
        if (srcProjectTemplate.background != null) {
            background = new BackgroundResource(srcProjectTemplate.background);
        }
        if (srcProjectTemplate.photo != null) {
            photo = new PhotoLayer(srcProjectTemplate.photo);
        }

        if (srcProjectTemplate.globalFilter != null) {
            globalFilter = new LutResource(srcProjectTemplate.globalFilter);
        }

        if (srcProjectTemplate.borderMask != null) {
            borderMask = new SvgResource(srcProjectTemplate.borderMask);
        }

        // The source's lists must not be null, because iterating a null list throws
        // NullPointerException. A list setter that was given null can leave a source in that
        // state.
        for (StickerLayer stickerLayer : srcProjectTemplate.stickerList) {
            stickerList.add(new StickerLayer(stickerLayer));
        }

        for (TextResource textResource : srcProjectTemplate.customTextList) {
            customTextList.add(new TextResource(textResource));
        }

        for (StyleTextLayer styleTextLayer : srcProjectTemplate.styleTextList) {
            styleTextList.add(new StyleTextLayer(styleTextLayer));
        }

        for (ColorResource colorResource : srcProjectTemplate.colorLayerList) {
            colorLayerList.add(new ColorResource(colorResource));
        }

        // Keys are immutable strings, so copying the references into this template's own list is
        // enough to keep the two lists independent.
        layerKeyList.addAll(srcProjectTemplate.layerKeyList);

        // The origin fields come from the source's origin fields, not its dst fields, so a
        // template copied twice still names where it was first made. The dst fields are then
        // stamped with the given app version, WS_VERSION and PLATFORM_ANDROID.
        setSrcAppVersion(srcProjectTemplate.getSrcAppVersion());
        setDstAppVersion(appVersion);
        setSrcWorkspaceVersion(srcProjectTemplate.getSrcWorkspaceVersion());
        setDstWorkspaceVersion(WS_VERSION);
        setSrcPlatform(srcProjectTemplate.getSrcPlatform());
        setDstPlatform(ProjectTemplate.PLATFORM_ANDROID);
    }

    public String getSrcWorkspaceVersion() {
        return srcWorkspaceVersion;
    }

    public void setSrcWorkspaceVersion(String srcWorkspaceVersion) {
        this.srcWorkspaceVersion = srcWorkspaceVersion;
    }

    public int getTemplateWidth() {
        return templateWidth;
    }

    public void setTemplateWidth(int templateWidth) {
        this.templateWidth = templateWidth;
    }

    public int getTemplateHeight() {
        return templateHeight;
    }

    public void setTemplateHeight(int templateHeight) {
        this.templateHeight = templateHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public BackgroundResource getBackground() {
        return background;
    }

    public void setBackground(BackgroundResource background) {
        this.background = background;
    }

    public PhotoLayer getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoLayer photo) {
        this.photo = photo;
    }

    public LutResource getGlobalFilter() {
        return globalFilter;
    }

    public void setGlobalFilter(LutResource globalFilter) {
        this.globalFilter = globalFilter;
    }

    /**
     * Returns the live list, so callers that add to it change this template.
     */
    public List<StickerLayer> getStickerList() {
        return stickerList;
    }

    /**
     * Stores the given list by reference, including null, unlike setLayerKeyList.
     */
    public void setStickerList(List<StickerLayer> stickerList) {
        this.stickerList = stickerList;
    }

    public List<TextResource> getCustomTextList() {
        return customTextList;
    }

    public void setCustomTextList(List<TextResource> customTextList) {
        this.customTextList = customTextList;
    }

    public List<StyleTextLayer> getStyleTextList() {
        return styleTextList;
    }

    public void setStyleTextList(List<StyleTextLayer> styleTextList) {
        this.styleTextList = styleTextList;
    }

    public SvgResource getBorderMask() {
        return borderMask;
    }

    public void setBorderMask(SvgResource borderMask) {
        this.borderMask = borderMask;
    }

    public List<ColorResource> getColorLayerList() {
        return colorLayerList;
    }

    public void setColorLayerList(List<ColorResource> colorLayerList) {
        this.colorLayerList = colorLayerList;
    }

    public List<String> getLayerKeyList() {
        return layerKeyList;
    }

    public void setLayerKeyList(List<String> layerKeyList) {
        // Clears and refills the existing list instead of keeping the caller's reference. The
        // field therefore never becomes null and does not see later changes to the argument; a
        // null argument just leaves it empty.
        this.layerKeyList.clear();
        if (layerKeyList != null) {
            this.layerKeyList.addAll(layerKeyList);
        }
    }

    public String getSrcAppVersion() {
        return srcAppVersion;
    }

    public void setSrcAppVersion(String srcAppVersion) {
        this.srcAppVersion = srcAppVersion;
    }

    public String getSrcPlatform() {
        return srcPlatform;
    }

    public void setSrcPlatform(String srcPlatform) {
        this.srcPlatform = srcPlatform;
    }

    public String getDstWorkspaceVersion() {
        return dstWorkspaceVersion;
    }

    public void setDstWorkspaceVersion(String dstWorkspaceVersion) {
        this.dstWorkspaceVersion = dstWorkspaceVersion;
    }

    public String getDstAppVersion() {
        return dstAppVersion;
    }

    public void setDstAppVersion(String dstAppVersion) {
        this.dstAppVersion = dstAppVersion;
    }

    public String getDstPlatform() {
        return dstPlatform;
    }

    public void setDstPlatform(String dstPlatform) {
        this.dstPlatform = dstPlatform;
    }
}
