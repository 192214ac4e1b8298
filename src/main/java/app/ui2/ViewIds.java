/*
 * Declares a fixed table of named int constants running from 0x7f080000 (ALT) to 0x7f0801a8
 * (wrap_content), with no methods, no mutable state and no calls to order. The long first run is
 * laid out so that the numbers climb as the names climb in character-code order. The closing block
 * of 28 entries breaks that order and takes the numbers the first run skips. Each field is a
 * static final int set from a literal, so javac copies the number into every class that reads it,
 * and a changed value reaches those classes only after they are recompiled as well.
 */
package app.ui2;

/**
 * Each field is a compile-time constant, so other code can use these names directly as case labels
 * in a switch. If two names carried the same number, a switch naming both would fail to compile
 * with a duplicate label. Any new entry therefore needs a number that no other field here already
 * uses.
 */
public final class ViewIds {

    /**
     * Upper-case names open the table because capital letters have lower character codes than
     * lower-case ones. ALT through SYM take 0x7f080000 to 0x7f080009, and the lower-case run picks
     * up at 0x7f08000a.
     */
    public static final int ALT                   = 0x7f080000;
    public static final int CTRL                  = 0x7f080001;
    public static final int FUNCTION              = 0x7f080002;
    public static final int META                  = 0x7f080003;
    public static final int NO_DEBUG              = 0x7f080004;
    public static final int SHIFT                 = 0x7f080005;
    public static final int SHOW_ALL              = 0x7f080006;
    public static final int SHOW_PATH             = 0x7f080007;
    public static final int SHOW_PROGRESS         = 0x7f080008;
    public static final int SYM                   = 0x7f080009;
    /**
     * The run follows on directly from SYM with no gap. A name slipped in here with the next
     * number would clash with the value already held by the name after it, so a new constant has
     * to take a number unused anywhere in the class rather than simply the next one in sequence.
     */
    public static final int accelerate            = 0x7f08000a;
    public static final int accessibility_action_clickable_span = 0x7f08000b;
    /**
     * The numbered actions follow string order, not numeric order. _0 is 0x7f08000c and _1 is
     * 0x7f08000d, but _10 through _19 then take 0x7f08000e to 0x7f080017, and _2 only arrives at
     * 0x7f080018. Computing an id as the _0 value plus n therefore gives the right constant for n
     * of 0 or 1. For n = 2 it lands on 0x7f08000e, which is _10.
     */
    public static final int accessibility_custom_action_0 = 0x7f08000c;
    public static final int accessibility_custom_action_1 = 0x7f08000d;
    public static final int accessibility_custom_action_10 = 0x7f08000e;
    public static final int accessibility_custom_action_11 = 0x7f08000f;
    public static final int accessibility_custom_action_12 = 0x7f080010;
    public static final int accessibility_custom_action_13 = 0x7f080011;
    public static final int accessibility_custom_action_14 = 0x7f080012;
    public static final int accessibility_custom_action_15 = 0x7f080013;
    public static final int accessibility_custom_action_16 = 0x7f080014;
    public static final int accessibility_custom_action_17 = 0x7f080015;
    public static final int accessibility_custom_action_18 = 0x7f080016;
    public static final int accessibility_custom_action_19 = 0x7f080017;
    /**
     * _2 sits between _19 (0x7f080017) and _20 (0x7f080019), because the string "2" sorts after
     * "19" and before "20".
     */
    public static final int accessibility_custom_action_2 = 0x7f080018;
    public static final int accessibility_custom_action_20 = 0x7f080019;
    public static final int accessibility_custom_action_21 = 0x7f08001a;
    public static final int accessibility_custom_action_22 = 0x7f08001b;
    public static final int accessibility_custom_action_23 = 0x7f08001c;
    public static final int accessibility_custom_action_24 = 0x7f08001d;
    public static final int accessibility_custom_action_25 = 0x7f08001e;
    public static final int accessibility_custom_action_26 = 0x7f08001f;
    public static final int accessibility_custom_action_27 = 0x7f080020;
    public static final int accessibility_custom_action_28 = 0x7f080021;
    public static final int accessibility_custom_action_29 = 0x7f080022;
    /**
     * _3 at 0x7f080023 follows _29, and _30 and _31 fill 0x7f080024 and 0x7f080025. Only then do
     * _4 through _9 take 0x7f080026 to 0x7f08002b, the last of the 32 numbered actions.
     */
    public static final int accessibility_custom_action_3 = 0x7f080023;
    public static final int accessibility_custom_action_30 = 0x7f080024;
    public static final int accessibility_custom_action_31 = 0x7f080025;
    public static final int accessibility_custom_action_4 = 0x7f080026;
    public static final int accessibility_custom_action_5 = 0x7f080027;
    public static final int accessibility_custom_action_6 = 0x7f080028;
    public static final int accessibility_custom_action_7 = 0x7f080029;
    public static final int accessibility_custom_action_8 = 0x7f08002a;
    public static final int accessibility_custom_action_9 = 0x7f08002b;
    /**
     * action0 sorts ahead of action_bar because the digit 0 (code 0x30) is lower than the
     * underscore (code 0x5f).
     */
    public static final int action0               = 0x7f08002c;
    public static final int action_bar            = 0x7f08002d;
    public static final int action_bar_activity_content = 0x7f08002e;
    public static final int action_bar_container  = 0x7f08002f;
    public static final int action_bar_root       = 0x7f080030;
    public static final int action_bar_spinner    = 0x7f080031;
    public static final int action_bar_subtitle   = 0x7f080032;
    public static final int action_bar_title      = 0x7f080033;
    public static final int action_container      = 0x7f080034;
    public static final int action_context_bar    = 0x7f080035;
    public static final int action_divider        = 0x7f080036;
    public static final int action_image          = 0x7f080037;
    public static final int action_menu_divider   = 0x7f080038;
    public static final int action_menu_presenter = 0x7f080039;
    public static final int action_mode_bar       = 0x7f08003a;
    public static final int action_mode_bar_stub  = 0x7f08003b;
    public static final int action_mode_close_button = 0x7f08003c;
    public static final int action_text           = 0x7f08003d;
    public static final int actions               = 0x7f08003e;
    public static final int activity_chooser_view_content = 0x7f08003f;
    public static final int add                   = 0x7f080040;
    public static final int adjust_height         = 0x7f080041;
    public static final int adjust_width          = 0x7f080042;
    public static final int adsContainer          = 0x7f080043;
    public static final int alertTitle            = 0x7f080044;
    public static final int aligned               = 0x7f080045;
    public static final int all                   = 0x7f080046;
    public static final int always                = 0x7f080047;
    public static final int animateToEnd          = 0x7f080048;
    public static final int animateToStart        = 0x7f080049;
    public static final int asConfigured          = 0x7f08004a;
    public static final int async                 = 0x7f08004b;
    public static final int auto                  = 0x7f08004c;
    public static final int autoComplete          = 0x7f08004d;
    public static final int autoCompleteToEnd     = 0x7f08004e;
    public static final int autoCompleteToStart   = 0x7f08004f;
    public static final int background            = 0x7f080050;
    public static final int barrier               = 0x7f080051;
    public static final int baseline              = 0x7f080052;
    public static final int beginOnFirstDraw      = 0x7f080053;
    public static final int beginning             = 0x7f080054;
    public static final int blocking              = 0x7f080055;
    public static final int bottom                = 0x7f080056;
    public static final int bounce                = 0x7f080057;
    public static final int browser_actions_header_text = 0x7f080058;
    public static final int browser_actions_menu_item_icon = 0x7f080059;
    public static final int browser_actions_menu_item_text = 0x7f08005a;
    public static final int browser_actions_menu_items = 0x7f08005b;
    public static final int browser_actions_menu_view = 0x7f08005c;
    /**
     * The numbers in this button run are not consecutive. 0x7f080062, 0x7f080064, 0x7f080069,
     * 0x7f080071 and 0x7f080072 are skipped here. They are held instead by buttonClose,
     * buttonCollapsed, buttonMove, buttonSaveFolder and buttonSearch in the closing block, and
     * each sits at the number its name would have in sorted order.
     */
    public static final int buttonBuy             = 0x7f08005d;
    public static final int buttonCancel          = 0x7f08005e;
    public static final int buttonCancelCurrent   = 0x7f08005f;
    public static final int buttonCheck           = 0x7f080060;
    public static final int buttonClear           = 0x7f080061;
    /**
     * buttonCollapseCurrent and buttonCollapsed share the text "buttonCollapse" and differ only in
     * the next character. Upper-case C (0x43) is lower than d (0x64), so this one takes 0x7f080063
     * and buttonCollapsed takes 0x7f080064.
     */
    public static final int buttonCollapseCurrent = 0x7f080063;
    public static final int buttonEdit            = 0x7f080065;
    public static final int buttonEnterCode       = 0x7f080066;
    public static final int buttonExpand          = 0x7f080067;
    /**
     * buttonLoop ends at 0x7f080068, and buttonNotifPermission starts at 0x7f08006a. The number
     * between them belongs to buttonMove, declared near the end.
     */
    public static final int buttonLoop            = 0x7f080068;
    public static final int buttonNotifPermission = 0x7f08006a;
    public static final int buttonOpenPlayer      = 0x7f08006b;
    public static final int buttonOverlayPermission = 0x7f08006c;
    public static final int buttonPanel           = 0x7f08006d;
    public static final int buttonPermit          = 0x7f08006e;
    public static final int buttonResize          = 0x7f08006f;
    public static final int buttonSaveCurrent     = 0x7f080070;
    /**
     * buttonSaveCurrent at 0x7f080070 is followed here by buttonSettings at 0x7f080073.
     * buttonSaveFolder (0x71) and buttonSearch (0x72) fill the two numbers between them from the
     * closing block.
     */
    public static final int buttonSettings        = 0x7f080073;
    public static final int buttonShuffle         = 0x7f080074;
    public static final int buttonSkipPermission  = 0x7f080075;
    public static final int buttonWritePermission = 0x7f080076;
    public static final int cache_measures        = 0x7f080077;
    public static final int cancel_action         = 0x7f080078;
    public static final int center                = 0x7f080079;
    public static final int centerCrop            = 0x7f08007a;
    public static final int centerInside          = 0x7f08007b;
    public static final int center_horizontal     = 0x7f08007c;
    public static final int center_vertical       = 0x7f08007d;
    public static final int chain                 = 0x7f08007e;
    public static final int chains                = 0x7f08007f;
    public static final int checkbox              = 0x7f080080;
    public static final int checked               = 0x7f080081;
    public static final int chronometer           = 0x7f080082;
    public static final int clip_horizontal       = 0x7f080083;
    public static final int clip_vertical         = 0x7f080084;
    public static final int collapseActionView    = 0x7f080085;
    public static final int content               = 0x7f080086;
    public static final int contentPanel          = 0x7f080087;
    public static final int cos                   = 0x7f080088;
    public static final int custom                = 0x7f080089;
    public static final int customPanel           = 0x7f08008a;
    public static final int dark                  = 0x7f08008b;
    public static final int dataBinding           = 0x7f08008c;
    public static final int decelerate            = 0x7f08008d;
    public static final int decelerateAndComplete = 0x7f08008e;
    public static final int decor_content_parent  = 0x7f08008f;
    public static final int default_activity_button = 0x7f080090;
    public static final int deltaRelative         = 0x7f080091;
    public static final int dependency_ordering   = 0x7f080092;
    public static final int dialog_button         = 0x7f080093;
    public static final int dimensions            = 0x7f080094;
    public static final int direct                = 0x7f080095;
    public static final int disableHome           = 0x7f080096;
    public static final int disablePostScroll     = 0x7f080097;
    public static final int disableScroll         = 0x7f080098;
    public static final int divider               = 0x7f080099;
    public static final int dragDown              = 0x7f08009a;
    public static final int dragEnd               = 0x7f08009b;
    public static final int dragLeft              = 0x7f08009c;
    public static final int dragRight             = 0x7f08009d;
    public static final int dragStart             = 0x7f08009e;
    public static final int dragUp                = 0x7f08009f;
    public static final int easeIn                = 0x7f0800a0;
    public static final int easeInOut             = 0x7f0800a1;
    public static final int easeOut               = 0x7f0800a2;
    /**
     * editCode and editLyrics take 0x7f0800a3 and 0x7f0800a4. The next two numbers go to editQuery
     * and editSearch in the closing block.
     */
    public static final int editCode              = 0x7f0800a3;
    public static final int editLyrics            = 0x7f0800a4;
    /**
     * editSearh (0x7f0800a7) and editSearch (0x7f0800a6) are separate constants with different
     * numbers. A comparison against one never matches the other. In character order "editSearc"
     * comes before "editSearh", which is why editSearch holds the lower value.
     */
    public static final int editSearh             = 0x7f0800a7;
    /**
     * edit_query (0x7f0800a8) is distinct from editQuery (0x7f0800a5). The underscore's code 0x5f
     * is above every upper-case letter, so edit_query sorts after all the editX names.
     */
    public static final int edit_query            = 0x7f0800a8;
    public static final int end                   = 0x7f0800a9;
    public static final int end_padder            = 0x7f0800aa;
    public static final int expand_activities_button = 0x7f0800ab;
    public static final int expanded_menu         = 0x7f0800ac;
    public static final int fill                  = 0x7f0800ad;
    public static final int fill_horizontal       = 0x7f0800ae;
    public static final int fill_vertical         = 0x7f0800af;
    public static final int fitBottomStart        = 0x7f0800b0;
    public static final int fitCenter             = 0x7f0800b1;
    public static final int fitEnd                = 0x7f0800b2;
    public static final int fitStart              = 0x7f0800b3;
    public static final int fitXY                 = 0x7f0800b4;
    public static final int flip                  = 0x7f0800b5;
    public static final int focusCrop             = 0x7f0800b6;
    public static final int footer                = 0x7f0800b7;
    public static final int forever               = 0x7f0800b8;
    public static final int fragment_container_view_tag = 0x7f0800b9;
    public static final int gone                  = 0x7f0800ba;
    public static final int gradientAnimation     = 0x7f0800bb;
    public static final int graph                 = 0x7f0800bc;
    public static final int graph_wrap            = 0x7f0800bd;
    public static final int group_divider         = 0x7f0800be;
    public static final int grouping              = 0x7f0800bf;
    public static final int groups                = 0x7f0800c0;
    /**
     * The number 0x7f0800c1, between groups and home, is held by header in the closing block.
     */
    public static final int home                  = 0x7f0800c2;
    public static final int homeAsUp              = 0x7f0800c3;
    public static final int honorRequest          = 0x7f0800c4;
    public static final int icon                  = 0x7f0800c5;
    public static final int icon_group            = 0x7f0800c6;
    public static final int icon_only             = 0x7f0800c7;
    public static final int ifRoom                = 0x7f0800c8;
    public static final int ignore                = 0x7f0800c9;
    public static final int ignoreRequest         = 0x7f0800ca;
    public static final int image                 = 0x7f0800cb;
    public static final int imageArrow            = 0x7f0800cc;
    /**
     * 0x7f0800cd, between imageArrow and imageCover, belongs to imageCollapsed further down.
     */
    public static final int imageCover            = 0x7f0800ce;
    public static final int imageFolder           = 0x7f0800cf;
    public static final int imageIcon             = 0x7f0800d0;
    public static final int imageItem1            = 0x7f0800d1;
    public static final int imageLoop             = 0x7f0800d2;
    public static final int imageNext             = 0x7f0800d3;
    public static final int imageOpenPlayer       = 0x7f0800d4;
    public static final int imagePlayPause        = 0x7f0800d5;
    public static final int imagePrevious         = 0x7f0800d6;
    public static final int imageRemove           = 0x7f0800d7;
    public static final int imageSearch           = 0x7f0800d8;
    public static final int imageShuffle          = 0x7f0800d9;
    public static final int info                  = 0x7f0800da;
    public static final int invisible             = 0x7f0800db;
    public static final int italic                = 0x7f0800dc;
    public static final int itemHeader            = 0x7f0800dd;
    public static final int item_touch_helper_previous_elevation = 0x7f0800de;
    public static final int jumpToEnd             = 0x7f0800df;
    public static final int jumpToStart           = 0x7f0800e0;
    public static final int layout                = 0x7f0800e1;
    public static final int left                  = 0x7f0800e2;
    public static final int light                 = 0x7f0800e3;
    public static final int line1                 = 0x7f0800e4;
    public static final int line3                 = 0x7f0800e5;
    public static final int linear                = 0x7f0800e6;
    public static final int listMode              = 0x7f0800e7;
    public static final int list_item             = 0x7f0800e8;
    public static final int literal               = 0x7f0800e9;
    /**
     * lyricsContainer takes 0x7f0800ea, and lyricsView takes the next number, 0x7f0800eb, from the
     * closing block. md_button_layout resumes at 0x7f0800ec.
     */
    public static final int lyricsContainer       = 0x7f0800ea;
    public static final int md_button_layout      = 0x7f0800ec;
    public static final int md_button_negative    = 0x7f0800ed;
    public static final int md_button_neutral     = 0x7f0800ee;
    public static final int md_button_positive    = 0x7f0800ef;
    public static final int md_checkbox_prompt    = 0x7f0800f0;
    public static final int md_content_layout     = 0x7f0800f1;
    public static final int md_control            = 0x7f0800f2;
    public static final int md_icon_title         = 0x7f0800f3;
    public static final int md_recyclerview_content = 0x7f0800f4;
    public static final int md_root               = 0x7f0800f5;
    public static final int md_scrollview_content = 0x7f0800f6;
    public static final int md_scrollview_frame_content = 0x7f0800f7;
    public static final int md_text_message       = 0x7f0800f8;
    public static final int md_text_title         = 0x7f0800f9;
    public static final int md_title              = 0x7f0800fa;
    public static final int md_title_layout       = 0x7f0800fb;
    public static final int media_actions         = 0x7f0800fc;
    public static final int media_controller_compat_view_tag = 0x7f0800fd;
    public static final int message               = 0x7f0800fe;
    public static final int middle                = 0x7f0800ff;
    /**
     * motionTab holds 0x7f080100 between middle and motion_base. Upper-case T (0x54) sorts before
     * the underscore, so motionTab comes first.
     */
    public static final int motion_base           = 0x7f080101;
    public static final int multiply              = 0x7f080102;
    public static final int never                 = 0x7f080103;
    public static final int none                  = 0x7f080104;
    public static final int normal                = 0x7f080105;
    public static final int notification_background = 0x7f080106;
    public static final int notification_main_column = 0x7f080107;
    public static final int notification_main_column_container = 0x7f080108;
    public static final int off                   = 0x7f080109;
    public static final int on                    = 0x7f08010a;
    public static final int onAttachStateChangeListener = 0x7f08010b;
    public static final int onDateChanged         = 0x7f08010c;
    public static final int packed                = 0x7f08010d;
    public static final int panelButtonCheck      = 0x7f08010e;
    /**
     * panelButtonCheck (0x10e) and panelHint (0x112) leave three numbers here. panelButtons,
     * panelControls and panelHeader take 0x7f08010f to 0x7f080111 in name order.
     */
    public static final int panelHint             = 0x7f080112;
    public static final int parent                = 0x7f080113;
    public static final int parentPanel           = 0x7f080114;
    public static final int parentRelative        = 0x7f080115;
    public static final int path                  = 0x7f080116;
    public static final int pathRelative          = 0x7f080117;
    public static final int percent               = 0x7f080118;
    public static final int playbackFragment      = 0x7f080119;
    public static final int position              = 0x7f08011a;
    public static final int postLayout            = 0x7f08011b;
    public static final int progress              = 0x7f08011c;
    public static final int progressCircleLoading = 0x7f08011d;
    public static final int progressLoading       = 0x7f08011e;
    public static final int progress_circular     = 0x7f08011f;
    public static final int progress_horizontal   = 0x7f080120;
    public static final int queueFragment         = 0x7f080121;
    public static final int radio                 = 0x7f080122;
    public static final int ratio                 = 0x7f080123;
    public static final int rectangles            = 0x7f080124;
    /**
     * recyclerView fills 0x7f080125 between rectangles and reverseSawtooth.
     */
    public static final int reverseSawtooth       = 0x7f080126;
    public static final int right                 = 0x7f080127;
    public static final int right_icon            = 0x7f080128;
    public static final int right_side            = 0x7f080129;
    /**
     * right_side ends at 0x7f080129 and sawtooth starts at 0x7f08012c. root and rootView take
     * 0x12a and 0x12b between them.
     */
    public static final int sawtooth              = 0x7f08012c;
    public static final int screen                = 0x7f08012d;
    public static final int scrollIndicatorDown   = 0x7f08012e;
    public static final int scrollIndicatorUp     = 0x7f08012f;
    public static final int scrollView            = 0x7f080130;
    public static final int search_badge          = 0x7f080131;
    public static final int search_bar            = 0x7f080132;
    public static final int search_button         = 0x7f080133;
    public static final int search_close_btn      = 0x7f080134;
    public static final int search_edit_frame     = 0x7f080135;
    public static final int search_go_btn         = 0x7f080136;
    public static final int search_mag_icon       = 0x7f080137;
    public static final int search_plate          = 0x7f080138;
    public static final int search_src_text       = 0x7f080139;
    public static final int search_voice_btn      = 0x7f08013a;
    /**
     * seekbar holds 0x7f08013b. Lower-case b (0x62) comes after a and before l, which places it
     * between search_voice_btn and select_dialog_listview.
     */
    public static final int select_dialog_listview = 0x7f08013c;
    public static final int selectorBackgroundView = 0x7f08013d;
    public static final int selectorTextSizeView  = 0x7f08013e;
    /**
     * settingView fills 0x7f08013f, between selectorTextSizeView and shadowView.
     */
    public static final int shadowView            = 0x7f080140;
    public static final int shortcut              = 0x7f080141;
    public static final int showCustom            = 0x7f080142;
    public static final int showHome              = 0x7f080143;
    public static final int showTitle             = 0x7f080144;
    public static final int sin                   = 0x7f080145;
    /**
     * slidingPanel (0x146) and slidingQueuePanel (0x147) sit between sin (0x145) and space
     * (0x148).
     */
    public static final int space                 = 0x7f080148;
    public static final int spaceLoop             = 0x7f080149;
    public static final int spaceShuffle          = 0x7f08014a;
    public static final int spacer                = 0x7f08014b;
    public static final int spline                = 0x7f08014c;
    public static final int split_action_bar      = 0x7f08014d;
    public static final int spread                = 0x7f08014e;
    public static final int spread_inside         = 0x7f08014f;
    public static final int square                = 0x7f080150;
    public static final int src_atop              = 0x7f080151;
    public static final int src_in                = 0x7f080152;
    public static final int src_over              = 0x7f080153;
    public static final int standard              = 0x7f080154;
    public static final int starRating            = 0x7f080155;
    public static final int start                 = 0x7f080156;
    public static final int startHorizontal       = 0x7f080157;
    public static final int startVertical         = 0x7f080158;
    public static final int staticLayout          = 0x7f080159;
    public static final int staticPostLayout      = 0x7f08015a;
    public static final int status_bar_latest_event_content = 0x7f08015b;
    public static final int stop                  = 0x7f08015c;
    public static final int submenuarrow          = 0x7f08015d;
    public static final int submit_area           = 0x7f08015e;
    public static final int switchEnableAutoShow  = 0x7f08015f;
    public static final int switchEnableService   = 0x7f080160;
    public static final int tab1                  = 0x7f080161;
    public static final int tab2                  = 0x7f080162;
    public static final int tab3                  = 0x7f080163;
    public static final int tab4                  = 0x7f080164;
    public static final int tab5                  = 0x7f080165;
    public static final int tabMode               = 0x7f080166;
    public static final int tag_accessibility_actions = 0x7f080167;
    public static final int tag_accessibility_clickable_spans = 0x7f080168;
    public static final int tag_accessibility_heading = 0x7f080169;
    public static final int tag_accessibility_pane_title = 0x7f08016a;
    public static final int tag_screen_reader_focusable = 0x7f08016b;
    public static final int tag_transition_group  = 0x7f08016c;
    public static final int tag_unhandled_key_event_manager = 0x7f08016d;
    public static final int tag_unhandled_key_listeners = 0x7f08016e;
    public static final int text                  = 0x7f08016f;
    public static final int text2                 = 0x7f080170;
    public static final int textAction            = 0x7f080171;
    public static final int textArtist            = 0x7f080172;
    /**
     * textBuy holds 0x7f080173, between textArtist (0x172) and textChanged (0x174).
     */
    public static final int textChanged           = 0x7f080174;
    public static final int textColor             = 0x7f080175;
    public static final int textCount             = 0x7f080176;
    public static final int textDescription       = 0x7f080177;
    public static final int textDuration          = 0x7f080178;
    public static final int textEmptyLyrics       = 0x7f080179;
    public static final int textEnableAutoShow    = 0x7f08017a;
    public static final int textEnableService     = 0x7f08017b;
    public static final int textEnter             = 0x7f08017c;
    public static final int textFolderName        = 0x7f08017d;
    public static final int textHeader            = 0x7f08017e;
    public static final int textItem1             = 0x7f08017f;
    public static final int textLinked            = 0x7f080180;
    public static final int textLyrics            = 0x7f080181;
    /**
     * textNotFound takes 0x7f080182, just before this entry. textPrice takes 0x7f080184, just
     * after it and before textQuery at 0x7f080185.
     */
    public static final int textOpenPlayer        = 0x7f080183;
    public static final int textQuery             = 0x7f080185;
    public static final int textSize              = 0x7f080186;
    public static final int textSpacerNoButtons   = 0x7f080187;
    public static final int textSpacerNoTitle     = 0x7f080188;
    /**
     * textSubTitle (0x7f080189) and textSubtitle (0x7f08018a) are different constants. Upper-case
     * T sorts before lower-case t, so textSubTitle holds the lower value. Swapping the names
     * changes which number is used.
     */
    public static final int textSubTitle          = 0x7f080189;
    public static final int textSubtitle          = 0x7f08018a;
    /**
     * textSupport fills 0x7f08018b, after textSubtitle and before textTag.
     */
    public static final int textTag               = 0x7f08018c;
    public static final int textTagType           = 0x7f08018d;
    public static final int textThanks            = 0x7f08018e;
    /**
     * textTime holds 0x7f08018f, between textThanks (0x18e) and textTitle (0x190).
     */
    public static final int textTitle             = 0x7f080190;
    public static final int textWatcher           = 0x7f080191;
    public static final int time                  = 0x7f080192;
    public static final int title                 = 0x7f080193;
    public static final int titleDividerNoCustom  = 0x7f080194;
    public static final int title_template        = 0x7f080195;
    public static final int toggle                = 0x7f080196;
    public static final int top                   = 0x7f080197;
    public static final int topPanel              = 0x7f080198;
    public static final int transitionToEnd       = 0x7f080199;
    public static final int transitionToStart     = 0x7f08019a;
    public static final int triangle              = 0x7f08019b;
    public static final int unchecked             = 0x7f08019c;
    public static final int uniform               = 0x7f08019d;
    public static final int up                    = 0x7f08019e;
    public static final int upper                 = 0x7f08019f;
    public static final int useLogo               = 0x7f0801a0;
    /**
     * useLogo ends at 0x7f0801a0. viewBackground (0x1a1) and viewPager (0x1a2) fill the two
     * numbers before visible.
     */
    public static final int visible               = 0x7f0801a3;
    public static final int visible_removing_fragment_view_tag = 0x7f0801a4;
    public static final int wide                  = 0x7f0801a5;
    public static final int withText              = 0x7f0801a6;
    public static final int wrap                  = 0x7f0801a7;
    /**
     * wrap_content holds the largest number in the class. Every value is below 0x80000000, so each
     * is a positive int, and comparing two of them as signed ints gives the same order as
     * comparing their hex forms.
     */
    public static final int wrap_content          = 0x7f0801a8;
    /**
     * The closing block of 28 constants is not in name order. Each of its numbers is one the
     * sorted run above skips. For example, buttonMove's 0x7f080069 lies between buttonLoop's 0x68
     * and buttonNotifPermission's 0x6a. Because this block is unsorted, checking whether a number
     * is free means scanning both parts of the class.
     */
    public static final int buttonMove            = 0x7f080069;
    /**
     * rootView is declared before root, but its number, 0x7f08012b, is one above root's
     * 0x7f08012a. The numbers follow the names, not the order of declaration.
     */
    public static final int rootView              = 0x7f08012b;
    public static final int settingView           = 0x7f08013f;
    public static final int panelButtons          = 0x7f08010f;
    public static final int textSupport           = 0x7f08018b;
    public static final int lyricsView            = 0x7f0800eb;
    /**
     * header fills the single slot left between groups (0x7f0800c0) and home (0x7f0800c2).
     */
    public static final int header                = 0x7f0800c1;
    public static final int root                  = 0x7f08012a;
    /**
     * editSearch, at 0x7f0800a6, is one below editSearh's 0x7f0800a7. The two are different
     * constants.
     */
    public static final int editSearch            = 0x7f0800a6;
    public static final int textTime              = 0x7f08018f;
    public static final int slidingPanel          = 0x7f080146;
    public static final int imageCollapsed        = 0x7f0800cd;
    /**
     * buttonClose, at 0x7f080062, sits between buttonClear (0x61) and buttonCollapseCurrent
     * (0x63). "Clo" sorts after "Cle" and before "Col".
     */
    public static final int buttonClose           = 0x7f080062;
    public static final int recyclerView          = 0x7f080125;
    public static final int panelControls         = 0x7f080110;
    public static final int textBuy               = 0x7f080173;
    public static final int panelHeader           = 0x7f080111;
    /**
     * editQuery holds 0x7f0800a5 and edit_query holds 0x7f0800a8. Each name resolves only to its
     * own number.
     */
    public static final int editQuery             = 0x7f0800a5;
    public static final int textNotFound          = 0x7f080182;
    public static final int motionTab             = 0x7f080100;
    public static final int textPrice             = 0x7f080184;
    public static final int slidingQueuePanel     = 0x7f080147;
    public static final int viewPager             = 0x7f0801a2;
    public static final int seekbar               = 0x7f08013b;
    public static final int buttonSaveFolder      = 0x7f080071;
    public static final int buttonCollapsed       = 0x7f080064;
    public static final int viewBackground        = 0x7f0801a1;
    /**
     * buttonSearch is declared last but holds 0x7f080072. The highest number in the class remains
     * wrap_content's 0x7f0801a8.
     */
    public static final int buttonSearch          = 0x7f080072;
}
