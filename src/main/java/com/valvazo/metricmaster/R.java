package com.valvazo.metricmaster;

/**
 * Wrapper class for resource IDs. This class provides easy access to resources in the application.
 */
public final class R {

    /**
     * This class contains color resource IDs.
     */
    public static final class color {
        public static int Light_grey = 2131034112;
        public static int _light_green = 2131034113;
        public static int alice_blue = 2131034141;
        public static int antique_white = 2131034144;
        public static int aqua = 2131034145;
        public static int aquamarine = 2131034146;
        public static int azure = 2131034147;
        public static int beige = 2131034152;
        public static int bisque = 2131034153;
        public static int black = 2131034154;
        public static int blanched_almond = 2131034155;
        public static int blue = 2131034156;
        public static int blue_violet = 2131034157;
        public static int brown = 2131034164;
        public static int burlyWood = 2131034169;
        public static int cadet_blue = 2131034172;
        public static int chartreuse = 2131034179;
        public static int chocklate = 2131034180;
        public static int chocolate = 2131034181;
        public static int cold = 2131034182;
        public static int colorAccent = 2131034183;
        public static int colorBackground = 2131034184;
        public static int colorPrimary = 2131034185;
        public static int colorPrimaryDark = 2131034186;
        public static int coral = 2131034198;
        public static int cornflower_blue = 2131034199;
        public static int cornsilk = 2131034200;
        public static int crimson = 2131034201;
        public static int cyan = 2131034202;
        public static int dark_blue = 2131034203;
        public static int dark_cyan = 2131034204;
        public static int dark_goldenrod = 2131034205;
        public static int dark_gray = 2131034206;
        public static int dark_gray_01 = 2131034207;
        public static int dark_green = 2131034208;
        public static int dark_grey = 2131034209;
        public static int dark_khaki = 2131034210;
        public static int dark_magenta = 2131034211;
        public static int dark_olive_green = 2131034212;
        public static int dark_orange = 2131034213;
        public static int dark_orchid = 2131034214;
        public static int dark_red = 2131034215;
        public static int dark_salmon = 2131034216;
        public static int dark_sea_green = 2131034217;
        public static int dark_slate_blue = 2131034218;
        public static int dark_slate_gray = 2131034219;
        public static int dark_turquoise = 2131034220;
        public static int dark_violet = 2131034221;
        public static int darkblue = 2131034222;
        public static int deep_pink = 2131034223;
        public static int deep_sky_blue = 2131034224;
        public static int default_item_color = 2131034225;
        public static int dim_gray = 2131034268;
        public static int dodger_blue = 2131034269;
        public static int fire_brick = 2131034272;
        public static int floral_white = 2131034273;
        public static int forest_green = 2131034276;
        public static int fuchsia = 2131034277;
        public static int gainsboro = 2131034278;
        public static int ghost_white = 2131034279;
        public static int goldenrod = 2131034280;
        public static int gray = 2131034281;
        public static int green = 2131034282;
        public static int greenYellow = 2131034283;
        public static int honeydew = 2131034286;
        public static int hot_pink = 2131034287;
        public static int indian_red = 2131034288;
        public static int indigo = 2131034289;
        public static int ivory = 2131034290;
        public static int khaki = 2131034291;
        public static int lavender = 2131034292;
        public static int lavender_blush = 2131034293;
        public static int lawn_green = 2131034294;
        public static int lemon_chiffon = 2131034295;
        public static int light_black = 2131034296;
        public static int light_blue = 2131034297;
        public static int light_coral = 2131034298;
        public static int light_cyan = 2131034299;
        public static int light_goldenrod_yellow = 2131034300;
        public static int light_gray = 2131034301;
        public static int light_grey = 2131034302;
        public static int light_pink = 2131034303;
        public static int light_salmon = 2131034304;
        public static int light_sea_green = 2131034305;
        public static int light_sky_blue = 2131034306;
        public static int light_slate_gray = 2131034307;
        public static int light_steel_blue = 2131034308;
        public static int light_yellow = 2131034309;
        public static int lightyellow = 2131034310;
        public static int lime = 2131034311;
        public static int lime_green = 2131034312;
        public static int linen = 2131034313;
        public static int loginBkColor = 2131034314;
        public static int magenta = 2131034750;
        public static int maroon = 2131034751;
        public static int mediumPurple = 2131034916;
        public static int medium_aquamarine = 2131034917;
        public static int medium_blue = 2131034918;
        public static int medium_orchid = 2131034919;
        public static int medium_sea_green = 2131034920;
        public static int medium_slate_blue = 2131034921;
        public static int medium_spring_green = 2131034922;
        public static int medium_turquoise = 2131034923;
        public static int medium_violet_red = 2131034924;
        public static int midnight_blue = 2131034925;
        public static int mint_cream = 2131034926;
        public static int misty_rose = 2131034927;
        public static int moccasin = 2131034928;
        public static int navajo_white = 2131034984;
        public static int navy = 2131034985;
        public static int nili = 2131034986;
        public static int old_lace = 2131034989;
        public static int olive = 2131034990;
        public static int olive_drab = 2131034991;
        public static int orange = 2131034992;
        public static int orange_red = 2131034993;
        public static int orchid = 2131034994;
        public static int pale_goldenrod = 2131034995;
        public static int pale_green = 2131034996;
        public static int pale_turquoise = 2131034997;
        public static int pale_violet_red = 2131034998;
        public static int papaya_whip = 2131034999;
        public static int papayawhip = 2131035000;
        public static int peach_puff = 2131035001;
        public static int peru = 2131035002;
        public static int pink = 2131035003;
        public static int pink_light = 2131035004;
        public static int plum = 2131035005;
        public static int powder_blue = 2131035006;
        public static int primaryTextColor = 2131035007;
        public static int purple = 2131035016;
        public static int red = 2131035017;
        public static int red_light = 2131035018;
        public static int rosy_brown = 2131035021;
        public static int royal_blue = 2131035022;
        public static int saddle_brown = 2131035023;
        public static int salmon = 2131035024;
        public static int sandy_brown = 2131035025;
        public static int sea_green = 2131035026;
        public static int seashell = 2131035027;
        public static int selected_item_color = 2131035032;
        public static int sienna = 2131035033;
        public static int silver = 2131035034;
        public static int sky_blue = 2131035035;
        public static int slate_blue = 2131035036;
        public static int slate_gray = 2131035037;
        public static int snow = 2131035038;
        public static int spring_green = 2131035039;
        public static int steel_blue = 2131035040;
        public static int tan = 2131035047;
        public static int teal = 2131035048;
        public static int thistle = 2131035049;
        public static int tomato = 2131035050;
        public static int turquoise = 2131035053;
        public static int violet = 2131035054;
        public static int wheat = 2131035055;
        public static int white = 2131035056;
        public static int whiteTextColor = 2131035057;
        public static int white_smoke = 2131035058;
        public static int yellow = 2131035059;
        public static int yellow_green = 2131035060;

