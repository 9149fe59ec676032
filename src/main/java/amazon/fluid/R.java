package amazon.fluid;

public final class R {
    /**
     * Holds one compile-time constant, inlined by callers when compiled.
     */
    public static final class array {
        public static final int f_badgeZOrder = 2130903047;

        private array() {}
    }

    /**
     * Attribute resource IDs. Several reappear as entries of R.styleable arrays. For example,
     * f_alertDialogStyle 2130968880 is listed in f_Theme. Because these are static final ints, callers
     * compile them in, so a changed value reaches a caller only after it is recompiled.
     */
    public static final class attr {
        public static final int f_alertDialogStyle = 2130968880;
        public static final int f_alertPresentationStyle = 2130968881;
        /**
         * This ID, f_contentProgressDrawable 2130968900 and f_readableAndContentProgressDrawable
         * 2130968998 are, in that order, the three entries of R.styleable.f_ContentProgress.
         */
        public static final int f_audibleAndContentProgressDrawable = 2130968883;
        public static final int f_audiblePresentationStyle = 2130968884;
        public static final int f_cancelPresentationStyle = 2130968893;
        public static final int f_contentProgressDrawable = 2130968900;
        public static final int f_contentProgressPresentationStyle = 2130968901;
        public static final int f_countPresentationStyle = 2130968902;
        public static final int f_coverStateContainerCornerRoundingMode = 2130968903;
        public static final int f_coverStateContainerRoundedCornerRadius = 2130968904;
        public static final int f_coverStateContainerStyle = 2130968905;
        public static final int f_coverStateContainerUseRoundedCorners = 2130968906;
        public static final int f_dialogTheme = 2130968912;
        public static final int f_downloadedPresentationStyle = 2130968915;
        public static final int f_downloadedToggleStyle = 2130968918;
        public static final int f_floatingActionButtonRippleDarken = 2130968936;
        public static final int f_floatingActionButtonRippleLighten = 2130968937;
        public static final int f_floatingActionButtonStyle = 2130968938;
        public static final int f_hdPresentationStyle = 2130968946;
        public static final int f_immersionPresentationStyle = 2130968952;
        /**
         * The four market IDs are consecutive, from 2130968965 to 2130968968. The same four numbers,
         * in this order, form R.styleable.f_MarketPlace, so a change here has to be repeated there.
         */
        public static final int f_marketDefault = 2130968965;
        public static final int f_marketFrance = 2130968966;
        public static final int f_marketJapan = 2130968967;
        public static final int f_marketSpain = 2130968968;
        public static final int f_playPresentationStyle = 2130968986;
        public static final int f_primePresentationStyle = 2130968991;
        public static final int f_progressPresentationStyle = 2130968994;
        public static final int f_publishedDatePresentationStyle = 2130968995;
        public static final int f_readableAndContentProgressDrawable = 2130968998;
        public static final int f_readablePresentationStyle = 2130968999;
        public static final int f_readyNowPresentationIconStyle = 2130969000;
        public static final int f_readyNowPresentationStyle = 2130969001;
        public static final int f_readyNowPresentationTextStyle = 2130969002;
        public static final int f_readyToUsePresentationStyle = 2130969003;
        public static final int f_retryPresentationStyle = 2130969008;
        public static final int f_rowStateContainerStyle = 2130969010;
        public static final int f_sashPresentationStyle = 2130969011;
        public static final int f_sashTextPresentationStyle = 2130969012;
        public static final int f_scrim_color = 2130969013;
        public static final int f_scrim_drawable = 2130969014;
        public static final int f_selectableGridItemBackground = 2130969019;
        public static final int f_selectedPresentationStyle = 2130969020;
        public static final int f_smallCoverStateContainerStyle = 2130969022;
        public static final int f_switchPreferenceStyle = 2130969039;
        public static final int f_tabBarStyle = 2130969041;
        public static final int f_tabHorizontalScrollViewStyle = 2130969042;
        public static final int f_tabStripStyle = 2130969048;
        /**
         * The last entry of R.styleable.f_Theme is this same number, 2130969061.
         */
        public static final int f_volumeButtonStyle = 2130969061;

