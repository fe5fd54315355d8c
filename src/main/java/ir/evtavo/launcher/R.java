package ir.evtavo.launcher;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black=0x7f050021;

    public static final int blue=0x7f050022;

    public static final int gray_dark=0x7f05006e;

    public static final int gray_slate=0x7f05006f;

    public static final int green=0x7f050070;

    public static final int ic_launcher_background=0x7f050073;

    public static final int red=0x7f0502f0;

    public static final int white=0x7f050301;

    public static final int white_500=0x7f050302;

    public static final int yellow=0x7f050303;
  }

  public static final class dimen {
    private dimen() {}

    public static final int margin_group=0x7f06020d;

    public static final int margin_item=0x7f06020e;

    public static final int padding_icon=0x7f06030a;

    public static final int padding_parent=0x7f06030b;

    public static final int padding_parent_high=0x7f06030c;

    public static final int radius=0x7f06030d;

    public static final int size_text=0x7f06030e;

    public static final int size_text_bold=0x7f06030f;

    public static final int size_text_medium=0x7f060310;

    public static final int size_text_number=0x7f060311;

    public static final int size_text_thin=0x7f060312;

    public static final int size_text_title=0x7f060313;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_apps=0x7f0700b1;

    public static final int ic_cancel=0x7f0700b3;

    public static final int ic_discord=0x7f0700b8;

    public static final int ic_download=0x7f0700b9;

    public static final int ic_instagram=0x7f0700bc;

    public static final int ic_launcher_background=0x7f0700bf;

    public static final int ic_launcher_foreground=0x7f0700c0;

    public static final int ic_lock=0x7f0700c1;

    public static final int ic_pause=0x7f0700c9;

    public static final int ic_play=0x7f0700ca;

    public static final int ic_source=0x7f0700cc;

    public static final int ic_telegram=0x7f0700cd;

    public static final int ic_unlock=0x7f0700ce;

    public static final int ic_url=0x7f0700cf;

    public static final int ic_video=0x7f0700d0;

    public static final int ic_warning=0x7f0700d1;

    public static final int icon_notif=0x7f0700d2;

    public static final int logo=0x7f0700d4;

    public static final int rect_light=0x7f07011d;

    public static final int shape_background=0x7f07011f;

    public static final int shape_box=0x7f070120;

    public static final int shape_dot=0x7f070121;

    public static final int shape_tab_item=0x7f070122;
  }

  public static final class font {
    private font() {}

    public static final int peyda_bold=0x7f080000;

    public static final int peyda_medium=0x7f080001;

    public static final int peyda_regular=0x7f080002;

    public static final int tactic_sans_bold=0x7f080003;
  }

  public static final class id {
    private id() {}

    public static final int action_layout=0x7f09003f;

    public static final int app_name=0x7f090054;

    public static final int cancel=0x7f090076;

    public static final int close=0x7f09008c;

    public static final int discord=0x7f0900b4;

    public static final int download_size=0x7f0900b6;

    public static final int error=0x7f0900cd;

    public static final int game_mode=0x7f0900e2;

    public static final int instagram=0x7f090100;

    public static final int joined=0x7f090105;

    public static final int learn_layout=0x7f09010a;

    public static final int learn_video=0x7f09010b;

    public static final int learn_web=0x7f09010c;

    public static final int linearLayout=0x7f090114;

    public static final int linearLayout2=0x7f090115;

    public static final int linearLayout3=0x7f090116;

    public static final int linearLayout4=0x7f090117;

    public static final int logo=0x7f09011a;

    public static final int pause=0x7f09017d;

    public static final int ping=0x7f090181;

    public static final int player=0x7f090182;

    public static final int progress=0x7f090187;

    public static final int progress_count=0x7f090189;

    public static final int run=0x7f090195;

    public static final int run_title=0x7f090196;

    public static final int splash_progress=0x7f0901ce;

    public static final int start=0x7f0901d9;

    public static final int status=0x7f0901df;

    public static final int status_server=0x7f0901e1;

    public static final int swiperefresh=0x7f0901e7;

    public static final int tab=0x7f0901e8;

    public static final int telegram=0x7f0901f7;

    public static final int title=0x7f090209;

    public static final int unsupported_layout=0x7f09021e;

    public static final int viewpager=0x7f090228;

    public static final int warning=0x7f09022b;

    public static final int web_view=0x7f09022c;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_downloader=0x7f0c001c;

    public static final int activity_main=0x7f0c001d;

    public static final int activity_splash=0x7f0c001e;

    public static final int activity_web_view=0x7f0c001f;

    public static final int fragment_home=0x7f0c0036;

    public static final int fragment_web=0x7f0c0037;

    public static final int model_tab=0x7f0c004e;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=0x7f0e0000;

    public static final int ic_launcher_foreground=0x7f0e0001;

    public static final int ic_launcher_round=0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name=0x7f11001c;

    public static final int brand_name=0x7f110024;

    public static final int connect=0x7f11003c;

    public static final int default_web_client_id=0x7f11003d;

    public static final int disconnect=0x7f11003e;

    public static final int disconnect_detail=0x7f11003f;

    public static final int do_exit=0x7f110040;

    public static final int download=0x7f110041;

    public static final int download_cancel=0x7f110042;

    public static final int download_data=0x7f110043;

    public static final int download_failed=0x7f110044;

    public static final int download_game=0x7f110045;

    public static final int download_paused=0x7f110046;

    public static final int downloaded=0x7f110047;

    public static final int error=0x7f110048;

    public static final int error_load=0x7f11004b;

    public static final int error_open=0x7f11004c;

    public static final int exit_error=0x7f11004d;

    public static final int fcm_message=0x7f110052;

    public static final int game_mode=0x7f110053;

    public static final int gcm_defaultSenderId=0x7f110054;

    public static final int get_data=0x7f110055;

    public static final int google_api_key=0x7f110056;

    public static final int google_app_id=0x7f110057;

    public static final int google_crash_reporting_api_key=0x7f110058;

    public static final int google_storage_bucket=0x7f110059;

    public static final int home=0x7f11005b;

    public static final int install=0x7f11005d;

    public static final int learn_server=0x7f11005f;

    public static final int load_site=0x7f110060;

    public static final int mb=0x7f110086;

    public static final int news=0x7f1100c7;

    public static final int not_data=0x7f1100c8;

    public static final int not_download=0x7f1100c9;

    public static final int not_exit=0x7f1100ca;

    public static final int notification_channel_public_id=0x7f1100cb;

    public static final int ok=0x7f1100cc;

    public static final int open_game=0x7f1100cd;

    public static final int permission_error=0x7f1100d3;

    public static final int ping=0x7f1100d4;

    public static final int players=0x7f1100d5;

    public static final int pls_waite=0x7f1100d6;

    public static final int project_id=0x7f1100d7;

    public static final int server_down=0x7f1100dc;

    public static final int server_update=0x7f1100dd;

    public static final int social=0x7f1100e0;

    public static final int store=0x7f1100e2;

    public static final int todo=0x7f1100e4;

    public static final int unsupported_permission=0x7f1100e5;

    public static final int unzip=0x7f1100e6;

    public static final int unzip_error=0x7f1100e7;

    public static final int update=0x7f1100e8;

    public static final int update_game=0x7f1100e9;

    public static final int view_learn=0x7f1100ea;
  }

  public static final class style {
    private style() {}

    public static final int FullScreen=0x7f12012f;

    public static final int ProgressBar=0x7f120152;

    public static final int Text=0x7f12019f;

    public static final int Text_Bold=0x7f1201a0;

    public static final int Text_Medium=0x7f1201a1;

    public static final int Text_Number=0x7f1201a2;

    public static final int Text_Thin=0x7f1201a3;

    public static final int Text_Title=0x7f1201a4;

    public static final int Theme_LauncherEVTAVO=0x7f12023e;

    public static final int Theme_LauncherEVTAVO_=0x7f12023f;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules=0x7f140000;

    public static final int data_extraction_rules=0x7f140001;

    public static final int file_paths=0x7f140002;

    public static final int network_security_config=0x7f140004;
  }
}