        private color() {}
    }

    /**
     * This class contains resource IDs for string values used in the application.
     */
    public static final class string {
        public static int Lets = 2131820544;
        public static int Login = 2131820545;
        public static int Premium = 2131820546;
        public static int SignUp = 2131820547;
        public static int Unit = 2131820548;
        public static int Upgrade_to = 2131820549;
        public static int Value = 2131820550;
        public static int account_info = 2131820578;
        public static int all_conversions = 2131820579;
        public static int all_unit_show = 2131820580;
        public static int android_version = 2131820581;
        public static int app_name = 2131820583;
        public static int app_updation = 2131820584;
        public static int app_updation_msg = 2131820585;
        public static int area = 2131820587;
        public static int change_password = 2131820601;
        public static int clear = 2131820605;
        public static int company_name = 2131820625;
        public static int confirm_new_password = 2131820626;
        public static int contact = 2131820627;
        public static int date_of_birth = 2131820629;
        public static int develop_by = 2131820630;
        public static int download_mgs = 2131820631;
        public static int edit_profile = 2131820632;
        public static int energy = 2131820633;
        public static int enter_email = 2131820634;
        public static int enter_values = 2131820635;
        public static int equals = 2131820636;
        public static int facebook_logo = 2131820642;
        public static int favourites = 2131820646;
        public static int female = 2131820647;
        public static int forgotPassword = 2131820648;
        public static int forgot_password = 2131820649;
        public static int from = 2131820650;
        public static int gcm_defaultSenderId = 2131820651;
        public static int gender = 2131820652;
        public static int get_otp = 2131820653;
        public static int google_api_key = 2131820654;
        public static int google_app_id = 2131820655;
        public static int google_crash_reporting_api_key = 2131820656;
        public static int google_logo = 2131820657;
        public static int google_storage_bucket = 2131820658;
        public static int heading_part = 2131820659;
        public static int history = 2131820661;
        public static int historyes = 2131820662;
        public static int length = 2131820665;
        public static int login = 2131820666;
        public static int login_confirm_password_hint = 2131820667;
        public static int login_email_hint = 2131820668;
        public static int login_message1 = 2131820669;
        public static int login_message2 = 2131820670;
        public static int login_name_hint = 2131820671;
        public static int login_password_hint = 2131820672;
        public static int login_signup_hint = 2131820673;
        public static int m = 2131820674;
        public static int male = 2131820691;
        public static int meter = 2131820714;
        public static int metricMate = 2131820715;
        public static int metric_mate = 2131820716;
        public static int metricmate = 2131820717;
        public static int mobile = 2131820718;
        public static int need_help = 2131820781;
        public static int need_help_message = 2131820782;
        public static int new_password = 2131820783;
        public static int no_history = 2131820784;
        public static int notification = 2131820785;
        public static int old_password = 2131820786;
        public static int or_login_with = 2131820787;
        public static int or_signup_with = 2131820788;
        public static int other = 2131820789;
        public static int pref_file_key = 2131820795;
        public static int pref_is_user_login = 2131820796;
        public static int pref_name_of_user = 2131820797;
        public static int pref_username = 2131820798;
        public static int pro_version = 2131820799;
        public static int profile = 2131820800;
        public static int project_id = 2131820801;
        public static int rate_us = 2131820802;
        public static int register = 2131820803;
        public static int resetPassword = 2131820804;
        public static int reset_password_after_login = 2131820805;
        public static int result = 2131820806;
        public static int set_new_password = 2131820811;
        public static int share = 2131820812;
        public static int sign_in = 2131820815;
        public static int sign_up = 2131820816;
        public static int signup = 2131820817;
        public static int signup_login_hint = 2131820818;
        public static int speed = 2131820819;
        public static int submit = 2131820821;
        public static int temperature = 2131820822;
        public static int time = 2131820823;
        public static int to = 2131820824;
        public static int twitter_logo = 2131820825;
        public static int type_message = 2131820826;
        public static int unit_name = 2131820827;
        public static int verify = 2131820828;
        public static int verify_otp = 2131820829;
        public static int volume = 2131820830;
        public static int weight = 2131820831;