        /**
         * Constants only, so the constructor is private to block instances.
         */
        private attr() {}
    }

    /**
     * Color resource IDs, not colors. As static final ints they are inlined into callers at compile
     * time.
     */
    public static final class color {
        public static final int f_fab_focus_outline = 2131099851;
        public static final int f_fab_hover_darken = 2131099852;
        public static final int f_fab_hover_lighten = 2131099853;
        public static final int f_fab_pressed_darken = 2131099854;
        public static final int f_fab_pressed_lighten = 2131099855;
        public static final int f_fab_shadow_end_color = 2131099856;
        public static final int f_fab_shadow_start_color = 2131099857;
        public static final int f_orange_dark_500 = 2131099903;

        private color() {}
    }

    /**
     * Dimension resource IDs, inlined into callers as compile-time constants.
     */
    public static final class dimen {
        public static final int abc_config_prefDialogWidth = 2131165216;
        public static final int f_alert_dialog_button_panel_padding_sides = 2131165627;
        public static final int f_cover_state_container_corner_radius = 2131165651;
        public static final int f_fab_focus_stroke_width = 2131165673;

        private dimen() {}
    }

    /**
     * Drawable resource IDs, inlined wherever referenced as compile-time constants.
     */
    public static final class drawable {
        public static final int f_fab_background_darken_dark = 2131230988;
        public static final int f_fab_background_lighten_dark = 2131230990;

        private drawable() {}
    }

    /**
     * View IDs, each value unique within this class. The entries without the f_ prefix are backdrop,
     * datePicker, timePicker and volume_vertical_seekbar. They sit in the same numbering as the
     * prefixed ones.
     */
    public static final class id {
        public static final int backdrop = 2131296499;
        public static final int datePicker = 2131296695;
        public static final int f_alertTitle = 2131296790;
        public static final int f_button1 = 2131296793;
        public static final int f_button2 = 2131296794;
        public static final int f_button3 = 2131296795;
        public static final int f_buttonPanel = 2131296796;
        public static final int f_buttonPanelVertical = 2131296797;
        public static final int f_contentPanel = 2131296798;
        public static final int f_customPanel = 2131296799;
        public static final int f_custom_layout = 2131296800;
        /**
         * This view ID shares its name with R.layout.f_downloaded_toggle_all but not its value:
         * 2131296802 here against 2131493018 there. The two can't stand in for each other.
         */
        public static final int f_downloaded_toggle_all = 2131296802;
        public static final int f_downloaded_toggle_downloaded = 2131296803;
        public static final int f_icon = 2131296823;
        public static final int f_message = 2131296839;
        public static final int f_parentPanel = 2131296847;
        public static final int f_preference_switch = 2131296852;
        public static final int f_primary_badge_container = 2131296854;
        public static final int f_row_image = 2131296861;
        public static final int f_scrollView = 2131296863;
        public static final int f_secondary_badge_container = 2131296864;
        public static final int f_select_dialog_text1 = 2131296868;
        /**
         * The f_state_ IDs run without gaps from 2131296872 to 2131296893, one for each of the 22
         * states.
         */
        public static final int f_state_action_progress = 2131296872;
        public static final int f_state_alert = 2131296873;
        public static final int f_state_audible = 2131296874;
        public static final int f_state_cancel = 2131296875;
        public static final int f_state_content_progress = 2131296876;
        public static final int f_state_count = 2131296877;
        public static final int f_state_downloaded = 2131296878;
        public static final int f_state_hd = 2131296879;
        public static final int f_state_keep = 2131296880;
        public static final int f_state_new = 2131296881;
        public static final int f_state_play = 2131296882;
        public static final int f_state_prime = 2131296883;
        public static final int f_state_published_date = 2131296884;
        public static final int f_state_queued = 2131296885;
        public static final int f_state_read = 2131296886;
        public static final int f_state_readable = 2131296887;
        public static final int f_state_ready_now = 2131296888;
        public static final int f_state_ready_to_use = 2131296889;
        public static final int f_state_retry = 2131296890;
        public static final int f_state_sample = 2131296891;
        public static final int f_state_saved = 2131296892;
        public static final int f_state_selected = 2131296893;
        public static final int f_tab_bar = 2131296905;
        public static final int f_tab_horizontal_scroll_view = 2131296906;
        public static final int f_tab_strip = 2131296907;
        public static final int f_tertiary_badge_container = 2131296910;
        public static final int f_textSpacerNoButtons = 2131296912;
        public static final int f_title_template = 2131296918;
        public static final int f_topPanel = 2131296920;
        public static final int f_verticalButton1 = 2131296921;
        public static final int f_verticalButton2 = 2131296922;
        public static final int f_verticalButton3 = 2131296923;
        public static final int f_volume_max_indicator = 2131296926;
        public static final int f_volume_mute_indicator = 2131296927;
        public static final int timePicker = 2131297516;
        public static final int volume_vertical_seekbar = 2131297570;

