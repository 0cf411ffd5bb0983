/*
 * Holds integer resource ids as static constants, grouped into the nested StringIds and AnimIds
 * classes so callers can refer to them without reaching into a generated R class. Most fields
 * carry literal values, which makes them compile-time constants that javac copies into every class
 * that reads them. A few are blank finals filled in by a static initializer instead, so their
 * values are read at run time. Changing a literal here has no effect on already-compiled callers
 * until they are rebuilt, while the initializer-assigned fields take whatever value their
 * assignment gives when the nested class is loaded.
 */
package com.belribex.commons;

public final class ResourceIds
{
    /**
     * Ids for string resources, passed to lookups that expect a string id. Fields with an
     * initializer are constant expressions and may appear in switch case labels, unlike the three
     * assigned in the static block below.
     */
    public static final class StringIds
    {
        public static final int search_menu_title = 2131558925;
        public static final int abc_action_bar_home_description = 2131558400;
        public static final int abc_action_bar_up_description = 2131558403;


        public static final int abc_action_bar_home_description_format = 2131558401;
        public static final int abc_action_bar_home_subtitle_description_format = 2131558402;
        public static final int abc_action_menu_overflow_description = 2131558404;

        public static final int abc_action_mode_done = 2131558405;
        public static final int abc_activity_chooser_view_see_all = 2131558406;
        public static final int abc_activitychooserview_choose_application = 2131558407;

        public static final int abc_capital_off = 2131558408;
        public static final int abc_capital_on = 2131558409;
        public static final int abc_font_family_body_1_material = 2131558410;
        public static final int abc_font_family_body_2_material = 2131558411;
        public static final int abc_font_family_button_material = 2131558412;
        public static final int abc_font_family_caption_material = 2131558413;
        public static final int abc_font_family_display_1_material = 2131558414;
        public static final int abc_font_family_display_2_material = 2131558415;
        public static final int abc_font_family_display_3_material = 2131558416;
        public static final int abc_font_family_display_4_material = 2131558417;
        public static final int abc_font_family_headline_material = 2131558418;
        public static final int abc_font_family_menu_material = 2131558419;
        public static final int abc_font_family_subhead_material = 2131558420;
        public static final int abc_font_family_title_material = 2131558421;
        public static final int abc_search_hint = 2131558422;
        public static final int abc_searchview_description_clear = 2131558423;
        public static final int abc_searchview_description_query = 2131558424;
        public static final int abc_searchview_description_search = 2131558425;
        public static final int abc_searchview_description_submit = 2131558426;
        public static final int abc_searchview_description_voice = 2131558427;
        public static final int abc_shareactionprovider_share_with = 2131558428;
        public static final int abc_shareactionprovider_share_with_application = 2131558429;
        public static final int abc_toolbar_collapse_description = 2131558430;

        public static final int appbar_scrolling_view_behavior = 2131558463;
        public static final int bottom_sheet_behavior = 2131558474;
        public static final int character_counter_pattern = 2131558488;
        public static final int password_toggle_content_description = 2131558689;
        public static final int path_password_eye = 2131558690;
        public static final int path_password_eye_mask_strike_through = 2131558691;
        public static final int path_password_eye_mask_visible = 2131558692;
        public static final int path_password_strike_through = 2131558693;

        /**
         * Declared without an initializer, so these three are not compile-time constants: reads go
         * through the field at run time, and the static block must assign each exactly once or the
         * class does not compile.
         */
        public static final int photoselect_invalid_file;
        public static final int photoselect_invalid_format;
        public static final int photoselect_invalid_size;

        public static final int status_bar_notification_info_overflow = 2131558963;

        /**
         * Runs once when StringIds is first initialized, before any read of the three blank finals
         * above can complete; the values are literals like the rest, only moved out of the
         * declarations.
         */
        static
        {
            photoselect_invalid_file = 2131558867;
            photoselect_invalid_format = 2131558868;
            photoselect_invalid_size = 2131558869;
        }
    }


    /**
     * Ids for animation resources. The literal-valued fields are fixed into each caller at its
     * compile time, while the ten fade and push fields take their values from the app module's
     * R.anim class.
     */
    public static final class AnimIds
    {

        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int design_bottom_sheet_slide_in = 2130771979;
        public static final int design_bottom_sheet_slide_out = 2130771980;
        public static final int design_snackbar_in = 2130771981;
        public static final int design_snackbar_out = 2130771982;

        /**
         * Blank finals assigned from R.anim rather than hard-coded, so a change to those ids
         * reaches them without editing this class; being non-constant, they cannot be used as case
         * labels.
         */
        public static final int fade_in_alpha;
        public static final int fade_out_alpha;
        public static final int push_in_from_bottom;
        public static final int push_in_from_left;
        public static final int push_in_from_right;
        public static final int push_in_from_top;
        public static final int push_out_from_bottom;
        public static final int push_out_from_left;
        public static final int push_out_from_right;
        public static final int push_out_from_top;
        public static final int slide_in_bottom = 2130772002;
        public static final int slide_in_left = 2130772003;
        public static final int slide_in_right = 2130772004;
        public static final int slide_in_top = 2130772005;
        public static final int slide_out_bottom = 2130772006;
        public static final int slide_out_left = 2130772007;
        public static final int slide_out_right = 2130772008;
        public static final int slide_out_top = 2130772009;
        public static final int tooltip_enter = 2130772012;
        public static final int tooltip_exit = 2130772013;

        /**
         * Assigns each of the ten blank finals from the matching R.anim field; each must be
         * assigned here exactly once, so adding another such field means adding its line here too.
         */
        static
        {
            fade_in_alpha = com.fenmevia.belribex.R.anim.fade_in_alpha;
            fade_out_alpha = com.fenmevia.belribex.R.anim.fade_out_alpha;
            push_in_from_bottom = com.fenmevia.belribex.R.anim.push_in_from_bottom;
            push_in_from_left = com.fenmevia.belribex.R.anim.push_in_from_left;
            push_in_from_right = com.fenmevia.belribex.R.anim.push_in_from_right;
            push_in_from_top = com.fenmevia.belribex.R.anim.push_in_from_top;
            push_out_from_bottom = com.fenmevia.belribex.R.anim.push_out_from_bottom;
            push_out_from_left = com.fenmevia.belribex.R.anim.push_out_from_left;
            push_out_from_right = com.fenmevia.belribex.R.anim.push_out_from_right;
            push_out_from_top = com.fenmevia.belribex.R.anim.push_out_from_top;
        }
    }

}
