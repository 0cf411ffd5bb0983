/*
 * Groups small holders for WorkBean lists, a UserInfoResult and file tasks, along with several
 * classes that have no fields. No holder has logic beyond storing its constructor values, so each
 * one's meaning lies in which type is built and where it is read.
 */
package com.fenmevia.belribex.event;

import com.fenmevia.belribex.entity.UserInfoResult;
import com.fenmevia.belribex.entity.WorkBean;

import java.util.List;

public final class DownloadModels {

   
    /**
     * Keeps the UserInfoResult reference as given, so a null passes straight through to
     * getEntity().
     */
    public static final class EntityHolder {
        private UserInfoResult entity;

        public EntityHolder(UserInfoResult entity) {
            this.entity = entity;
        }

        public final UserInfoResult getEntity() {
            return this.entity;
        }
    }

    /**
     * Has public fields and no getters, so readers use items and selectAll directly and may
     * reassign them.
     */
    public static final class ListPage {
        public List<WorkBean> items;
        public boolean selectAll;

        public ListPage(List<WorkBean> items, boolean selectAll) {
            this.items = items;
            this.selectAll = selectAll;
        }
    }

    public static final class ItemHolder {
        private WorkBean item;

        public ItemHolder(WorkBean item) {
            this.item = item;
        }

        public final WorkBean getItem() {
            return this.item;
        }
    }

    /**
     * Holds the same pair as ListPage but is read-only after construction, since its fields are
     * private with getters only. The list itself is the caller's reference, not a copy.
     */
    public static final class ItemsState {
        private List<WorkBean> items;
        private boolean selectAll;

        public ItemsState(List<WorkBean> items, boolean selectAll) {
            this.items = items;
            this.selectAll = selectAll;
        }

        public final List<WorkBean> getItems() {
            return this.items;
        }

        public final boolean isSelectAll() {
            return this.selectAll;
        }
    }

    /**
     * Like ItemsState, but its fields are public beside the getters, so the values can change
     * after construction.
     */
    public static final class ItemsWrapper {
        public List<WorkBean> items;
        public boolean selectAll;

        public ItemsWrapper(List<WorkBean> items, boolean selectAll) {
            this.items = items;
            this.selectAll = selectAll;
        }

        public final List<WorkBean> getItems() {
            return this.items;
        }

        public final boolean isSelectAll() {
            return this.selectAll;
        }
    }

    /**
     * enabled starts true and page starts at 1, and no member here changes either. Only loadMore
     * varies, and the no-argument constructor sets it to true.
     */
    public static final class Paging {
        private boolean enabled;
        private boolean loadMore;
        private int page;

        public Paging() {
            this(true);
        }

        public Paging(boolean loadMore) {
            this.enabled = true;
            this.loadMore = loadMore;
            this.page = 1;
        }

        public final int getPage() {
            return this.page;
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final boolean isLoadMore() {
            return this.loadMore;
        }
    }

    /**
     * Adds a keyword to the items and selectAll pair. The constructor takes them in the order
     * items, selectAll, keyword, which differs from the field order.
     */
    public static final class SearchState {
        private String keyword;
        private List<WorkBean> items;
        private boolean selectAll;

        public SearchState(List<WorkBean> items, boolean selectAll, String keyword) {
            this.items = items;
            this.selectAll = selectAll;
            this.keyword = keyword;
        }

        public final List<WorkBean> getItems() {
            return this.items;
        }

        public final boolean isSelectAll() {
            return this.selectAll;
        }
        
        public final String getKeyword() {
            return this.keyword;
        }
    }

    public static final class Selection {
        private boolean selected;

        public Selection(boolean selected) {
            this.selected = selected;
        }

        public final boolean getSelected() {
            return this.selected;
        }
    }

    /**
     * Holds a file name and path per instance. The static strings are class-wide format and state
     * labels shared by every Task rather than set per task.
     */
    public static final class Task {
        public String fileName;
        public String filePath;

        public Task(String fileName, String filePath) {
            this.fileName = fileName;
            this.filePath = filePath;
        }
        public static String apkFormat = "apk";
        public static String imgFormat = "img";
        public static String stateDownloading = "downloading";
        public static String stateDownloaded = "downloaded";
        public static String stateFailed = "failed";
    }

    /**
     * Progress, Placeholder, Result, Error, Complete, Ready, Status, Option, Marker and Config
     * have no fields, so only their type tells one from another.
     */
    public static final class Progress {
        
    }

    public static final class Placeholder {
    }

    public static final class Count {
        private int code;

        public Count(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    public static final class Result {
        
    }

    /**
     * Inside DownloadModels, the simple name Error refers to this nested class rather than
     * java.lang.Error.
     */
    public static final class Error {
       
    }

    public static final class Complete {
       
    }

    public static final class Ready {
       

    }

    public static final class Title {
        private String text;

        public Title(String text) {
            this.text = text;
        }

        public final String getText() {
            return this.text;
        }
    }

    public static final class Status {
       
    }

    /**
     * path is set per instance, while typeFirst ("1") and typeSecond ("2") are static and shared
     * by the class.
     */
    public static final class TypeFilter {
        public String path;
        public static String typeFirst = "1";
        public static String typeSecond = "2";

        public TypeFilter(String path) {
            this.path = path;
        }
    }

    /**
     * flag is public, so getFlag() can return a value changed after construction.
     */
    public static final class Flag {
        public boolean flag;

        public Flag(boolean flag) {
            this.flag = flag;
        }

        public final boolean getFlag() {
            return this.flag;
        }
    }

    public static final class Option {
      
    }

    public static final class Marker {
       
    }

    /** Posted after the user follows someone from a list (feeds, timeline, rank): a ReloadProfile, so the own profile shows the new counts. */
    public static final class FollowChangedEvent extends ReloadProfile {
    }

    /** Asks the profile screen to load its user again. */
    public static class ReloadProfile {
    }

    public static final class Config {
       

    }
}
