/*
 * Holds an entire editing project: template and screen sizes, optional background, photo, global
 * filter and border mask beans, and lists of stickers, custom texts, styled texts and color
 * layers. It also holds a list of layer keys and source and destination stamps for app version,
 * workspace version and platform. The no-argument constructor leaves empty lists and 1 by 1 sizes
 * for setters to fill, while the copying constructor builds an independent copy for a given app
 * version. List getters hand out the live lists, so edits made through them change this workspace
 * directly.
 */
package com.belribex.belribex.entity.workspace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Workspace implements Serializable {

    /**
     * Workspace format version that the copying constructor writes into dstWorkspaceVersion.
     */
    public static final String WS_VERSION = "1";

    public static final String PLATFORM_ANDROID = "Android";
    public static final String PLATFORM_IOS = "iOS";
    public static final String PLATFORM_UNKNOWN = "unknown";

    private static final long serialVersionUID = 4406551445649101071L;

    /**
     * Sizes start at 1, not 0, so a workspace whose sizes are never set still reports a nonzero 1
     * by 1 size.
     */
    private int templateWidth = 1;
    private int templateHeight = 1;
    private int screenWidth = 1;
    private int screenHeight = 1;
    private String srcAppVersion;
    private String srcWorkspaceVersion;
    private String srcPlatform;
    private String dstWorkspaceVersion;
    private String dstAppVersion;
    private String dstPlatform;
    private WSBackgroundBean background;
    private WSPhotoBean photo;
    private WSGlobalFilterBean globalFilter;
    private WSBorderMaskBean borderMask;
    /**
     * Layer lists start empty and non-null, which the copying constructor relies on when it
     * iterates the source lists. A list replaced with null through its setter makes that iteration
     * throw.
     */
    private List<WSStickerBean> stickerList = new ArrayList<>();
    private List<WSCustomTextBean> customTextList = new ArrayList<>();
    private List<WSStyleTextBean> styleTextList = new ArrayList<>();
    private List<WSColorLayerBean> colorLayerList = new ArrayList<>();

    /**
     * Unlike the other lists, this one is never replaced: setLayerKeyList copies into it, so a
     * reference taken from getLayerKeyList stays attached to this workspace.
     */
    private List<String> layerKeyList = new ArrayList<>();

    public Workspace() {
    }

    /**
     * Copy stamped for the given app version. Each bean is rebuilt through its own copy
     * constructor instead of being shared. Template and screen sizes are copied from the source.
     * Source stamps carry over, and destination stamps become version, WS_VERSION and Android. A
     * null workspace throws.
     */
    public Workspace(Workspace workspace, String version) {
        templateWidth = workspace.templateWidth;
        templateHeight = workspace.templateHeight;
        screenWidth = workspace.screenWidth;
        screenHeight = workspace.screenHeight;
        // Single beans are copied only when present; a missing one stays null in the copy.
        if (workspace.background != null) {
            background = new WSBackgroundBean(workspace.background);
        }
        if (workspace.photo != null) {
            photo = new WSPhotoBean(workspace.photo);
        }
        if (workspace.globalFilter != null) {
            globalFilter = new WSGlobalFilterBean(workspace.globalFilter);
        }
        if (workspace.borderMask != null) {
            borderMask = new WSBorderMaskBean(workspace.borderMask);
        }
        // Each element goes through the constructor of the list's declared type, so a
        // WSStyleTextBean placed in stickerList comes out as a plain WSStickerBean.
        for (WSStickerBean s : workspace.stickerList) {
            stickerList.add(new WSStickerBean(s));
        }
        for (WSCustomTextBean c : workspace.customTextList) {
            customTextList.add(new WSCustomTextBean(c));
        }
        for (WSStyleTextBean c : workspace.styleTextList) {
            styleTextList.add(new WSStyleTextBean(c));
        }
        for (WSColorLayerBean c : workspace.colorLayerList) {
            colorLayerList.add(new WSColorLayerBean(c));
        }
        // Keys are strings, so copying the references is enough to give an independent list.
        layerKeyList.addAll(workspace.layerKeyList);
        setSrcAppVersion(workspace.getSrcAppVersion());
        setDstAppVersion(version);
        setSrcWorkspaceVersion(workspace.getSrcWorkspaceVersion());
        setDstWorkspaceVersion(Workspace.WS_VERSION);
        setSrcPlatform(workspace.getSrcPlatform());
        setDstPlatform(Workspace.PLATFORM_ANDROID);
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

    public WSBackgroundBean getBackground() {
        return background;
    }

    public void setBackground(WSBackgroundBean background) {
        this.background = background;
    }

    public WSPhotoBean getPhoto() {
        return photo;
    }

    public void setPhoto(WSPhotoBean photo) {
        this.photo = photo;
    }

    public WSGlobalFilterBean getGlobalFilter() {
        return globalFilter;
    }

    public void setGlobalFilter(WSGlobalFilterBean globalFilter) {
        this.globalFilter = globalFilter;
    }

    public List<WSStickerBean> getStickerList() {
        return stickerList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up here. The
     * same holds for every list setter except setLayerKeyList.
     */
    public void setStickerList(List<WSStickerBean> stickerList) {
        this.stickerList = stickerList;
    }

    public List<WSCustomTextBean> getCustomTextList() {
        return customTextList;
    }

    public void setCustomTextList(List<WSCustomTextBean> customTextList) {
        this.customTextList = customTextList;
    }

    public List<WSStyleTextBean> getStyleTextList() {
        return styleTextList;
    }

    public void setStyleTextList(List<WSStyleTextBean> styleTextList) {
        this.styleTextList = styleTextList;
    }

    public WSBorderMaskBean getBorderMask() {
        return borderMask;
    }

    public void setBorderMask(WSBorderMaskBean borderMask) {
        this.borderMask = borderMask;
    }

    public List<WSColorLayerBean> getColorLayerList() {
        return colorLayerList;
    }

    public void setColorLayerList(List<WSColorLayerBean> colorLayerList) {
        this.colorLayerList = colorLayerList;
    }

    public List<String> getLayerKeyList() {
        return layerKeyList;
    }

    /**
     * Clears and refills the existing list instead of replacing it, and null leaves it empty.
     * Passing the list returned by getLayerKeyList clears it before the copy runs, so it ends up
     * empty.
     */
    public void setLayerKeyList(List<String> layerKeyList) {
        this.layerKeyList.clear();
        if(layerKeyList != null){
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
