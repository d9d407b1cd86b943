package com.op.lwod;

public final class R {
  private R() {
  }

  public static final class drawable {

    private drawable() {
    }

    public static int unity_static_splash = 0x7f0700a1;
  }

  public static final class id {

    private id() {
    }

    public static int unitySurfaceView = 0x7f0800d7;
  }

  public static final class mipmap {

    private mipmap() {
    }

    public static int app_icon = 0x7f0c0000;
    public static int app_icon_round = 0x7f0c0001;
  }

  public static final class string {

    private string() {
    }

    public static int FreeformWindowOrientation_landscape = 0x7f0e0000;
    public static int FreeformWindowOrientation_portrait = 0x7f0e0001;
    public static int FreeformWindowSize_maximize = 0x7f0e0002;
    public static int FreeformWindowSize_phone = 0x7f0e0003;
    public static int FreeformWindowSize_tablet = 0x7f0e0004;
    public static int app_name = 0x7f0e0020;
    public static int facebook_app_id = 0x7f0e004a;
    public static int facebook_client_token = 0x7f0e004b;
    public static int game_view_content_description = 0x7f0e004c;
  }

  public static final class style {

    private style() {
    }

    public static int BaseUnityTheme = 0x7f0f00a2;
    public static int UnityThemeSelector = 0x7f0f012a;
    public static int UnityThemeSelector_Translucent = 0x7f0f012b;
  }
}
