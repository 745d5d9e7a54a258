package com.weltafen.evrobex.sdk.ads;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_wallet_install = 2131755278;
    public static final int app_wallet_install_wallet_from_ads = 2131755279;
    public static final int app_wallet_install_wallet_from_iab = 2131755280;
    public static final int app_wallet_skip = 2131755281;
    public static final int app_wallet_wallet_missing = 2131755282;
    public static final int poa_wallet_not_installed_notification_body = 2131755283;
    public static final int poa_wallet_not_installed_notification_title = 2131755284;
  }

  public static final class layout {
    private layout() {}

    public static final int install_dialog_activity = 2131492993;
    public static final int loading_dialog_install = 2131492994;
    public static final int wallet_install_dialog = 2131492995;
  }

  public static final class id {
    private id() {}

    public static final int dialog_wallet_install_button_cancel = 2131296621;
    public static final int dialog_wallet_install_button_download = 2131296622;
    public static final int dialog_wallet_install_image_graphic = 2131296623;
    public static final int dialog_wallet_install_image_icon = 2131296624;
    public static final int dialog_wallet_install_text_message = 2131296625;
    public static final int loading_dialog_install = 2131492994;
    public static final int progressBar = 2131296479;
  }

  public static final class drawable {
    private drawable() {}

    public static final int background_card = 2131230986;
    public static final int dialog_wallet_install_download_button_background = 2131230987;
    public static final int dialog_wallet_install_empty_image = 2131230988;
    public static final int dialog_wallet_install_graphic = 2131230989;
    public static final int dialog_wallet_install_icon = 2131230990;
    public static final int dialog_wallet_install_parent_background = 2131230991;
    public static final int dialog_wallet_install_shape_color_normal = 2131230992;
    public static final int dialog_wallet_install_shape_color_pressed = 2131230993;
    public static final int gradient_progress = 2131230994;
  }

  public static final class color {
    private color() {}

    public static final int btn_end_gradient_color = 2131099856;
    public static final int btn_start_gradient_color = 2131099857;
    public static final int dialog_wallet_install_download_button_text_color = 2131099858;
    public static final int transparent = 2131099859;
    public static final int white = 2131099855;
  }

  public static final class bool {
    private bool() {}

    public static final int dialog_wallet_install_has_image = 2131034123;
  }
}
