package vr.gvr.platform.unity;

public final class R {

  public static final class id {
    public static final int action_forgot_password = 0x7f090013;
    public static final int action_settings = 0x7f090014;
    public static final int back_button = 0x7f090008;
    public static final int divider = 0x7f09000e;
    public static final int email = 0x7f090003;
    public static final int login = 0x7f090005;
    public static final int login_form = 0x7f090002;
    public static final int login_status = 0x7f090000;
    public static final int login_status_message = 0x7f090001;
    public static final int password = 0x7f090004;
    public static final int sign_in_button = 0x7f090006;
    public static final int transition_frame = 0x7f090007;
    public static final int transition_icon = 0x7f09000a;
    public static final int transition_text = 0x7f09000b;
    public static final int transition_top_frame = 0x7f090009;
    public static final int transition_bottom_frame = 0x7f09000c;
    public static final int transition_question_text = 0x7f09000d;
    public static final int transition_switch_action = 0x7f09000f;
    public static final int ui_back_button = 0x7f090010;
    public static final int ui_alignment_marker = 0x7f090011;
    public static final int ui_settings_icon = 0x7f090012;
  }

  public static final class layout {
    public static final int activity_login = 0x7f030000;
    public static final int activity_main = 0x7f030001;
    public static final int back_button = 0x7f030002;
    public static final int transition_view = 0x7f030003;
    public static final int ui_layer = 0x7f030004;
    public static final int ui_layer_with_portrait_support = 0x7f030005;
  }

  public static final class string {
    public static final int app_name = 0x7f050000;
    public static final int action_settings = 0x7f050001;
    public static final int hello_world = 0x7f050002;
    public static final int title_activity_login = 0x7f050003;
    public static final int prompt_email = 0x7f050004;
    public static final int prompt_password = 0x7f050005;
    public static final int action_sign_in_register = 0x7f050006;
    public static final int action_sign_in_short = 0x7f050007;
    public static final int action_forgot_password = 0x7f050008;
    public static final int login_progress_signing_in = 0x7f050009;
    public static final int error_invalid_email = 0x7f05000a;
    public static final int error_invalid_password = 0x7f05000b;
    public static final int error_incorrect_password = 0x7f05000c;
    public static final int error_field_required = 0x7f05000d;

    public static final int got_it = 0x7f05000e;
    public static final int place_your_phone_into_cardboard = 0x7f05000f;
    public static final int place_your_viewer_into_viewer_format = 0x7f050010;
    public static final int switch_viewer_action = 0x7f050011;
    public static final int switch_viewer_prompt = 0x7f050012;
    public static final int viewer_configured_dialog_title = 0x7f050013;
    public static final int viewer_configured_message_format = 0x7f050014;
  }

  public static final class style {
    public static final int AppBaseTheme = 0x7f060000;
    public static final int AppTheme = 0x7f060001;
    public static final int LoginFormContainer = 0x7f060002;
    public static final int CardboardDialogTheme = 0x7f060003;
    public static final int UiButton = 0x7f060004;
    public static final int UnityThemeSelector = 0x7f060005;
  }

  public static final class color {
    public static final int alignment_marker_color = 0x7f070000;
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f040000;
    public static final int activity_vertical_margin = 0x7f040001;
    public static final int alignment_marker_margin = 0x7f040002;
    public static final int alignment_marker_thickness = 0x7f040003;
    public static final int transition_bottom_bar_height = 0x7f040004;
  }

  public static final class drawable {
    public static final int app_banner = 0x7f020000;
    public static final int app_icon = 0x7f020001;
    public static final int ic_launcher = 0x7f020002;
    public static final int ic_settings_48dp = 0x7f020003;
    public static final int quantum_ic_settings_white_24 = 0x7f020007;
    public static final int quantum_ic_arrow_back_white_24 = 0x7f020004;
    public static final int quantum_ic_arrow_upward_white_24 = 0x7f020006;
    public static final int quantum_ic_arrow_downward_white_24 = 0x7f020005;
    public static final int transition = 0x7f020008;
    public static final int unity_static_splash = 0x7f020009;
  }

  public static final class menu {
    public static final int main = 0x7f080001;
    public static final int login = 0x7f080000;
  }

  public static final class attr {}

}