        private id() {}
    }

    /**
     * These are resource IDs, not the alpha value or the slide duration themselves.
     */
    public static final class integer {
        public static final int f_fab_disabled_alpha = 2131361923;
        public static final int f_tabstrip_slide_duration = 2131361933;

        private integer() {}
    }

    /**
     * Layout resource IDs. The f_downloaded_toggle_ names repeat view IDs in R.id, but with different
     * numbers.
     */
    public static final class layout {
        public static final int f_alert_dialog = 2131493015;
        public static final int f_downloaded_toggle_all = 2131493018;
        public static final int f_downloaded_toggle_downloaded = 2131493020;
        public static final int f_preference = 2131493256;
        public static final int f_select_dialog = 2131493266;
        public static final int f_select_dialog_item = 2131493267;
        public static final int f_select_dialog_multichoice = 2131493268;
        public static final int f_select_dialog_singlechoice = 2131493269;
        public static final int f_volume_slider_popup = 2131493281;

        private layout() {}
    }

    /**
     * String resource IDs, inlined as compile-time constants. Each names a string resource, not the
     * text itself.
     */
    public static final class string {
        public static final int f_alert_state_utterance = 2131689726;
        public static final int f_audible_state_utterance = 2131689727;
        public static final int f_cancel_state_utterance = 2131689730;
        public static final int f_downloaded_state_utterance = 2131689740;
        public static final int f_floating_action_button_default_content_description = 2131689747;
        public static final int f_hd_state_utterance = 2131689762;
        public static final int f_multiple_focusable_select_item = 2131689789;
        public static final int f_multiple_focusable_select_option = 2131689790;
        public static final int f_multiple_focusable_select_row = 2131689791;
        public static final int f_play_state_utterance = 2131689812;
        /**
         * Separate es and fr variants sit beside the plain f_prime_state_utterance. Nothing in this
         * class selects between them.
         */
        public static final int f_prime_es_state_utterance = 2131689813;
        public static final int f_prime_fr_state_utterance = 2131689814;
        public static final int f_prime_state_utterance = 2131689815;
        public static final int f_readable_state_utterance = 2131689819;
        public static final int f_ready_now_state_text = 2131689820;
        public static final int f_ready_to_use_state_utterance = 2131689821;
        public static final int f_retry_state_utterance = 2131689828;
        public static final int f_selected_state_utterance = 2131689829;
        public static final int f_state_container_keep = 2131689834;
        public static final int f_state_container_new = 2131689835;
        /**
         * The percent sign is its own string resource rather than a literal in code.
         */
        public static final int f_state_container_percent_sign = 2131689836;
        public static final int f_state_container_queued = 2131689837;
        public static final int f_state_container_read = 2131689838;
        public static final int f_state_container_sample = 2131689839;
        public static final int f_state_container_saved = 2131689840;
        public static final int f_tabbar_tab_content_description = 2131689841;

