package com.valnevio.app;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int icon = 2130903651;
      public static final int title = 2130904339;

      private attr() {
      }
   }

   public static final class color {
      public static final int blackTransparent = 2131034145;
      public static final int colorAccent = 2131034160;
      public static final int colorPrimary = 2131034161;
      public static final int colorPrimaryDark = 2131034162;
      public static final int green = 2131034220;
      public static final int grey = 2131034221;
      public static final int notificationBackgroundValneVio = 2131035049;
      public static final int notificationBackgroundSmoothLounge = 2131035050;
      public static final int orange = 2131035054;
      public static final int vividGreen = 2131035077;
      public static final int white = 2131035078;

      private color() {
      }
   }

   public static final class dimen {
      public static final int activity_horizontal_margin = 2131099729;
      public static final int activity_vertical_margin = 2131099730;
      public static final int appbar_padding_top = 2131099731;
      public static final int fab_margin = 2131099798;
      public static final int margin = 2131100426;
      public static final int margin_small = 2131100427;
      public static final int margin_xsmall = 2131100428;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int ad_placeholder = 2131165303;
      public static final int bg = 2131165306;
      public static final int bg_lounge = 2131165307;
      public static final int header_bg = 2131165342;
      public static final int ic_back = 2131165344;
      public static final int ic_buy_amazon = 2131165345;
      public static final int ic_buy_custom = 2131165346;
      public static final int ic_buy_deezer = 2131165347;
      public static final int ic_buy_imusic = 2131165348;
      public static final int ic_buy_spotify = 2131165349;
      public static final int ic_buy_tidal = 2131165350;
      public static final int ic_ctrl_download_24dp = 2131165359;
      public static final int ic_ctrl_download_36dp = 2131165360;
      public static final int ic_ctrl_homepage_24dp = 2131165361;
      public static final int ic_ctrl_homepage_36dp = 2131165362;
      public static final int ic_ctrl_jazz_pause = 2131165363;
      public static final int ic_ctrl_jazz_play = 2131165364;
      public static final int ic_ctrl_like_24dp = 2131165365;
      public static final int ic_ctrl_like_36dp = 2131165366;
      public static final int ic_ctrl_lounge_pause = 2131165367;
      public static final int ic_ctrl_lounge_play = 2131165368;
      public static final int ic_ctrl_unlike_24dp = 2131165369;
      public static final int ic_ctrl_unlike_36dp = 2131165370;
      public static final int ic_main_25_years = 2131165377;
      public static final int ic_main_smooth_jazz = 2131165378;
      public static final int ic_main_smooth_lounge = 2131165379;
      public static final int ic_main_smooth_travel = 2131165380;
      public static final int ic_menu_charts = 2131165381;
      public static final int ic_menu_events = 2131165382;
      public static final int ic_menu_loft = 2131165383;
      public static final int ic_menu_smooth_jazz = 2131165384;
      public static final int ic_menu_smooth_lounge = 2131165385;
      public static final int ic_menu_smooth_travel = 2131165386;
      public static final int ic_menu_social = 2131165387;
      public static final int ic_notification = 2131165393;
      public static final int ic_play_circle_filled_black_24dp = 2131165394;
      public static final int ic_share_black_24dp = 2131165396;
      public static final int ic_social_facebook = 2131165397;
      public static final int ic_social_instagram = 2131165398;
      public static final int ic_social_mail = 2131165399;
      public static final int ic_social_shop = 2131165400;
      public static final int ic_social_soundcloud = 2131165401;
      public static final int ic_social_twitter = 2131165402;
      public static final int ic_social_youtube = 2131165403;
      public static final int no_cd_cover = 2131165464;
      public static final int playlist_header_jazz = 2131165478;
      public static final int playlist_header_lounge = 2131165479;
      public static final int social_photo_donna = 2131165480;
      public static final int social_photo_sandy = 2131165481;

      private drawable() {
      }
   }

   public static final class id {
      public static final int ac_layout_ad = 2131230734;
      public static final int ac_layout_bg = 2131230735;
      public static final int ac_layout_bg_lounge = 2131230736;
      public static final int ac_layout_content = 2131230737;
      public static final int ac_layout_ctrl_jazz = 2131230738;
      public static final int ac_layout_ctrl_lounge = 2131230739;
      public static final int ac_layout_header = 2131230740;
      public static final int ac_layout_main_smooth_jazz = 2131230741;
      public static final int ac_layout_main_smooth_lounge = 2131230742;
      public static final int ac_layout_main_smooth_travel = 2131230743;
      public static final int ac_layout_nav = 2131230744;
      public static final int ac_layout_nav_charts = 2131230745;
      public static final int ac_layout_nav_events = 2131230746;
      public static final int ac_layout_nav_loft = 2131230747;
      public static final int ac_layout_nav_smooth_jazz = 2131230748;
      public static final int ac_layout_nav_smooth_lounge = 2131230749;
      public static final int ac_layout_nav_smooth_travel = 2131230750;
      public static final int ac_layout_nav_social = 2131230751;
      public static final int ac_main_smooth_jazz = 2131230752;
      public static final int ac_main_smooth_lounge = 2131230753;
      public static final int ac_main_smooth_travel = 2131230754;
      public static final int action_settings = 2131230809;
      public static final int connection_error = 2131230873;
      public static final int f_ad_img = 2131230937;
      public static final int f_radio_album = 2131230938;
      public static final int f_radio_artist = 2131230939;
      public static final int f_radio_control_buy = 2131230940;
      public static final int f_radio_control_homepage = 2131230941;
      public static final int f_radio_control_like = 2131230942;
      public static final int f_radio_control_like_count = 2131230943;
      public static final int f_radio_control_unlike = 2131230944;
      public static final int f_radio_controls = 2131230945;
      public static final int f_radio_cover = 2131230946;
      public static final int f_radio_cover_control = 2131230947;
      public static final int f_radio_header_jazz = 2131230948;
      public static final int f_radio_header_lounge = 2131230949;
      public static final int f_radio_pager = 2131230950;
      public static final int f_radio_playlist = 2131230951;
      public static final int f_radio_song = 2131230952;
      public static final int f_social_donna = 2131230953;
      public static final int f_social_facebook = 2131230954;
      public static final int f_social_faces = 2131230955;
      public static final int f_social_instagram = 2131230956;
      public static final int f_social_mail = 2131230957;
      public static final int f_social_replacement = 2131230958;
      public static final int f_social_sandy = 2131230959;
      public static final int f_social_share = 2131230960;
      public static final int f_social_social = 2131230961;
      public static final int f_social_soundcloud = 2131230962;
      public static final int f_social_thumbnail = 2131230963;
      public static final int f_social_twitter = 2131230964;
      public static final int f_social_youtube = 2131230965;
      public static final int f_social_youtube_container = 2131230966;
      public static final int f_social_youtube_layout = 2131230967;
      public static final int imageView = 2131231009;
      public static final int item_playlist_album = 2131231017;
      public static final int item_playlist_artist = 2131231018;
      public static final int item_playlist_control_download = 2131231019;
      public static final int item_playlist_control_homepage = 2131231020;
      public static final int item_playlist_control_like = 2131231021;
      public static final int item_playlist_control_unlike = 2131231022;
      public static final int item_playlist_controls = 2131231023;
      public static final int item_playlist_cover = 2131231024;
      public static final int item_playlist_info = 2131231025;
      public static final int item_playlist_like_count = 2131231026;
      public static final int item_playlist_song = 2131231027;
      public static final int textView = 2131231259;
      public static final int v_buy_amazon = 2131231294;
      public static final int v_buy_back = 2131231295;
      public static final int v_buy_custom = 2131231296;
      public static final int v_buy_deezer = 2131231297;
      public static final int v_buy_imusic = 2131231298;
      public static final int v_buy_spotify = 2131231299;
      public static final int v_buy_tidal = 2131231300;
      public static final int v_menu_item_icon = 2131231301;
      public static final int v_menu_item_title = 2131231302;
      public static final int web_view = 2131231313;

      private id() {
      }
   }

   public static final class layout {
      public static final int activity_layout = 2131427356;
      public static final int activity_main = 2131427357;
      public static final int fragment_ad = 2131427374;
      public static final int fragment_radio = 2131427375;
      public static final int fragment_social = 2131427376;
      public static final int fragment_web = 2131427377;
      public static final int item_playlist = 2131427380;
      public static final int view_buy = 2131427453;
      public static final int view_currently_playing = 2131427454;
      public static final int view_menu_item = 2131427455;

      private layout() {
      }
   }

   public static final class menu {
      public static final int menu_main = 2131558400;

      private menu() {
      }
   }

   public static final class mipmap {
      public static final int ic_launcher = 2131623936;
      public static final int ic_launcher_background = 2131623937;
      public static final int ic_launcher_foreground = 2131623938;
      public static final int ic_launcher_round = 2131623939;

      private mipmap() {
      }
   }

   public static final class string {
      public static final int action_settings = 2131820571;
      public static final int app_name = 2131820573;
      public static final int buy_label_amazon = 2131820580;
      public static final int buy_label_custom = 2131820581;
      public static final int buy_label_deezer = 2131820582;
      public static final int buy_label_imusic = 2131820583;
      public static final int buy_label_spotify = 2131820584;
      public static final int buy_label_tidal = 2131820585;
      public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820597;
      public static final int com_google_firebase_crashlytics_version_control_info = 2131820598;
      public static final int company_name = 2131820617;
      public static final int default_web_client_id = 2131820618;
      public static final int error_no_radio_when_offline = 2131820621;
      public static final int firebase_database_url = 2131820634;
      public static final int gcm_defaultSenderId = 2131820635;
      public static final int global_loading = 2131820636;
      public static final int google_api_key = 2131820637;
      public static final int google_app_id = 2131820638;
      public static final int google_crash_reporting_api_key = 2131820639;
      public static final int google_storage_bucket = 2131820640;
      public static final int internet_connection_error = 2131820643;
      public static final int nav_menu_charts = 2131820750;
      public static final int nav_menu_events = 2131820751;
      public static final int nav_menu_loft = 2131820752;
      public static final int nav_menu_valnevio = 2131820753;
      public static final int nav_menu_smoothlounge = 2131820754;
      public static final int nav_menu_smoothtravel = 2131820755;
      public static final int nav_menu_social = 2131820756;
      public static final int notification_button_title_pause = 2131820759;
      public static final int notification_status_paused = 2131820760;
      public static final int notification_status_playing = 2131820761;
      public static final int notification_status_waiting_for_connection = 2131820762;
      public static final int notification_title_button_play = 2131820763;
      public static final int project_id = 2131820769;
      public static final int section_format = 2131820774;
      public static final int social_name_donna = 2131820777;
      public static final int social_name_sandy = 2131820778;
      public static final int social_responsibility_donna = 2131820779;
      public static final int social_responsibility_sandy = 2131820780;
      public static final int social_title_donna = 2131820781;
      public static final int social_title_sandy = 2131820782;
      public static final int station_name_valnevio = 2131820783;
      public static final int station_name_smoothlounge = 2131820784;
      public static final int url_25_years = 2131820786;
      public static final int url_api_ads = 2131820787;
      public static final int url_api_auth = 2131820788;
      public static final int url_api_like = 2131820789;
      public static final int url_default_station_tracks = 2131820790;
      public static final int url_valnevio_station_tracks = 2131820791;
      public static final int url_valnevio_stream = 2131820792;
      public static final int url_smoothlounge_station_tracks = 2131820793;
      public static final int url_smoothlounge_stream = 2131820794;
      public static final int url_social_facebook = 2131820795;
      public static final int url_social_instagram = 2131820796;
      public static final int url_social_mail_donna = 2131820797;
      public static final int url_social_mail_sandy = 2131820798;
      public static final int url_social_newsletter = 2131820799;
      public static final int url_social_share = 2131820800;
      public static final int url_social_shop = 2131820801;
      public static final int url_social_soundcloud = 2131820802;
      public static final int url_social_twitter = 2131820803;
      public static final int url_social_youtube = 2131820804;
      public static final int url_web_charts = 2131820805;
      public static final int url_web_festivals = 2131820806;
      public static final int url_web_loft = 2131820807;
      public static final int url_youtube_api_playlist = 2131820808;
      public static final int url_youtube_playlist = 2131820809;
      public static final int youtube_api_key = 2131820810;
      public static final int youtube_playlist_id = 2131820811;

      private string() {
      }
   }

   public static final class style {
      public static final int AppTheme = 2131886091;
      public static final int AppTheme_AppBarOverlay = 2131886092;
      public static final int AppTheme_NoActionBar = 2131886093;
      public static final int AppTheme_PopupOverlay = 2131886094;
      public static final int ValneVioTheme = 2131886525;
      public static final int Text_Album = 2131886526;
      public static final int Text_Album_Small = 2131886527;
      public static final int Text_Artist = 2131886528;
      public static final int Text_Artist_Small = 2131886529;
      public static final int Text_Button = 2131886530;
      public static final int Text_Menu = 2131886531;
      public static final int Text_Song = 2131886532;
      public static final int Text_Song_Small = 2131886533;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] MenuItemView = new int[]{2130903651, 2130904339};
      public static final int MenuItemView_icon = 0;
      public static final int MenuItemView_title = 1;

      private styleable() {
      }
   }
}
