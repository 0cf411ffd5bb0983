package com.fenmevia.belribex;

/**
 * Resource ids the code names through ResourceIds: view ids by name (the R.id values) and the
 * attribute arrays of the project's custom views (declared in res/values/attrs.xml, in the index order
 * the views read).
 */
public final class ResourceIds {
    public static final class ViewIds {
        public static final int appBarLayout = R.id.appBarLayout;
        public static final int btnNext = R.id.btnNext;
        public static final int btnUpdate = R.id.btnUpdate;
        public static final int btn_ok = R.id.btn_ok;
        public static final int cl_bg = R.id.cl_bg;
        public static final int cl_layout = R.id.cl_layout;
        public static final int cl_level = R.id.cl_level;
        public static final int cl_master = R.id.cl_master;
        public static final int cl_sticker = R.id.cl_sticker;
        public static final int editText = R.id.editText;
        public static final int edtCodeHotArea = R.id.edtCodeHotArea;
        public static final int edtNewPassword = R.id.edtNewPassword;
        public static final int edtOldPassword = R.id.edtOldPassword;
        public static final int edtPassword = R.id.edtPassword;
        public static final int edtPasswordHotArea = R.id.edtPasswordHotArea;
        public static final int edtRepeatPassword = R.id.edtRepeatPassword;
        public static final int edtSearch = R.id.edtSearch;
        public static final int fl_sticker_des = R.id.fl_sticker_des;
        public static final int hint_txt = R.id.hint_txt;
        public static final int ivBack = R.id.ivBack;
        public static final int ivCover = R.id.ivCover;
        public static final int ivFinish = R.id.ivFinish;
        public static final int ivMessage = R.id.ivMessage;
        public static final int ivPost = R.id.ivPost;
        public static final int ivProfile = R.id.ivProfile;
        public static final int ivSetting = R.id.ivSetting;
        public static final int ivShare = R.id.ivShare;
        public static final int iv_ad = R.id.iv_ad;
        public static final int iv_avatar_small = R.id.iv_avatar_small;
        public static final int iv_avatar_small_bg = R.id.iv_avatar_small_bg;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_follow = R.id.iv_follow;
        public static final int iv_image = R.id.iv_image;
        public static final int iv_lv = R.id.iv_lv;
        public static final int iv_red = R.id.iv_red;
        public static final int iv_top_vip = R.id.iv_top_vip;
        public static final int iv_vip = R.id.iv_vip;
        public static final int iv_vip_center = R.id.iv_vip_center;
        public static final int layoutAvatar = R.id.layoutAvatar;
        public static final int layoutToolBar = R.id.layoutToolBar;
        public static final int layoutUpdateDescription = R.id.layoutUpdateDescription;
        public static final int ll_flow = R.id.ll_flow;
        public static final int passwordView = R.id.passwordView;
        public static final int recyclerView = R.id.recyclerView;
        public static final int refreshLayout = R.id.refreshLayout;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int rvFeed = R.id.rvFeed;
        public static final int rvReview = R.id.rvReview;
        public static final int rv_list = R.id.rv_list;
        public static final int rv_search_list = R.id.rv_search_list;
        public static final int scrollView = R.id.scrollView;
        public static final int shadowMask = R.id.shadowMask;
        public static final int sp_back = R.id.sp_back;
        public static final int space = R.id.space;
        public static final int tabLayout = R.id.tabLayout;
        public static final int tabUnderline = R.id.tabUnderline;
        public static final int toolBar = R.id.toolBar;
        public static final int topContainer = R.id.topContainer;
        public static final int tvAward = R.id.tvAward;
        public static final int tvCounter = R.id.tvCounter;
        public static final int tvDesc = R.id.tvDesc;
        public static final int tvForgetPsw = R.id.tvForgetPsw;
        public static final int tvJoin = R.id.tvJoin;
        public static final int tvJoinCount = R.id.tvJoinCount;
        public static final int tvName = R.id.tvName;
        public static final int tvParticipation = R.id.tvParticipation;
        public static final int tvPasswordHint = R.id.tvPasswordHint;
        public static final int tvSearch = R.id.tvSearch;
        public static final int tvSubmit = R.id.tvSubmit;
        public static final int tvTime = R.id.tvTime;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tvVersionUpdate = R.id.tvVersionUpdate;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_commit = R.id.tv_commit;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_fans = R.id.tv_fans;
        public static final int tv_fans_count = R.id.tv_fans_count;
        public static final int tv_feed = R.id.tv_feed;
        public static final int tv_follow = R.id.tv_follow;
        public static final int tv_follow_count = R.id.tv_follow_count;
        public static final int tv_follow_str = R.id.tv_follow_str;
        public static final int tv_good = R.id.tv_good;
        public static final int tv_introduction = R.id.tv_introduction;
        public static final int tv_like_count = R.id.tv_like_count;
        public static final int tv_nickname = R.id.tv_nickname;
        public static final int tv_nickname_top = R.id.tv_nickname_top;
        public static final int tv_number = R.id.tv_number;
        public static final int tv_ok = R.id.tv_ok;
        public static final int tv_recommend = R.id.tv_recommend;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_tmp_num = R.id.tv_tmp_num;
        public static final int tv_tmp_sticker = R.id.tv_tmp_sticker;
        public static final int tv_vip = R.id.tv_vip;
        public static final int vSearchBg = R.id.vSearchBg;
        public static final int view2 = R.id.view2;
        public static final int viewPager = R.id.viewPager;
        public static final int view_bg = R.id.view_bg;
        public static final int view_ed = R.id.view_ed;
        public static final int view_line = R.id.view_line;
        public static final int vpSticker = R.id.vpSticker;
        public static final int vp_fragment = R.id.vp_fragment;
    }

    public static final class Styleable {
        public static final int[] AdjustBar = R.styleable.AdjustBar;
        public static final int[] PlaybackView = R.styleable.PlaybackView;
        public static final int[] RotateCropImage = R.styleable.RotateCropImage;
        public static final int[] RoundImageView = R.styleable.RoundImageView;
    }
}