        private string() {}
    }

    /**
     * One style ID, inlined by callers as a static final int.
     */
    public static final class style {
        public static final int Widget_Fluid_CoverStateContainer = 2131756291;

        private style() {}
    }

    /**
     * Two kinds of member. The int[] arrays list attribute IDs to request as one group. Each int
     * constant named Array_attr is a position inside the array of that name, not an attribute ID. For
     * example, f_TabStrip_f_maxTabSpacing is 0, and f_TabStrip[0] is 2130968969. Reordering an array
     * therefore shifts every index constant that points into it.
     */
    public static final class styleable {
        /**
         * Indexes 0 to 5 cover all six entries of f_AlertDialog. f_layout at 0 reads f_AlertDialog[0],
         * which is 2130968954.
         */
        public static final int f_AlertDialog_f_layout = 0;
        public static final int f_AlertDialog_f_listItemLayout = 1;
        public static final int f_AlertDialog_f_listLayout = 2;
        public static final int f_AlertDialog_f_multiChoiceItemLayout = 3;
        public static final int f_AlertDialog_f_singleChoiceItemLayout = 4;
        public static final int f_AlertDialog_f_windowBackground = 5;
        /**
         * Every position 0 to 9 of f_AnchorLayout has a constant here. Width at 0 is 16842996 and
         * height at 1 is 16842997. The same two IDs open f_BadgedRowPresentation and f_Snackbar.
         */
        public static final int f_AnchorLayout_android_layout_height = 1;
        public static final int f_AnchorLayout_android_layout_marginBottom = 5;
        public static final int f_AnchorLayout_android_layout_marginEnd = 7;
        public static final int f_AnchorLayout_android_layout_marginLeft = 2;
        public static final int f_AnchorLayout_android_layout_marginRight = 4;
        public static final int f_AnchorLayout_android_layout_marginStart = 6;
        public static final int f_AnchorLayout_android_layout_marginTop = 3;
        public static final int f_AnchorLayout_android_layout_width = 0;
        public static final int f_AnchorLayout_f_layout_horizontalAlignment = 8;
        public static final int f_AnchorLayout_f_layout_verticalAlignment = 9;
        /**
         * f_layout_anchorRegion is the last of seven entries, 2130968957. Positions 2 to 5 have no
         * constant in this class.
         */
        public static final int f_BadgedRowPresentation_android_layout_height = 1;
        public static final int f_BadgedRowPresentation_android_layout_width = 0;
        public static final int f_BadgedRowPresentation_f_layout_anchorRegion = 6;
        /**
         * android_enabled is 0 here but 1 in f_FloatingActionButton, yet both read 16842766. Positions
         * are per array, so an index constant from one array must not be used with another.
         */
        public static final int f_DownloadedToggle_android_enabled = 0;
        public static final int f_DownloadedToggle_f_layoutAllToggleButton = 1;
        public static final int f_DownloadedToggle_f_layoutDownloadedToggleButton = 2;
        /**
         * Positions 0 to 6 cover all seven f_FloatingActionButton entries. android_icon at 0 is
         * 16842754.
         */
        public static final int f_FloatingActionButton_android_enabled = 1;
        public static final int f_FloatingActionButton_android_icon = 0;
        public static final int f_FloatingActionButton_f_circleColor = 2;
        public static final int f_FloatingActionButton_f_diameter = 3;
        public static final int f_FloatingActionButton_f_fabElevation = 4;
        public static final int f_FloatingActionButton_f_iconHeight = 5;
        public static final int f_FloatingActionButton_f_iconWidth = 6;
        /**
         * Positions 0 to 4 cover all five f_TabStrip entries.
         */
        public static final int f_TabStrip_f_maxTabSpacing = 0;
        public static final int f_TabStrip_f_tabIndicatorColor = 1;
        public static final int f_TabStrip_f_tabIndicatorFixedWidth = 2;
        public static final int f_TabStrip_f_tabIndicatorHeight = 3;
        public static final int f_TabStrip_f_tabMeasureMode = 4;
        /**
         * orientation at 0 is 16842948 and checkedButton at 1 is 16843080, matching the two-entry
         * f_ToggleGroup.
         */
        public static final int f_ToggleGroup_android_checkedButton = 1;
        public static final int f_ToggleGroup_android_orientation = 0;
        /**
         * Only positions 1 and 3 to 7 of f_VolumeButton have constants. f_highDrawable at 3 is
         * 2130968948, while positions 0 and 2 are left without one.
         */
        public static final int f_VolumeButton_android_height = 1;
        public static final int f_VolumeButton_f_highDrawable = 3;
        public static final int f_VolumeButton_f_lowDrawable = 4;
        public static final int f_VolumeButton_f_mediumDrawable = 5;
        public static final int f_VolumeButton_f_muteDrawable = 6;
        public static final int f_VolumeButton_f_popupBackground = 7;
        /**
         * Every array lists its IDs in ascending order, as obtainStyledAttributes requires. Adding an
         * ID means inserting it in sorted position and moving up the index constants of all later
         * entries.
         */
        public static final int[] ActionBar = new int[]{2130968630, 2130968638, 2130968639, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968810, 2130968822, 2130968824, 2130968846, 2130969113, 2130969119, 2130969125, 2130969126, 2130969130, 2130969141, 2130969155, 2130969223, 2130969263, 2130969291, 2130969299, 2130969300, 2130969386, 2130969389, 2130969547, 2130969557};
        public static final int[] ActionBarLayout = new int[]{16842931};
        public static final int[] ActionMenuItemView = new int[]{16843071};
        /**
         * This array is empty, so a result obtained with it has no valid index at all.
         */
        public static final int[] ActionMenuView = new int[0];
        public static final int[] ActionMode = new int[]{2130968630, 2130968638, 2130968737, 2130969113, 2130969389, 2130969557};
        public static final int[] ActivityChooserView = new int[]{2130968865, 2130969142};
        public static final int[] AlertDialog = new int[]{16842994, 2130968682, 2130968683, 2130969209, 2130969210, 2130969259, 2130969345, 2130969347};
        /**
         * The same six IDs, in the same order, make up StateListDrawable.
         */
        public static final int[] AnimatedStateListDrawableCompat = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] AnimatedStateListDrawableItem = new int[]{16842960, 16843161};
        public static final int[] AnimatedStateListDrawableTransition = new int[]{16843161, 16843849, 16843850, 16843851};
        public static final int[] AppCompatImageView = new int[]{16843033, 2130969364, 2130969545, 2130969546};
        public static final int[] AppCompatSeekBar = new int[]{16843074, 2130969542, 2130969543, 2130969544};
        public static final int[] AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        public static final int[] AppCompatTextView = new int[]{16842804, 2130968625, 2130968626, 2130968627, 2130968628, 2130968629, 2130968831, 2130968832, 2130968833, 2130968834, 2130968836, 2130968837, 2130968838, 2130968839, 2130969078, 2130969086, 2130969094, 2130969177, 2130969202, 2130969500, 2130969528};
        /**
         * This is the longest list, and it is still strictly ascending. Framework IDs such as 16842839
         * sort ahead of app IDs such as 2130968576.
         */
        public static final int[] AppCompatTheme = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
                2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
                2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
                2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
                2130968606, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968624, 2130968659,
                2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968684, 2130968685, 2130968700,
                2130968708, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749,
                2130968756, 2130968757, 2130968763, 2130968786, 2130968818, 2130968819, 2130968820, 2130968828,
                2130968830, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130969125, 2130969139,
                2130969205, 2130969206, 2130969207, 2130969208, 2130969211, 2130969212, 2130969213, 2130969214,
                2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969278, 2130969279, 2130969280,
                2130969290, 2130969292, 2130969304, 2130969306, 2130969307, 2130969308, 2130969324, 2130969327,
                2130969328, 2130969329, 2130969361, 2130969362, 2130969396, 2130969511, 2130969513, 2130969514,
                2130969515, 2130969517, 2130969518, 2130969519, 2130969520, 2130969523, 2130969524, 2130969560,
                2130969561, 2130969562, 2130969563, 2130969584, 2130969587, 2130969588, 2130969589, 2130969590,
                2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596};
        public static final int[] ButtonBarLayout = new int[]{2130968617};
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968618};
        public static final int[] CompoundButton = new int[]{16843015, 2130968680, 2130968686, 2130968687};
        public static final int[] CoordinatorLayout = new int[]{2130969172, 2130969378};
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130969181, 2130969182, 2130969183, 2130969186, 2130969190, 2130969191};
        public static final int[] DrawerArrowToggle = new int[]{2130968622, 2130968623, 2130968645, 2130968742, 2130968835, 2130969101, 2130969360, 2130969532};
        public static final int[] FontFamily = new int[]{2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969085, 2130969093, 2130969094, 2130969095, 2130969575};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int[] LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968824, 2130968829, 2130969254, 2130969342};
        public static final int[] LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
        public static final int[] ListPopupWindow = new int[]{16843436, 16843437};
        public static final int[] MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968619, 2130968769, 2130969136, 2130969137, 2130969266, 2130969338, 2130969565};
        public static final int[] MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969296, 2130969383};
        public static final int[] PopupWindow = new int[]{16843126, 16843465, 2130969268};
        public static final int[] PopupWindowBackgroundState = new int[]{2130969371};
        public static final int[] RecycleListView = new int[]{2130969269, 2130969275};
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969179, 2130969309, 2130969359, 2130969365};
        public static final int[] SearchView = new int[]{16842970, 16843039, 16843296, 16843364, 2130968730, 2130968767, 2130968816, 2130969103, 2130969138, 2130969178, 2130969302, 2130969303, 2130969322, 2130969323, 2130969384, 2130969393, 2130969585};
        public static final int[] Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969291};
        public static final int[] StateListDrawable = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static final int[] StateListDrawableItem = new int[]{16843161};
        public static final int[] SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969344, 2130969363, 2130969394, 2130969395, 2130969397, 2130969536, 2130969537, 2130969538, 2130969567, 2130969572, 2130969573};
        public static final int[] TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969086, 2130969094, 2130969500, 2130969528};
        public static final int[] Toolbar = new int[]{16842927, 16843072, 2130968681, 2130968738, 2130968739, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130969223, 2130969224, 2130969249, 2130969255, 2130969261, 2130969262, 2130969291, 2130969386, 2130969387, 2130969388, 2130969547, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556};
        public static final int[] View = new int[]{16842752, 16842970, 2130969271, 2130969274, 2130969530};
        public static final int[] ViewBackgroundHelper = new int[]{16842964, 2130968640, 2130968641};
        public static final int[] ViewStubCompat = new int[]{16842960, 16842994, 16842995};
        /**
         * Only app attribute IDs appear here, and the six f_AlertDialog_ constants above index them.
         */
        public static final int[] f_AlertDialog = new int[]{2130968954, 2130968962, 2130968963, 2130968980, 2130969021, 2130969062};
        /**
         * The first six IDs are shared with f_BadgedRowPresentation and f_Snackbar. 16843701 and
         * 16843702 sit at positions 6 and 7, marginStart and marginEnd.
         */
        public static final int[] f_AnchorLayout = new int[]{16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968958, 2130968959};
        public static final int[] f_BadgedRowPresentation = new int[]{16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 2130968957};
        /**
         * The three R.attr content progress drawables, in ascending order: 2130968883, 2130968900 and
         * 2130968998.
         */
        public static final int[] f_ContentProgress = new int[]{2130968883, 2130968900, 2130968998};
        public static final int[] f_DialogPreferenceStyle = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255};
        public static final int[] f_DownloadedToggle = new int[]{16842766, 2130968955, 2130968956};
        public static final int[] f_FilterSortPopup = new int[]{16842964, 16843040, 16843049, 16843097, 2130968882, 2130968885, 2130968947, 2130969051};
        public static final int[] f_FloatingActionButton = new int[]{16842754, 16842766, 2130968894, 2130968913, 2130968925, 2130968950, 2130968951};
        public static final int[] f_FloatingActionMenu = new int[]{2130968887, 2130968888, 2130968926, 2130968953, 2130968972, 2130968974, 2130968975};
        public static final int[] f_ListPreference = new int[]{16842930, 16843241, 16843256};
        /**
         * Exactly R.attr.f_marketDefault, f_marketFrance, f_marketJapan and f_marketSpain, in that
         * order.
         */
        public static final int[] f_MarketPlace = new int[]{2130968965, 2130968966, 2130968967, 2130968968};
        public static final int[] f_MediaController = new int[]{2130968886, 2130968889, 2130968890, 2130968909, 2130968927, 2130968945, 2130968982, 2130968984, 2130968985, 2130968988, 2130969009};
        public static final int[] f_MultiSelectListPreference = new int[]{16842930, 16843256};
        public static final int[] f_SeekbarPreferenceStyle = new int[]{16842994, 16843062};
        public static final int[] f_Snackbar = new int[]{16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 2130968879, 2130968979};
        public static final int[] f_SwipeForAction = new int[]{2130969037, 2130969038};
        public static final int[] f_SwipeRefresh = new int[]{2130968914, 2130968924, 2130968992, 2130969004, 2130969005, 2130969006, 2130969007, 2130969030};
        public static final int[] f_SwitchPreferenceStyle = new int[]{16843243, 16843247, 16843248, 16843249, 16843627, 16843628};
        public static final int[] f_TabBar = new int[]{16842964, 2130969015};
        public static final int[] f_TabStrip = new int[]{2130968969, 2130969044, 2130969045, 2130969046, 2130969047};
        public static final int[] f_TagItem = new int[]{16842964, 16842965, 2130968910};
        public static final int[] f_TagLayout = new int[]{16843027};
        /**
         * Includes R.attr theme entries such as f_dialogTheme 2130968912 and
         * f_floatingActionButtonStyle 2130968938. It ends with f_volumeButtonStyle, 2130969061.
         */
        public static final int[] f_Theme = new int[]{2130968878, 2130968880, 2130968891, 2130968892, 2130968895, 2130968896, 2130968897,
                2130968898, 2130968899, 2130968911, 2130968912, 2130968916, 2130968917, 2130968918, 2130968922,
                2130968923, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934,
                2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942,
                2130968943, 2130968944, 2130968949, 2130968960, 2130968961, 2130968970, 2130968973, 2130968976,
                2130968977, 2130968978, 2130968983, 2130968989, 2130968990, 2130968993, 2130968996, 2130968997,
                2130969016, 2130969017, 2130969018, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027,
                2130969028, 2130969029, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
                2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969048, 2130969049, 2130969050,
                2130969052, 2130969053, 2130969054, 2130969058, 2130969059, 2130969060, 2130969061};
        public static final int[] f_ToggleGroup = new int[]{16842948, 16843080};
        /**
         * Three framework IDs come first, then five app IDs. The f_VolumeButton_ constants above reach
         * only positions 1 and 3 to 7.
         */
        public static final int[] f_VolumeButton = new int[]{16842964, 16843093, 16843097, 2130968948, 2130968964, 2130968971, 2130968981, 2130968987};

        private styleable() {}
    }
}
