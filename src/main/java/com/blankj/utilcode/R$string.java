/*
 * Holds integer string-resource identifiers as named constants, so code can refer to a string by
 * name rather than by a raw number. The class has no state or behaviour of its own; callers only
 * read its fields. The values increase in declaration order but are not consecutive.
 */
package com.blankj.utilcode;

public final class R$string {
  /**
   * Each field is a static final int set from a literal, so Java treats it as a compile-time
   * constant and copies the value into any class that uses it; changing a value here has no effect
   * on callers until they are recompiled too.
   */
  public static final int abc_action_bar_home_description = 0x7f13000f;
  public static final int abc_action_bar_up_description = 0x7f130010;
  public static final int abc_action_menu_overflow_description = 0x7f130011;
  public static final int abc_action_mode_done = 0x7f130012;
  public static final int abc_activity_chooser_view_see_all = 0x7f130013;
  public static final int abc_activitychooserview_choose_application = 0x7f130014;
  public static final int abc_capital_off = 0x7f130015;
  public static final int abc_capital_on = 0x7f130016;
  public static final int abc_menu_alt_shortcut_label = 0x7f130017;
  public static final int abc_menu_ctrl_shortcut_label = 0x7f130018;
  public static final int abc_menu_delete_shortcut_label = 0x7f130019;
  public static final int abc_menu_enter_shortcut_label = 0x7f13001a;
  public static final int abc_menu_function_shortcut_label = 0x7f13001b;
  public static final int abc_menu_meta_shortcut_label = 0x7f13001c;
  public static final int abc_menu_shift_shortcut_label = 0x7f13001d;
  public static final int abc_menu_space_shortcut_label = 0x7f13001e;
  public static final int abc_menu_sym_shortcut_label = 0x7f13001f;
  public static final int abc_prepend_shortcut_label = 0x7f130020;
  public static final int abc_search_hint = 0x7f130021;
  public static final int abc_searchview_description_clear = 0x7f130022;
  public static final int abc_searchview_description_query = 0x7f130023;
  public static final int abc_searchview_description_search = 0x7f130024;
  public static final int abc_searchview_description_submit = 0x7f130025;
  public static final int abc_searchview_description_voice = 0x7f130026;
  public static final int abc_shareactionprovider_share_with = 0x7f130027;
  public static final int abc_shareactionprovider_share_with_application = 0x7f130028;
  public static final int abc_toolbar_collapse_description = 0x7f130029;
  /**
   * The values jump here from 0x7f130029 to 0x7f130041, and they jump again further down, so no
   * code should compute an identifier by adding an offset to a neighbouring constant.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f130041;
  public static final int bottom_sheet_behavior = 0x7f130055;
  public static final int character_counter_content_description = 0x7f13020f;
  public static final int character_counter_pattern = 0x7f130211;
  public static final int fab_transformation_scrim_behavior = 0x7f13049f;
  public static final int fab_transformation_sheet_behavior = 0x7f1304a0;
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f130506;
  public static final int mtrl_chip_close_icon_content_description = 0x7f1306e4;
  public static final int password_toggle_content_description = 0x7f130735;
  public static final int path_password_eye = 0x7f130736;
  public static final int path_password_eye_mask_strike_through = 0x7f130737;
  public static final int path_password_eye_mask_visible = 0x7f130738;
  public static final int path_password_strike_through = 0x7f130739;
  public static final int search_menu_title = 0x7f130823;
  /**
   * This is the largest value in the class, at 0x7f130859. Any new entry should keep the ascending
   * order the existing fields follow.
   */
  public static final int status_bar_notification_info_overflow = 0x7f130859;

  /**
   * The private constructor stops anyone from creating an instance, since the class exists only to
   * hold constants.
   */
  private R$string() {}
}