        private string() {}
    }

    /**
     * This class contains style resource IDs used for theming and styling parts of the application.
     */
    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_NoActionBar = 2131886092;
        public static int Base_Theme_MetricMaster = 2131886202;
        public static int Base_Theme_MetricMate = 2131886203;
        public static int BoxStyle = 2131886371;
        public static int Theme_MetricMaster = 2131886713;
        public static int border = 2131887212;
        public static int headerText = 2131887213;
        public static int headerTextPrimary = 2131887214;
        public static int linearParent = 2131887215;
        public static int loginButton = 2131887216;
        public static int loginCard = 2131887217;
        public static int loginParent = 2131887218;
        public static int modifiedEditText = 2131887219;
        public static int modifiedEditsText = 2131887220;
        public static int parent = 2131887221;
        public static int viewParent = 2131887222;

        private style() {}
    }

    /**
     * This class contains resource IDs for dimension values used in the application.
     */
    public static final class dimen {
        public static int headerTextSize = 2131099797;
        public static int loginCardRadius = 2131099808;
        public static int loginViewsMargin = 2131099809;
        public static int newsMoreTextSize = 2131100433;
        public static int signup_text_margin_top = 2131100449;

        private dimen() {}
    }

    /**
     * This class contains resource IDs for drawable assets used in the application.
     */
    public static final class drawable {
        public static int app = 2131165304;
        public static int backgrondbox = 2131165307;
        public static int background_image = 2131165308;
        public static int bg = 2131165309;
        public static int border = 2131165310;
        public static int box_background = 2131165311;
        public static int circle_shape = 2131165320;
        public static int custom_button_background = 2131165340;
        public static int down_ic = 2131165346;
        public static int edit = 2131165347;
        public static int edit_text_background = 2131165348;
        public static int facebook = 2131165349;
        public static int google = 2131165350;
        public static int ic_area = 2131165353;
        public static int ic_back = 2131165355;
        public static int ic_contact = 2131165364;
        public static int ic_delete = 2131165365;
        public static int ic_download = 2131165366;
        public static int ic_email = 2131165367;
        public static int ic_energy = 2131165368;
        public static int ic_heart = 2131165369;
        public static int ic_history = 2131165370;
        public static int ic_launcher_background = 2131165372;
        public static int ic_launcher_foreground = 2131165373;
        public static int ic_length = 2131165374;
        public static int ic_like_gray = 2131165375;
        public static int ic_like_red = 2131165376;
        public static int ic_next = 2131165384;
        public static int ic_notification = 2131165385;
        public static int ic_rate = 2131165386;
        public static int ic_share = 2131165388;
        public static int ic_speed = 2131165389;
        public static int ic_temperature = 2131165390;
        public static int ic_time = 2131165391;
        public static int ic_update = 2131165392;
        public static int ic_user = 2131165393;
        public static int ic_volume = 2131165394;
        public static int ic_weight = 2131165395;
        public static int like = 2131165397;
        public static int login_button_bk = 2131165398;
        public static int login_shape_bk = 2131165399;
        public static int logout = 2131165400;
        public static int main = 2131165412;
        public static int menu = 2131165423;
        public static int metricmate = 2131165424;
        public static int otpverify = 2131165476;
        public static int pay_border = 2131165477;
        public static int premium = 2131165478;
        public static int profile_edit = 2131165479;
        public static int radio_button_selector = 2131165480;
        public static int receivemail = 2131165481;
        public static int result_box_background = 2131165482;
        public static int rounded_background = 2131165483;
        public static int rounded_background1 = 2131165484;
        public static int rounded_background2 = 2131165485;
        public static int search = 2131165486;
        public static int selector = 2131165487;
        public static int table_background = 2131165488;
        public static int table_row_background = 2131165489;
        public static int table_row_default = 2131165490;
        public static int table_row_selected = 2131165491;
        public static int text_border = 2131165493;
        public static int twitter_icon = 2131165496;
        public static int user_image = 2131165497;

        private drawable() {}
    }

    /**
     * This class contains resource IDs for view elements in the UI.
     */
    public static final class id {
        public static int Layout = 2131230725;
        public static int Login = 2131230726;
        public static int ProgressBar = 2131230729;
        public static int UnitNameText = 2131230737;
        public static int UpgradeProVersion = 2131230738;
        public static int UpgradeProVersionText = 2131230739;
        public static int accountBox = 2131230774;
        public static int accountIcon = 2131230775;
        public static int accountImage = 2131230776;
        public static int accountPage = 2131230777;
        public static int accountText = 2131230778;
        public static int allConversionsLayout = 2131230807;
        public static int androidVersion = 2131230810;
        public static int androidVersionText = 2131230811;
        public static int appName = 2131230816;
        public static int areaBox = 2131230818;
        public static int areaImage = 2131230819;
        public static int areaText = 2131230820;
        public static int backIcon = 2131230827;
        public static int back_I_con = 2131230828;
        public static int back_Icon = 2131230829;
        public static int back_icon = 2131230830;
        public static int backicon = 2131230831;
        public static int basicPlanText = 2131230834;
        public static int basicPriceText = 2131230835;
        public static int categoryText = 2131230855;
        public static int cirLoginButton = 2131230867;
        public static int cirSignUpButton = 2131230868;
        public static int clear = 2131230870;
        public static int comment = 2131230877;
        public static int confirmPassword = 2131230879;
        public static int contactBox = 2131230882;
        public static int contactIcon = 2131230883;
        public static int contactImage = 2131230884;
        public static int contactText = 2131230885;
        public static int delete_icon = 2131230906;
        public static int description = 2131230909;
        public static int editDateOfBirth = 2131230937;
        public static int editMobile = 2131230938;
        public static int editMyProfile = 2131230939;
        public static int editTextConfirmPassword = 2131230940;
        public static int editTextEmail = 2131230941;
        public static int editTextName = 2131230942;
        public static int editTextPassword = 2131230943;
        public static int editTextPasswordarea = 2131230944;
        public static int emailBox = 2131230948;
        public static int emailSection = 2131230949;
        public static int energyBox = 2131230953;
        public static int energyImage = 2131230954;
        public static int energyText = 2131230955;
        public static int enterEmailId = 2131230958;
        public static int enterSearchValues = 2131230959;
        public static int enterValues = 2131230960;
        public static int equals = 2131230961;
        public static int favoriteList = 2131230967;
        public static int favoritesBox = 2131230968;
        public static int favoritesIcon = 2131230969;
        public static int favoritesImage = 2131230970;
        public static int favoritesText = 2131230971;
        public static int forgotPassword = 2131230985;
        public static int from = 2131230987;
        public static int fromUnitSpinner = 2131230988;
        public static int from_value = 2131230989;
        public static int gender_label = 2131230992;
        public static int header_title = 2131231001;
        public static int headingTextView = 2131231002;
        public static int hi_user = 2131231003;
        public static int historyBox = 2131231006;
        public static int historyIcon = 2131231007;
        public static int historyImage = 2131231008;
        public static int historyLayout = 2131231009;
        public static int historyText = 2131231010;
        public static int history_checkbox = 2131231011;
        public static int homePage = 2131231014;
        public static int idFromDropDown = 2131231020;
        public static int idToDropDown = 2131231021;
        public static int imageView = 2131231026;
        public static int lengthBox = 2131231042;
        public static int lengthImage = 2131231043;
        public static int lengthText = 2131231044;
        public static int letsText = 2131231045;
        public static int likeIcon = 2131231047;
        public static int loginHintTextView = 2131231053;
        public static int loginPage = 2131231054;
        public static int logoutIcon = 2131231055;
        public static int main = 2131231057;
        public static int mainGridLayout = 2131231058;
        public static int mainLayout = 2131231059;
        public static int mainLayout1 = 2131231060;
        public static int menu = 2131231086;
        public static int menu_select_all = 2131231087;
        public static int monthText = 2131231091;
        public static int name = 2131231123;
        public static int needHelp = 2131231131;
        public static int newPassword = 2131231135;
        public static int no_history_text = 2131231138;
        public static int notificationBox = 2131231142;
        public static int notificationIcon = 2131231143;
        public static int notificationImage = 2131231144;
        public static int notificationText = 2131231145;
        public static int otp1 = 2131231168;
        public static int otp2 = 2131231169;
        public static int otp3 = 2131231170;
        public static int otp4 = 2131231171;
        public static int otp5 = 2131231172;
        public static int otp6 = 2131231173;
        public static int passwordReset = 2131231183;
        public static int premiumLayout = 2131231192;
        public static int premiumPlanLayout = 2131231193;
        public static int premiumPlanText = 2131231194;
        public static int premiumPriceText = 2131231195;
        public static int profileImage = 2131231197;
        public static int profilePage = 2131231198;
        public static int profile_edit = 2131231199;
        public static int profile_heading = 2131231200;
        public static int profile_image = 2131231201;
        public static int radioFemale = 2131231205;
        public static int radioGroupGender = 2131231206;
        public static int radioMale = 2131231207;
        public static int radioOther = 2131231208;
        public static int rateBox = 2131231209;
        public static int rateIcon = 2131231210;
        public static int rateImage = 2131231211;
        public static int rateText = 2131231212;
        public static int rating = 2131231213;
        public static int registerPage = 2131231216;
        public static int resendOTP = 2131231218;
        public static int result = 2131231219;
        public static int resultTable = 2131231220;
        public static int scrollView2 = 2131231237;
        public static int searchIcon = 2131231239;
        public static int section1 = 2131231250;
        public static int sendButton = 2131231254;
        public static int sendImage = 2131231255;
        public static int shareBox = 2131231256;
        public static int shareImage = 2131231257;
        public static int shareText = 2131231258;
        public static int showAllResult = 2131231262;
        public static int showAllUnits = 2131231263;
        public static int showAllUnits1 = 2131231264;
        public static int signupTextView = 2131231268;
        public static int speedBox = 2131231280;
        public static int speedImage = 2131231281;
        public static int speedText = 2131231282;
        public static int submit = 2131231302;
        public static int submitButton = 2131231303;
        public static int temperatureBox = 2131231320;
        public static int temperatureImage = 2131231321;
        public static int temperatureText = 2131231322;
        public static int text = 2131231323;
        public static int textDateOfBirth = 2131231325;
        public static int textEmailID = 2131231326;
        public static int textInputConfirmPassword = 2131231328;
        public static int textInputEmail = 2131231329;
        public static int textInputName = 2131231330;
        public static int textInputNewPassword = 2131231331;
        public static int textInputPassword = 2131231332;
        public static int textMobile = 2131231333;
        public static int textName = 2131231334;
        public static int textNames = 2131231335;
        public static int textUserNames = 2131231340;
        public static int text_hi_user = 2131231342;
        public static int timeBox = 2131231353;
        public static int timeImage = 2131231354;
        public static int timeText = 2131231355;
        public static int titleText = 2131231358;
        public static int title_Text = 2131231359;
        public static int toUnitSpinner = 2131231361;
        public static int toUnits = 2131231362;
        public static int to_value = 2131231363;
        public static int topBar = 2131231366;
        public static int topBarLayout = 2131231367;
        public static int upgradeText = 2131231385;
        public static int userIcon = 2131231387;
        public static int volumeBox = 2131231397;
        public static int volumeImage = 2131231398;
        public static int volumeText = 2131231399;
        public static int weightBox = 2131231400;
        public static int weightImage = 2131231401;
        public static int weightText = 2131231402;
        public static int yearText = 2131231413;

        private id() {}
    }

    /**
     * This class contains layout resource IDs for UI layouts.
     */
    public static final class layout {
        public static int activity_account = 2131427356;
        public static int activity_contact = 2131427357;
        public static int activity_favourite = 2131427358;
        public static int activity_history = 2131427359;
        public static int activity_home = 2131427360;
        public static int activity_login = 2131427361;
        public static int activity_main = 2131427362;
        public static int activity_new_password = 2131427363;
        public static int activity_notification = 2131427364;
        public static int activity_password_reset = 2131427365;
        public static int activity_profile = 2131427366;
        public static int activity_profile_favourite = 2131427367;
        public static int activity_profile_history = 2131427368;
        public static int activity_register = 2131427369;
        public static int activity_units = 2131427370;
        public static int activity_upgrade = 2131427371;
        public static int activity_verify_otpactivity = 2131427372;
        public static int favourite_item = 2131427391;
        public static int history_item = 2131427392;
        public static int spinner_dropdown_item = 2131427455;
        public static int spinner_item = 2131427456;

        private layout() {}
    }

    /**
     * This class contains menu resource IDs.
     */
    public static final class menu {
        public static int history_menu = 2131558400;

        private menu() {}
    }

    /**
     * This class contains mipmap resource IDs for icons used in the application.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    /**
     * This class contains raw resource IDs.
     */
    public static final class raw {
        public static int right = 2131755009;

        private raw() {}
    }

    /**
     * This class contains XML resource IDs.
     */
    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {}
    }

    /**
     * Private constructor to prevent instantiation.  
     */
    private R() {}
}
