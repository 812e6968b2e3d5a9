package net.torrario.avg.sakuranoreply_gp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int current_background = 2130771968;
        public static final int ic_launcher_background = 2130771969;
    }

    public static final class drawable {
        private drawable() {}

        public static final int close_back = 2130837504;
        public static final int close_button0 = 2130837505;
        public static final int close_button1 = 2130837506;
        public static final int config_back = 2130837507;
        public static final int config_caption_other = 2130837508;
        public static final int config_caption_sound = 2130837509;
        public static final int config_caption_system = 2130837510;
        public static final int config_caption_text = 2130837511;
        public static final int ic_warning = 2130837512;
        public static final int icon = 2130837513;
        public static final int menu_help_close = 2130837514;
        public static final int menu_help_image1 = 2130837515;
        public static final int menu_help_image2 = 2130837516;
        public static final int translucent_background = 2130837517;
        public static final int xml_close_button = 2130837518;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_foreground = 2130903041;
        public static final int ic_launcher_round = 2130903042;
    }

    public static final class raw {
        private raw() {}

        public static final int bci = 2130968576;
        public static final int bci2 = 2130968577;
        public static final int chr00_0 = 2130968578;
        public static final int chr00_1 = 2130968579;
        public static final int chr00_2 = 2130968580;
        public static final int chr00_3 = 2130968581;
        public static final int chr00_info = 2130968582;
        public static final int chr01_0 = 2130968583;
        public static final int chr01_1 = 2130968584;
        public static final int chr01_2 = 2130968585;
        public static final int chr01_3 = 2130968586;
        public static final int chr01_info = 2130968587;
        public static final int chr02_0 = 2130968588;
        public static final int chr02_1 = 2130968589;
        public static final int chr02_2 = 2130968590;
        public static final int chr02_3 = 2130968591;
        public static final int chr02_info = 2130968592;
        public static final int chr03_0 = 2130968593;
        public static final int chr03_1 = 2130968594;
        public static final int chr03_2 = 2130968595;
        public static final int chr03_3 = 2130968596;
        public static final int chr03_info = 2130968597;
        public static final int chr04_0 = 2130968598;
        public static final int chr04_1 = 2130968599;
        public static final int chr04_2 = 2130968600;
        public static final int chr04_3 = 2130968601;
        public static final int chr04_info = 2130968602;
        public static final int chr05_0 = 2130968603;
        public static final int chr05_1 = 2130968604;
        public static final int chr05_2 = 2130968605;
        public static final int chr05_3 = 2130968606;
        public static final int chr05_info = 2130968607;
        public static final int chr06_0 = 2130968608;
        public static final int chr06_1 = 2130968609;
        public static final int chr06_2 = 2130968610;
        public static final int chr06_3 = 2130968611;
        public static final int chr06_info = 2130968612;
        public static final int chr07_0 = 2130968613;
        public static final int chr07_1 = 2130968614;
        public static final int chr07_2 = 2130968615;
        public static final int chr07_3 = 2130968616;
        public static final int chr07_info = 2130968617;
        public static final int chr08_0 = 2130968618;
        public static final int chr08_1 = 2130968619;
        public static final int chr08_2 = 2130968620;
        public static final int chr08_3 = 2130968621;
        public static final int chr08_info = 2130968622;
        public static final int chr09_0 = 2130968623;
        public static final int chr09_1 = 2130968624;
        public static final int chr09_2 = 2130968625;
        public static final int chr09_3 = 2130968626;
        public static final int chr09_info = 2130968627;
        public static final int chr10_0 = 2130968628;
        public static final int chr10_1 = 2130968629;
        public static final int chr10_2 = 2130968630;
        public static final int chr10_3 = 2130968631;
        public static final int chr10_info = 2130968632;
        public static final int chr11_0 = 2130968633;
        public static final int chr11_1 = 2130968634;
        public static final int chr11_2 = 2130968635;
        public static final int chr11_3 = 2130968636;
        public static final int chr11_info = 2130968637;
        public static final int chr12_0 = 2130968638;
        public static final int chr12_1 = 2130968639;
        public static final int chr12_2 = 2130968640;
        public static final int chr12_3 = 2130968641;
        public static final int chr12_info = 2130968642;
        public static final int chr13_0 = 2130968643;
        public static final int chr13_1 = 2130968644;
        public static final int chr13_2 = 2130968645;
        public static final int chr13_3 = 2130968646;
        public static final int chr13_info = 2130968647;
        public static final int chr14_0 = 2130968648;
        public static final int chr14_1 = 2130968649;
        public static final int chr14_2 = 2130968650;
        public static final int chr14_3 = 2130968651;
        public static final int chr14_info = 2130968652;
        public static final int chr15_0 = 2130968653;
        public static final int chr15_1 = 2130968654;
        public static final int chr15_2 = 2130968655;
        public static final int chr15_3 = 2130968656;
        public static final int chr15_info = 2130968657;
        public static final int chr16_0 = 2130968658;
        public static final int chr16_1 = 2130968659;
        public static final int chr16_2 = 2130968660;
        public static final int chr16_3 = 2130968661;
        public static final int chr16_info = 2130968662;
        public static final int chr17_0 = 2130968663;
        public static final int chr17_1 = 2130968664;
        public static final int chr17_2 = 2130968665;
        public static final int chr17_3 = 2130968666;
        public static final int chr17_info = 2130968667;
        public static final int chr18_3 = 2130968668;
        public static final int chr18_info = 2130968669;
        public static final int gpdata = 2130968670;
        public static final int initial = 2130968671;
        public static final int listbgm = 2130968672;
        public static final int listcg = 2130968673;
        public static final int listtitle = 2130968674;
        public static final int staff = 2130968675;
    }

    public static final class string {
        private string() {}

        public static final int app_link = 2131034112;
        public static final int app_name = 2131034113;
        public static final int app_name_gp = 2131034114;
        public static final int catalog_dialog_close = 2131034115;
        public static final int catalog_dialog_list = 2131034116;
        public static final int catalog_dialog_message = 2131034117;
        public static final int catalog_dialog_title = 2131034118;
        public static final int catalog_dialog_url = 2131034119;
        public static final int config_caption_auto_speed = 2131034120;
        public static final int config_caption_bgm_volume = 2131034121;
        public static final int config_caption_data_download = 2131034122;
        public static final int config_caption_help = 2131034123;
        public static final int config_caption_message_speed = 2131034124;
        public static final int config_caption_navibar = 2131034125;
        public static final int config_caption_other = 2131034126;
        public static final int config_caption_reset = 2131034127;
        public static final int config_caption_screen_effect = 2131034128;
        public static final int config_caption_se_volume = 2131034129;
        public static final int config_caption_skip_mode = 2131034130;
        public static final int config_caption_store = 2131034131;
        public static final int config_caption_vibration = 2131034132;
        public static final int config_caption_voice_cut = 2131034133;
        public static final int config_caption_voice_mode = 2131034134;
        public static final int config_caption_voice_volume = 2131034135;
        public static final int config_disabled = 2131034136;
        public static final int config_enabled = 2131034137;
        public static final int config_help_auto_speed = 2131034138;
        public static final int config_help_bgm_volume = 2131034139;
        public static final int config_help_data_download = 2131034140;
        public static final int config_help_data_download_disabled = 2131034141;
        public static final int config_help_help = 2131034142;
        public static final int config_help_message_speed = 2131034143;
        public static final int config_help_navibar = 2131034144;
        public static final int config_help_other = 2131034145;
        public static final int config_help_reset = 2131034146;
        public static final int config_help_screen_effect = 2131034147;
        public static final int config_help_se_volume = 2131034148;
        public static final int config_help_skip_mode = 2131034149;
        public static final int config_help_store = 2131034150;
        public static final int config_help_vibration = 2131034151;
        public static final int config_help_voice_cut = 2131034152;
        public static final int config_help_voice_mode = 2131034153;
        public static final int config_help_voice_volume = 2131034154;
        public static final int config_navigationbar_hide = 2131034155;
        public static final int config_navigationbar_show = 2131034156;
        public static final int config_no = 2131034157;
        public static final int config_other_switch1 = 2131034158;
        public static final int config_other_switch2 = 2131034159;
        public static final int config_reset_dialog_message = 2131034160;
        public static final int config_reset_dialog_no = 2131034161;
        public static final int config_reset_dialog_yes = 2131034162;
        public static final int config_skip_kidoku = 2131034163;
        public static final int config_skip_midoku = 2131034164;
        public static final int config_speed_fast = 2131034165;
        public static final int config_speed_fast2 = 2131034166;
        public static final int config_speed_normal = 2131034167;
        public static final int config_speed_normal2 = 2131034168;
        public static final int config_speed_slow = 2131034169;
        public static final int config_speed_slow2 = 2131034170;
        public static final int config_yes = 2131034171;
        public static final int hash_tag = 2131034172;
        public static final int hash_tag_apl = 2131034173;
        public static final int infomation_dialog_close = 2131034174;
        public static final int infomation_dialog_message = 2131034175;
        public static final int infomation_dialog_message_sp = 2131034176;
        public static final int purchase_dialog_close = 2131034177;
        public static final int purchase_dialog_message = 2131034178;
        public static final int purchase_dialog_message_sp = 2131034179;
        public static final int purchase_dialog_storedl = 2131034180;
        public static final int purchase_dialog_storedl_sp = 2131034181;
        public static final int purchase_dialog_storeexec = 2131034182;
        public static final int purchase_dialog_storeexec_sp = 2131034183;
        public static final int purchase_dialog_title = 2131034184;
        public static final int purchase_dialog_title_sp = 2131034185;
        public static final int store_execute_error_dialog_close = 2131034186;
        public static final int store_execute_error_dialog_message = 2131034187;
    }

    public static final class style {
        private style() {}

        public static final int MyCustomTheme = 2131099648;
        public static final int Theme_MyTrans = 2131099649;
    }

    public static final class xml {
        private xml() {}

        public static final int xml_bgmlist = 2131165184;
        public static final int xml_cglist = 2131165185;
        public static final int xml_downloadfiles2 = 2131165186;
        public static final int xml_memorylist = 2131165187;
        public static final int xml_meswin = 2131165188;
        public static final int xml_setting = 2131165189;
        public static final int xml_titlemenu = 2131165190;
    }
}
