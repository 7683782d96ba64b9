package com.talraro.huixue;

public final class R {
    public static final class anim {
        public static final int pophidden_anim=0x7f040000;
        public static final int popshow_anim=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int slide_in_right=0x7f040006;
        public static final int slide_left_in=0x7f040007;
        public static final int slide_left_out=0x7f040008;
        public static final int slide_out_left=0x7f040009;
        public static final int slide_out_right=0x7f04000a;
        public static final int slide_right_out=0x7f04000b;
        public static final int tutorail_scalate_top=0x7f04000c;
    }
    public static final class array {
        public static final int area_ids=0x7f080001;
        public static final int area_names=0x7f080000;
        public static final int cour_Sort_ids=0x7f080005;
        public static final int cour_Sort_names=0x7f080004;
        public static final int sch_Sort_ids=0x7f080003;
        public static final int sch_Sort_names=0x7f080002;
        public static final int search_key=0x7f080009;
        public static final int weishi_class_id=0x7f080006;
        public static final int weishi_class_image=0x7f080007;
        public static final int weishi_class_text=0x7f080008;
    }
    public static final class attr {
        public static final int activeColor=0x7f010013;
        public static final int activeRadius=0x7f01001b;
        public static final int activeType=0x7f010019;
        public static final int behindOffset=0x7f010003;
        public static final int behindScrollScale=0x7f010005;
        public static final int behindWidth=0x7f010004;
        public static final int border_inside_color=0x7f01000f;
        public static final int border_outside_color=0x7f010010;
        public static final int border_thickness=0x7f01000e;
        public static final int centered=0x7f010016;
        public static final int circleSeparation=0x7f01001a;
        public static final int fadeDegree=0x7f01000b;
        public static final int fadeEnabled=0x7f01000a;
        public static final int fadeOut=0x7f010017;
        public static final int inactiveColor=0x7f010014;
        public static final int inactiveType=0x7f010018;
        public static final int mode=0x7f010000;
        public static final int parent_id=0x7f010011;
        public static final int radius=0x7f010015;
        public static final int selectorDrawable=0x7f01000d;
        public static final int selectorEnabled=0x7f01000c;
        public static final int shadowDrawable=0x7f010008;
        public static final int shadowWidth=0x7f010009;
        public static final int sidebuffer=0x7f010012;
        public static final int touchModeAbove=0x7f010006;
        public static final int touchModeBehind=0x7f010007;
        public static final int viewAbove=0x7f010001;
        public static final int viewBehind=0x7f010002;
    }
    public static final class color {
        public static final int add_custom=0x7f09002a;
        public static final int add_custom_ok=0x7f09002b;
        public static final int bg_gray_b2=0x7f09001d;
        public static final int bg_gray_f3=0x7f09001c;
        public static final int bg_lottery=0x7f090028;
        public static final int bg_lottery_txt=0x7f090029;
        public static final int bg_tab=0x7f09001b;
        public static final int black=0x7f090006;
        public static final int color_class_selector=0x7f09002e;
        public static final int color_radiobutton_selector=0x7f09002f;
        public static final int font_black_32=0x7f09001e;
        public static final int font_black_dialog=0x7f09002d;
        public static final int font_gray_45=0x7f090024;
        public static final int font_gray_8c=0x7f090025;
        public static final int font_gray_price=0x7f090021;
        public static final int font_green_open=0x7f090022;
        public static final int font_green_pressed=0x7f090023;
        public static final int font_red_dialog=0x7f09002c;
        public static final int font_red_pressed=0x7f090020;
        public static final int font_red_price=0x7f09001f;
        public static final int gray_bg=0x7f09000d;
        public static final int gray_bg_5c=0x7f09000e;
        public static final int gray_bg_79=0x7f090012;
        public static final int gray_bg_cc=0x7f09000f;
        public static final int gray_bg_ee=0x7f090010;
        public static final int gray_black_bg=0x7f090011;
        public static final int gray_font=0x7f09000b;
        public static final int gray_font_a4=0x7f09000c;
        public static final int left_drawer_bg=0x7f090000;
        public static final int line=0x7f090007;
        public static final int line_black=0x7f090008;
        public static final int line_pink=0x7f090009;
        public static final int line_gray_b7=0x7f09000a;
        public static final int pink_bg=0x7f090017;
        public static final int pink_bg_2=0x7f090018;
        public static final int pink_bg_3=0x7f090019;
        public static final int pink_font=0x7f09001a;
        public static final int red=0x7f090013;
        public static final int red_bg_normal=0x7f090014;
        public static final int red_bg_pressed=0x7f090015;
        public static final int red_font=0x7f090016;
        public static final int transparent=0x7f090026;
        public static final int transparent_80=0x7f090027;
        public static final int white=0x7f090001;
        public static final int white_FFE3E8=0x7f090005;
        public static final int white_FFF5F6=0x7f090004;
        public static final int white_bg_normal=0x7f090002;
        public static final int white_bg_pressed=0x7f090003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0000;
        public static final int activity_vertical_margin=0x7f0a0001;
        public static final int btn_height=0x7f0a0009;
        public static final int drawer_marginBottom=0x7f0a0008;
        public static final int drawer_marginTop=0x7f0a0007;
        public static final int pager_gift=0x7f0a000a;
        public static final int popmenu_width=0x7f0a0004;
        public static final int popmenu_yoff=0x7f0a0005;
        public static final int shadow_width=0x7f0a0003;
        public static final int slidingmenu_offset=0x7f0a0002;
        public static final int top_height=0x7f0a0006;
    }
    public static final class drawable {
        public static final int about_top=0x7f020000;
        public static final int about_us=0x7f020001;
        public static final int aboutus=0x7f020002;
        public static final int apply_bg=0x7f020003;
        public static final int apply_line=0x7f020004;
        public static final int apply_must=0x7f020005;
        public static final int arrow=0x7f020006;
        public static final int arrow_blue=0x7f020007;
        public static final int arrow_down_tuanke=0x7f020008;
        public static final int arrow_normal=0x7f020009;
        public static final int arrow_pressed=0x7f02000a;
        public static final int arrow_right=0x7f02000b;
        public static final int arrow_up=0x7f02000c;
        public static final int arrow_up_tuanke=0x7f02000d;
        public static final int auth_follow_cb_chd=0x7f02000e;
        public static final int auth_follow_cb_unc=0x7f02000f;
        public static final int auth_title_back=0x7f020010;
        public static final int banner=0x7f020011;
        public static final int bg_clear=0x7f020012;
        public static final int bg_custom=0x7f020013;
        public static final int bg_edit_search=0x7f020014;
        public static final int bg_layout_round=0x7f020015;
        public static final int bg_lottery=0x7f020016;
        public static final int bg_my=0x7f020017;
        public static final int border_square_normal=0x7f020018;
        public static final int border_square_partly=0x7f020019;
        public static final int border_square_press=0x7f02001a;
        public static final int border_square_round=0x7f02001b;
        public static final int border_square_round2=0x7f02001c;
        public static final int border_square_round3=0x7f02001d;
        public static final int border_square_round_haif=0x7f02001e;
        public static final int border_square_round_normal=0x7f02001f;
        public static final int border_square_round_pressed=0x7f020020;
        public static final int border_square_selector=0x7f020021;
        public static final int btn_back_nor=0x7f020022;
        public static final int btn_back_normal=0x7f020023;
        public static final int btn_back_pressed=0x7f020024;
        public static final int btn_big_selector=0x7f020025;
        public static final int btn_buy_normal=0x7f020026;
        public static final int btn_buy_ok=0x7f020027;
        public static final int btn_buy_pressed=0x7f020028;
        public static final int btn_buy_selector=0x7f020029;
        public static final int btn_cancel_back=0x7f02002a;
        public static final int btn_custom_selector=0x7f02002b;
        public static final int btn_custom_selector_2=0x7f02002c;
        public static final int btn_custom_text_selector=0x7f02002d;
        public static final int btn_delete=0x7f02002e;
        public static final int btn_delete_2=0x7f02002f;
        public static final int btn_delete_2_press=0x7f020030;
        public static final int btn_delete_press=0x7f020031;
        public static final int btn_delete_selector=0x7f020032;
        public static final int btn_download_selector=0x7f020033;
        public static final int btn_exchange_history_selector=0x7f020034;
        public static final int btn_exchange_selector=0x7f020035;
        public static final int btn_exit_normal=0x7f020036;
        public static final int btn_exit_pressed=0x7f020037;
        public static final int btn_exit_selector=0x7f020038;
        public static final int btn_exit_white_normal=0x7f020039;
        public static final int btn_exit_white_pressed=0x7f02003a;
        public static final int btn_exit_white_selector=0x7f02003b;
        public static final int btn_gray_bg=0x7f02003c;
        public static final int btn_green=0x7f02003d;
        public static final int btn_history_normal=0x7f02003e;
        public static final int btn_history_pressed=0x7f02003f;
        public static final int btn_item2_selector=0x7f020040;
        public static final int btn_item_selector=0x7f020041;
        public static final int btn_like=0x7f020042;
        public static final int btn_like_press=0x7f020043;
        public static final int btn_like_selector=0x7f020044;
        public static final int btn_like_small=0x7f020045;
        public static final int btn_like_small_pressed=0x7f020046;
        public static final int btn_like_small_selector=0x7f020047;
        public static final int btn_login=0x7f020048;
        public static final int btn_login_press=0x7f020049;
        public static final int btn_login_selector=0x7f02004a;
        public static final int btn_loginqq_selector=0x7f02004b;
        public static final int btn_loginweibo_selector=0x7f02004c;
        public static final int btn_loginweixin_selector=0x7f02004d;
        public static final int btn_map=0x7f02004e;
        public static final int btn_map_press=0x7f02004f;
        public static final int btn_map_selector=0x7f020050;
        public static final int btn_menuback_selector=0x7f020051;
        public static final int btn_menuback_selector_2=0x7f020052;
        public static final int btn_menuclass_selector=0x7f020053;
        public static final int btn_menucustom_selector=0x7f020054;
        public static final int btn_menuset_selector=0x7f020055;
        public static final int btn_menushare_selector=0x7f020056;
        public static final int btn_menusign_selector=0x7f020057;
        public static final int btn_menusreach_selector=0x7f020058;
        public static final int btn_mycustom=0x7f020059;
        public static final int btn_mydiscuss=0x7f02005a;
        public static final int btn_open_vip_normal=0x7f02005b;
        public static final int btn_open_vip_pressed=0x7f02005c;
        public static final int btn_open_vip_selector=0x7f02005d;
        public static final int btn_red=0x7f02005e;
        public static final int btn_red_press=0x7f02005f;
        public static final int btn_red_selector=0x7f020060;
        public static final int btn_search_bg_normal=0x7f020061;
        public static final int btn_search_bg_pressed=0x7f020062;
        public static final int btn_search_selector=0x7f020063;
        public static final int btn_share_small=0x7f020064;
        public static final int btn_share_small_pressed=0x7f020065;
        public static final int btn_share_small_selector=0x7f020066;
        public static final int btn_sign=0x7f020067;
        public static final int btn_sign_press=0x7f020068;
        public static final int btn_small_selector=0x7f020069;
        public static final int btn_startenter=0x7f02006a;
        public static final int btn_startenter_press=0x7f02006b;
        public static final int btn_startenter_selector=0x7f02006c;
        public static final int btn_tab1_selector=0x7f02006d;
        public static final int btn_tab2_selector=0x7f02006e;
        public static final int btn_tab3_selector=0x7f02006f;
        public static final int btn_tab4_selector=0x7f020070;
        public static final int btn_tab5_selector=0x7f020071;
        public static final int btn_tab_selector=0x7f020072;
        public static final int btn_task_selector=0x7f020073;
        public static final int btn_white_normal=0x7f020074;
        public static final int btn_white_pressed=0x7f020075;
        public static final int checkbox_normal=0x7f020076;
        public static final int checkbox_pressed=0x7f020077;
        public static final int checkupdate=0x7f020078;
        public static final int class_bg=0x7f020079;
        public static final int clear=0x7f02007a;
        public static final int comment_cancel=0x7f02007b;
        public static final int comment_ratingbar=0x7f02007c;
        public static final int comment_sure=0x7f02007d;
        public static final int course_default_icon=0x7f02007e;
        public static final int course_details_img2=0x7f02007f;
        public static final int customeupload=0x7f020080;
        public static final int customstate=0x7f020081;
        public static final int del_clear=0x7f020082;
        public static final int delete=0x7f020083;
        public static final int dotted_line=0x7f020084;
        public static final int edittext_back=0x7f020085;
        public static final int enlarge=0x7f020086;
        public static final int exchangg_invite=0x7f020087;
        public static final int flag_free=0x7f020088;
        public static final int flag_huibi=0x7f020089;
        public static final int flag_pay=0x7f02008a;
        public static final int flag_vip=0x7f02008b;
        public static final int gray_point=0x7f02008c;
        public static final int groupbtn=0x7f02008d;
        public static final int groupbtn_checked=0x7f02008e;
        public static final int groupbtn_tab2_selector=0x7f02008f;
        public static final int groupbtn_tab_selector=0x7f020090;
        public static final int head=0x7f020091;
        public static final int huibi_red=0x7f020092;
        public static final int ic_arrow=0x7f020093;
        public static final int ic_arrow_press=0x7f020094;
        public static final int ic_full_image_failed=0x7f020095;
        public static final int ic_launcher=0x7f020096;
        public static final int icon_focus_marka=0x7f020097;
        public static final int icon_focus_markb=0x7f020098;
        public static final int icon_focus_markc=0x7f020099;
        public static final int icon_focus_markd=0x7f02009a;
        public static final int icon_focus_marke=0x7f02009b;
        public static final int icon_focus_markf=0x7f02009c;
        public static final int icon_focus_markg=0x7f02009d;
        public static final int icon_focus_markh=0x7f02009e;
        public static final int icon_focus_marki=0x7f02009f;
        public static final int icon_focus_markj=0x7f0200a0;
        public static final int icon_gcoding=0x7f0200a1;
        public static final int icon_marka=0x7f0200a2;
        public static final int icon_markb=0x7f0200a3;
        public static final int icon_markc=0x7f0200a4;
        public static final int icon_markd=0x7f0200a5;
        public static final int icon_marke=0x7f0200a6;
        public static final int icon_markf=0x7f0200a7;
        public static final int icon_markg=0x7f0200a8;
        public static final int icon_markh=0x7f0200a9;
        public static final int icon_marki=0x7f0200aa;
        public static final int icon_markj=0x7f0200ab;
        public static final int image1=0x7f0200ac;
        public static final int image2=0x7f0200ad;
        public static final int image3=0x7f0200ae;
        public static final int image_download=0x7f0200af;
        public static final int image_havebuy=0x7f0200b0;
        public static final int image_head_icarrow=0x7f0200b1;
        public static final int image_loaderror=0x7f0200b2;
        public static final int image_login=0x7f0200b3;
        public static final int image_obligation=0x7f0200b4;
        public static final int image_openvip=0x7f0200b5;
        public static final int image_paysure=0x7f0200b6;
        public static final int image_prepare=0x7f0200b7;
        public static final int image_vip=0x7f0200b8;
        public static final int image_zhifubao=0x7f0200b9;
        public static final int img_banner_close=0x7f0200ba;
        public static final int img_banner_close_press=0x7f0200bb;
        public static final int img_banner_close_selector=0x7f0200bc;
        public static final int img_cancel=0x7f0200bd;
        public static final int img_dot2_selector=0x7f0200be;
        public static final int img_dot_selector=0x7f0200bf;
        public static final int img_ic_arrow_selector=0x7f0200c0;
        public static final int img_location=0x7f0200c1;
        public static final int img_location_disable=0x7f0200c2;
        public static final int img_location_press=0x7f0200c3;
        public static final int img_location_selector=0x7f0200c4;
        public static final int img_next=0x7f0200c5;
        public static final int img_next_press=0x7f0200c6;
        public static final int img_next_selector=0x7f0200c7;
        public static final int img_previous=0x7f0200c8;
        public static final int img_previous_press=0x7f0200c9;
        public static final int img_previous_selector=0x7f0200ca;
        public static final int img_rectangle=0x7f0200cb;
        public static final int img_refresh=0x7f0200cc;
        public static final int img_refresh_disable=0x7f0200cd;
        public static final int img_refresh_press=0x7f0200ce;
        public static final int img_refresh_selector=0x7f0200cf;
        public static final int img_search_map_circle_center=0x7f0200d0;
        public static final int img_weishi_arrow_selector=0x7f0200d1;
        public static final int img_weishi_selector=0x7f0200d2;
        public static final int layout_load=0x7f0200d3;
        public static final int line_gray=0x7f0200d4;
        public static final int linkvip=0x7f0200d5;
        public static final int list_comment=0x7f0200d6;
        public static final int list_like=0x7f0200d7;
        public static final int list_menu_bg=0x7f0200d8;
        public static final int list_menu_line=0x7f0200d9;
        public static final int list_menu_select=0x7f0200da;
        public static final int list_menu_select_line=0x7f0200db;
        public static final int listitem_border=0x7f0200dc;
        public static final int listitem_text_selector=0x7f0200dd;
        public static final int listitem_text_selector2=0x7f0200de;
        public static final int load_error=0x7f0200df;
        public static final int loading=0x7f0200e0;
        public static final int loading_1=0x7f0200e1;
        public static final int loading_2=0x7f0200e2;
        public static final int loading_3=0x7f0200e3;
        public static final int loading_4=0x7f0200e4;
        public static final int loading_5=0x7f0200e5;
        public static final int loading_6=0x7f0200e6;
        public static final int location_arrow=0x7f0200e7;
        public static final int location_sigh=0x7f0200e8;
        public static final int login_qq=0x7f0200e9;
        public static final int login_qq_press=0x7f0200ea;
        public static final int login_weibo=0x7f0200eb;
        public static final int login_weibo_press=0x7f0200ec;
        public static final int login_weixin=0x7f0200ed;
        public static final int login_weixin_pressed=0x7f0200ee;
        public static final int logo_douban=0x7f0200ef;
        public static final int logo_dropbox=0x7f0200f0;
        public static final int logo_email=0x7f0200f1;
        public static final int logo_evernote=0x7f0200f2;
        public static final int logo_facebook=0x7f0200f3;
        public static final int logo_flickr=0x7f0200f4;
        public static final int logo_foursquare=0x7f0200f5;
        public static final int logo_googleplus=0x7f0200f6;
        public static final int logo_instagram=0x7f0200f7;
        public static final int logo_kaixin=0x7f0200f8;
        public static final int logo_linkedin=0x7f0200f9;
        public static final int logo_mingdao=0x7f0200fa;
        public static final int logo_neteasemicroblog=0x7f0200fb;
        public static final int logo_pinterest=0x7f0200fc;
        public static final int logo_qq=0x7f0200fd;
        public static final int logo_qzone=0x7f0200fe;
        public static final int logo_renren=0x7f0200ff;
        public static final int logo_shortmessage=0x7f020100;
        public static final int logo_sinaweibo=0x7f020101;
        public static final int logo_sohumicroblog=0x7f020102;
        public static final int logo_sohusuishenkan=0x7f020103;
        public static final int logo_tencentweibo=0x7f020104;
        public static final int logo_tumblr=0x7f020105;
        public static final int logo_twitter=0x7f020106;
        public static final int logo_vkontakte=0x7f020107;
        public static final int logo_wechat=0x7f020108;
        public static final int logo_wechatfavorite=0x7f020109;
        public static final int logo_wechatmoments=0x7f02010a;
        public static final int logo_yixin=0x7f02010b;
        public static final int logo_yixinmoments=0x7f02010c;
        public static final int logo_youdao=0x7f02010d;
        public static final int lottery=0x7f02010e;
        public static final int lottery_bg_dialog=0x7f02010f;
        public static final int lottery_login=0x7f020110;
        public static final int lottery_prompt=0x7f020111;
        public static final int lottery_round=0x7f020112;
        public static final int lottery_start=0x7f020113;
        public static final int menu_back=0x7f020114;
        public static final int menu_back_press=0x7f020115;
        public static final int menu_class_normal=0x7f020116;
        public static final int menu_class_press=0x7f020117;
        public static final int menu_custom=0x7f020118;
        public static final int menu_custom_press=0x7f020119;
        public static final int menu_set=0x7f02011a;
        public static final int menu_set_press=0x7f02011b;
        public static final int menu_share_normal=0x7f02011c;
        public static final int menu_share_pressed=0x7f02011d;
        public static final int menu_sign_normal=0x7f02011e;
        public static final int menu_sign_perssed=0x7f02011f;
        public static final int menu_sreach=0x7f020120;
        public static final int menu_sreach_press=0x7f020121;
        public static final int mocha_money=0x7f020122;
        public static final int my_1=0x7f020123;
        public static final int my_2=0x7f020124;
        public static final int my_3=0x7f020125;
        public static final int my_4=0x7f020126;
        public static final int my_5=0x7f020127;
        public static final int narrow=0x7f020128;
        public static final int new_image=0x7f020129;
        public static final int oper_ok=0x7f02012a;
        public static final int phone=0x7f02012b;
        public static final int pin=0x7f02012c;
        public static final int play=0x7f02012d;
        public static final int point_display=0x7f02012e;
        public static final int point_hide=0x7f02012f;
        public static final int popdown=0x7f020130;
        public static final int popup=0x7f020131;
        public static final int progress_circular=0x7f020132;
        public static final int progress_large_holo=0x7f020133;
        public static final int progress_loading2=0x7f020134;
        public static final int qq=0x7f020135;
        public static final int refresh=0x7f020136;
        public static final int round_view=0x7f020137;
        public static final int roundview_red=0x7f020138;
        public static final int roundview_white=0x7f020139;
        public static final int schoolcoop=0x7f02013a;
        public static final int schoolcoop_bg=0x7f02013b;
        public static final int search=0x7f02013c;
        public static final int search_arrow=0x7f02013d;
        public static final int search_course=0x7f02013e;
        public static final int search_edt_bg=0x7f02013f;
        public static final int search_icon=0x7f020140;
        public static final int search_organization=0x7f020141;
        public static final int search_video=0x7f020142;
        public static final int seekbar_bg=0x7f020143;
        public static final int seekbar_normal=0x7f020144;
        public static final int seekbar_pressed=0x7f020145;
        public static final int seekbar_thumb=0x7f020146;
        public static final int seekbar_thumb_normal=0x7f020147;
        public static final int seekbar_thumb_pressed=0x7f020148;
        public static final int set_btn_off=0x7f020149;
        public static final int set_btn_on=0x7f02014a;
        public static final int shadow=0x7f02014b;
        public static final int share_vp_back=0x7f02014c;
        public static final int softset=0x7f02014d;
        public static final int souke_search=0x7f02014e;
        public static final int spinner_76_inner_holo=0x7f02014f;
        public static final int spinner_76_outer_holo=0x7f020150;
        public static final int spinner_tx_bg=0x7f020151;
        public static final int spiny=0x7f020152;
        public static final int splash=0x7f020153;
        public static final int ssdk_auth_title_back=0x7f020154;
        public static final int ssdk_back_arr=0x7f020155;
        public static final int ssdk_logo=0x7f020156;
        public static final int ssdk_oks_ptr_ptr=0x7f020157;
        public static final int ssdk_oks_shake_to_share_back=0x7f020158;
        public static final int ssdk_oks_yaoyiyao=0x7f020159;
        public static final int ssdk_title_div=0x7f02015a;
        public static final int star=0x7f02015b;
        public static final int star_full=0x7f02015c;
        public static final int state_download=0x7f02015d;
        public static final int state_pause=0x7f02015e;
        public static final int style_checkbox_1=0x7f02015f;
        public static final int style_checkbox_2=0x7f020160;
        public static final int style_checkbox_3=0x7f020161;
        public static final int style_progressbar=0x7f020162;
        public static final int tab_1=0x7f020163;
        public static final int tab_1_press=0x7f020164;
        public static final int tab_2=0x7f020165;
        public static final int tab_2_press=0x7f020166;
        public static final int tab_3=0x7f020167;
        public static final int tab_3_press=0x7f020168;
        public static final int tab_4=0x7f020169;
        public static final int tab_4_press=0x7f02016a;
        public static final int tab_5=0x7f02016b;
        public static final int tab_5_press=0x7f02016c;
        public static final int task_account=0x7f02016d;
        public static final int task_arrow=0x7f02016e;
        public static final int task_attention=0x7f02016f;
        public static final int task_bind_phone=0x7f020170;
        public static final int task_discuss=0x7f020171;
        public static final int task_discuss_01=0x7f020172;
        public static final int task_invite_friend=0x7f020173;
        public static final int task_invite_friend_01=0x7f020174;
        public static final int task_invite_friend_02=0x7f020175;
        public static final int task_launch_course=0x7f020176;
        public static final int task_launch_course_01=0x7f020177;
        public static final int task_money=0x7f020178;
        public static final int task_share_01=0x7f020179;
        public static final int task_share_02=0x7f02017a;
        public static final int task_share_huixue=0x7f02017b;
        public static final int task_share_weike=0x7f02017c;
        public static final int task_sign=0x7f02017d;
        public static final int task_sign_01=0x7f02017e;
        public static final int task_third_new=0x7f02017f;
        public static final int text_goldaction=0x7f020180;
        public static final int title_back=0x7f020181;
        public static final int title_shadow=0x7f020182;
        public static final int video_big_normal=0x7f020183;
        public static final int video_big_pressed=0x7f020184;
        public static final int video_details_img1=0x7f020185;
        public static final int video_download_normal=0x7f020186;
        public static final int video_download_pressed=0x7f020187;
        public static final int video_pause_red=0x7f020188;
        public static final int video_play_normal=0x7f020189;
        public static final int video_play_pressed=0x7f02018a;
        public static final int video_play_red=0x7f02018b;
        public static final int video_small_normal=0x7f02018c;
        public static final int video_small_pressed=0x7f02018d;
        public static final int vip=0x7f02018e;
        public static final int vip_privileged_1=0x7f02018f;
        public static final int vip_privileged_2=0x7f020190;
        public static final int vip_privileged_3=0x7f020191;
        public static final int vip_privileged_4=0x7f020192;
        public static final int vip_privileged_5=0x7f020193;
        public static final int weike_normal=0x7f020194;
        public static final int weike_pressed=0x7f020195;
        public static final int weishi_class_1=0x7f020196;
        public static final int weishi_class_2=0x7f020197;
        public static final int weishi_class_3=0x7f020198;
        public static final int weishi_class_4=0x7f020199;
        public static final int weishi_class_5=0x7f02019a;
        public static final int weishi_class_6=0x7f02019b;
        public static final int weishi_class_7=0x7f02019c;
        public static final int weishi_class_8=0x7f02019d;
        public static final int weishi_class_free=0x7f02019e;
        public static final int weishi_class_huibi=0x7f02019f;
        public static final int weishi_class_vip=0x7f0201a0;
        public static final int weishi_look=0x7f0201a1;
        public static final int weishi_play=0x7f0201a2;
        public static final int white_point=0x7f0201a3;
    }
    public static final class id {
        public static final int Linear_list_menu=0x7f0700f3;
        public static final int Threecategory=0x7f0701e0;
        public static final int action_settings=0x7f0701e6;
        public static final int addcoinview_main=0x7f070151;
        public static final int aboutus_line1=0x7f07000d;
        public static final int aboutus_line2=0x7f07000f;
        public static final int aboutus_line3=0x7f070011;
        public static final int bmapView=0x7f0700a7;
        public static final int btn_all_selection=0x7f07013b;
        public static final int btn_cancel=0x7f0701aa;
        public static final int btn_check_invite_code=0x7f070123;
        public static final int btn_clearcache=0x7f07009f;
        public static final int btn_commit=0x7f070015;
        public static final int btn_definite_cache=0x7f07013c;
        public static final int btn_delete=0x7f070066;
        public static final int btn_exchange=0x7f070042;
        public static final int btn_exit=0x7f07019a;
        public static final int btn_getcode=0x7f070091;
        public static final int btn_infoback=0x7f0700a1;
        public static final int btn_joincustom=0x7f0701a7;
        public static final int btn_layout=0x7f0700e6;
        public static final int btn_load_error=0x7f07014a;
        public static final int btn_login=0x7f070051;
        public static final int btn_login_qq=0x7f070052;
        public static final int btn_login_weibo=0x7f070053;
        public static final int btn_login_weixin=0x7f070054;
        public static final int btn_makeintegral=0x7f070124;
        public static final int btn_menu_left=0x7f070156;
        public static final int btn_menu_right=0x7f070157;
        public static final int btn_mycustom=0x7f070127;
        public static final int btn_mydiscuss=0x7f070126;
        public static final int btn_openvip=0x7f070121;
        public static final int btn_prompt_cancle=0x7f0700e7;
        public static final int btn_prompt_sure=0x7f0700e8;
        public static final int btn_register=0x7f070093;
        public static final int btn_search=0x7f0700ae;
        public static final int btn_selectall=0x7f070155;
        public static final int btn_share=0x7f0700a0;
        public static final int btn_start=0x7f070186;
        public static final int btn_submit=0x7f070049;
        public static final int btn_watchnotes=0x7f070125;
        public static final int bufferProgressBar=0x7f0700cb;
        public static final int button1=0x7f0701d8;
        public static final int changenickname_main=0x7f070012;
        public static final int changepasswd_main=0x7f070016;
        public static final int checkbox=0x7f0701ac;
        public static final int checkbox_1=0x7f070077;
        public static final int checkbox_12=0x7f070086;
        public static final int checkbox_3=0x7f07007c;
        public static final int checkbox_6=0x7f070081;
        public static final int checkbox_delete=0x7f0701b0;
        public static final int checkbox_download=0x7f0701b2;
        public static final int checkbox_set1=0x7f07009c;
        public static final int checkbox_set2=0x7f07009d;
        public static final int checkbox_set3=0x7f07009e;
        public static final int childcategory=0x7f07018b;
        public static final int choice_one_layout=0x7f0700ec;
        public static final int choice_one_text=0x7f0700ed;
        public static final int content=0x7f0701c6;
        public static final int drop_title=0x7f070131;
        public static final int edit_address=0x7f0700fa;
        public static final int edit_body=0x7f07002e;
        public static final int edit_code=0x7f070090;
        public static final int edit_commentbody=0x7f070167;
        public static final int edit_coursename=0x7f070027;
        public static final int edit_custombg=0x7f070029;
        public static final int edit_descr=0x7f0700fc;
        public static final int edit_infofeedback=0x7f070048;
        public static final int edit_linkman=0x7f0700dc;
        public static final int edit_linkphone=0x7f0700dd;
        public static final int edit_linkqq=0x7f0700de;
        public static final int edit_newpw=0x7f070018;
        public static final int edit_nickname=0x7f070014;
        public static final int edit_oldpw=0x7f070017;
        public static final int edit_passwd=0x7f07004f;
        public static final int edit_personname=0x7f0700f9;
        public static final int edit_phone=0x7f07008f;
        public static final int edit_qq=0x7f0700fb;
        public static final int edit_repasswd=0x7f070095;
        public static final int edit_repw=0x7f070019;
        public static final int edit_schoolname=0x7f0700db;
        public static final int edit_username=0x7f07004e;
        public static final int edt_addr=0x7f07003c;
        public static final int edt_addressee=0x7f07003b;
        public static final int edt_input_msg=0x7f0700ea;
        public static final int edt_phone=0x7f07003e;
        public static final int edt_search=0x7f0700a9;
        public static final int edt_zip_code=0x7f070041;
        public static final int fileName=0x7f0701de;
        public static final int fill=0x7f070008;
        public static final int findpasswd_main=0x7f07002d;
        public static final int fm_load=0x7f070062;
        public static final int fm_loaderror=0x7f070063;
        public static final int fralayout_load=0x7f070024;
        public static final int framelayout_main=0x7f07005a;
        public static final int fristlunch_viewpager=0x7f07002f;
        public static final int full_image=0x7f0700df;
        public static final int full_image_root=0x7f070044;
        public static final int fullscreen=0x7f070006;
        public static final int gridview=0x7f0700ba;
        public static final int goldview=0x7f070025;
        public static final int image=0x7f07014d;
        public static final int imageView=0x7f0701dd;
        public static final int image_arrow=0x7f07017f;
        public static final int image_close=0x7f070030;
        public static final int image_comment_cancel=0x7f07015d;
        public static final int image_comment_sure=0x7f07015f;
        public static final int image_course_star1=0x7f070102;
        public static final int image_course_star2=0x7f070103;
        public static final int image_course_star3=0x7f070104;
        public static final int image_course_star4=0x7f070105;
        public static final int image_course_star5=0x7f070106;
        public static final int image_dot1=0x7f070032;
        public static final int image_dot2=0x7f070033;
        public static final int image_dot3=0x7f070034;
        public static final int image_gift=0x7f070037;
        public static final int image_layoutview1=0x7f070183;
        public static final int image_layoutview2=0x7f070184;
        public static final int image_layoutview3=0x7f070185;
        public static final int image_load_error=0x7f070148;
        public static final int image_menu_back=0x7f07017e;
        public static final int image_menu_left=0x7f07017a;
        public static final int image_menu_right=0x7f07017c;
        public static final int image_menu_right_1=0x7f070182;
        public static final int image_school_star1=0x7f070129;
        public static final int image_school_star2=0x7f07012a;
        public static final int image_school_star3=0x7f07012b;
        public static final int image_school_star4=0x7f07012c;
        public static final int image_school_star5=0x7f07012d;
        public static final int image_video_star1=0x7f07013d;
        public static final int image_video_star2=0x7f07013e;
        public static final int image_video_star3=0x7f07013f;
        public static final int image_video_star4=0x7f070140;
        public static final int image_video_star5=0x7f070141;
        public static final int img=0x7f070174;
        public static final int imgView=0x7f07014f;
        public static final int img_alipay=0x7f070087;
        public static final int img_arrow=0x7f0700b8;
        public static final int img_clear=0x7f0700a8;
        public static final int img_close=0x7f070139;
        public static final int img_coursedetail=0x7f07001d;
        public static final int img_courser=0x7f0701d0;
        public static final int img_courses_one=0x7f0701b6;
        public static final int img_cutover_screen=0x7f0700d3;
        public static final int img_download=0x7f0700d2;
        public static final int img_load=0x7f070172;
        public static final int img_login=0x7f070057;
        public static final int img_next=0x7f07015b;
        public static final int img_personhead=0x7f0700bd;
        public static final int img_pic=0x7f0701c0;
        public static final int img_play=0x7f0700ce;
        public static final int img_play_big=0x7f0700cc;
        public static final int img_position_refresh=0x7f0701e2;
        public static final int img_praise_1=0x7f0701ce;
        public static final int img_previous=0x7f070159;
        public static final int img_schooldetail=0x7f070097;
        public static final int img_serif=0x7f0700ca;
        public static final int img_top=0x7f07000b;
        public static final int img_videopic=0x7f0701ad;
        public static final int img_vip_privileged_1=0x7f070069;
        public static final int img_vip_privileged_2=0x7f07006b;
        public static final int img_vip_privileged_3=0x7f07006d;
        public static final int img_vip_privileged_4=0x7f07006f;
        public static final int img_vip_privileged_5=0x7f070071;
        public static final int img_weishi=0x7f070145;
        public static final int item_list=0x7f0701cb;
        public static final int itemtext_search=0x7f070150;
        public static final int key_list=0x7f070002;
        public static final int key_position=0x7f070001;
        public static final int key_type=0x7f070003;
        public static final int layout=0x7f070152;
        public static final int layout_bottom=0x7f070023;
        public static final int layout_course_value=0x7f0700d6;
        public static final int layout_edit=0x7f070013;
        public static final int layout_havebuy=0x7f07011f;
        public static final int layout_map=0x7f0700a6;
        public static final int layout_obligation=0x7f07011d;
        public static final int layout_position=0x7f070133;
        public static final int layout_score=0x7f070160;
        public static final int layout_show=0x7f070132;
        public static final int layout_showdata=0x7f070100;
        public static final int layout_top_menu=0x7f07000a;
        public static final int layout_userstate=0x7f07018e;
        public static final int left=0x7f070004;
        public static final int line=0x7f070021;
        public static final int line1=0x7f07001e;
        public static final int line2=0x7f070194;
        public static final int line3=0x7f070196;
        public static final int line4=0x7f070198;
        public static final int linlayout_apply=0x7f0700f7;
        public static final int linlayout_bottom=0x7f070031;
        public static final int linlayout_loaderror=0x7f07014b;
        public static final int linlayout_nodownload=0x7f07010f;
        public static final int listView=0x7f07002b;
        public static final int listView_course=0x7f070135;
        public static final int listView_school=0x7f070137;
        public static final int list_course_star1=0x7f0701b9;
        public static final int list_course_star2=0x7f0701ba;
        public static final int list_course_star3=0x7f0701bb;
        public static final int list_course_star4=0x7f0701bc;
        public static final int list_course_star5=0x7f0701bd;
        public static final int list_mydiscuss=0x7f070064;
        public static final int list_search_history=0x7f0700af;
        public static final int listview=0x7f07005f;
        public static final int listview_comments=0x7f0700fe;
        public static final int listview_custom=0x7f070061;
        public static final int listview_customnew=0x7f07010e;
        public static final int listview_directory=0x7f07004b;
        public static final int listview_downloaded=0x7f070110;
        public static final int listview_downloading=0x7f070111;
        public static final int listview_havebuy=0x7f070043;
        public static final int listview_obligation=0x7f070067;
        public static final int listview_reply=0x7f07001b;
        public static final int listview_schcourse=0x7f070128;
        public static final int listview_search=0x7f07009a;
        public static final int listview_watchnotes=0x7f0700d7;
        public static final int ll_bottom=0x7f07019c;
        public static final int ll_class_course=0x7f070177;
        public static final int ll_class_organization=0x7f070178;
        public static final int ll_class_video=0x7f070179;
        public static final int ll_content=0x7f070068;
        public static final int ll_indicators=0x7f0700b2;
        public static final int ll_left=0x7f0700b6;
        public static final int ll_oper=0x7f07013a;
        public static final int ll_sd=0x7f070113;
        public static final int ll_search_hot=0x7f0700b9;
        public static final int ll_top=0x7f0700b5;
        public static final int ll_video_layout=0x7f0700c7;
        public static final int ll_video_list=0x7f07004a;
        public static final int ll_video_play=0x7f07004c;
        public static final int load_message=0x7f0700eb;
        public static final int loader=0x7f070146;
        public static final int loadingView=0x7f07002c;
        public static final int loading_image=0x7f07014c;
        public static final int login_main=0x7f07004d;
        public static final int main=0x7f070058;
        public static final int main_bottom=0x7f070059;
        public static final int main_commentdetails=0x7f07001a;
        public static final int main_coursedetails=0x7f07001c;
        public static final int main_infofeedback=0x7f070047;
        public static final int main_schoolcooperate=0x7f0700d9;
        public static final int main_videodetail=0x7f0700c6;
        public static final int margin=0x7f070007;
        public static final int menu_frame=0x7f0701d7;
        public static final int mian_customcourse=0x7f070026;
        public static final int mian_schooldetails=0x7f070096;
        public static final int name=0x7f07019b;
        public static final int notification_icon=0x7f0701d9;
        public static final int notification_text=0x7f0701dc;
        public static final int notification_time=0x7f0701db;
        public static final int notification_title=0x7f0701da;
        public static final int pager_coursedetail=0x7f070022;
        public static final int pager_schooldetail=0x7f070099;
        public static final int parent=0x7f070035;
        public static final int phonebind_main=0x7f07008e;
        public static final int playerSurfaceView=0x7f0700c9;
        public static final int progress=0x7f0700e1;
        public static final int progressRate=0x7f0701df;
        public static final int progress_sd=0x7f070115;
        public static final int progress_text=0x7f0700e0;
        public static final int pullRefreshView=0x7f07002a;
        public static final int pullRefreshView_course=0x7f070134;
        public static final int pullRefreshView_school=0x7f070136;
        public static final int radgroup_coursedetail=0x7f07001f;
        public static final int radgroup_schooldetail=0x7f070098;
        public static final int radiobtn_comment=0x7f070020;
        public static final int radiobtn_periodnums=0x7f0700d4;
        public static final int radiogroup_tab=0x7f070060;
        public static final int ratingBar1=0x7f070162;
        public static final int ratingBar2=0x7f070164;
        public static final int ratingBar3=0x7f070166;
        public static final int register_main=0x7f070092;
        public static final int relayout_aboutus=0x7f070193;
        public static final int relayout_address=0x7f0700a3;
        public static final int relayout_checkupdate=0x7f070199;
        public static final int relayout_course_value=0x7f0700d5;
        public static final int relayout_linkvip=0x7f070197;
        public static final int relayout_logined=0x7f070117;
        public static final int relayout_nologin=0x7f07011b;
        public static final int relayout_person=0x7f07018d;
        public static final int relayout_phone=0x7f0700da;
        public static final int relayout_school=0x7f0701e4;
        public static final int relayout_schoolcoop=0x7f070195;
        public static final int relayout_softset=0x7f070192;
        public static final int resetpasswd_main=0x7f070094;
        public static final int retry=0x7f0700e2;
        public static final int rg_tab=0x7f07017d;
        public static final int right=0x7f070005;
        public static final int rl_area=0x7f0700aa;
        public static final int rl_cache_prompt=0x7f070138;
        public static final int rl_center=0x7f070189;
        public static final int rl_container=0x7f07005c;
        public static final int rl_courese_one=0x7f0701b5;
        public static final int rl_course=0x7f0700ac;
        public static final int rl_flag=0x7f0701d5;
        public static final int rl_head=0x7f0700bc;
        public static final int rl_left=0x7f070188;
        public static final int rl_left_value=0x7f070168;
        public static final int rl_lottery=0x7f070056;
        public static final int rl_main=0x7f0700b4;
        public static final int rl_member=0x7f0700c2;
        public static final int rl_nickname=0x7f0700bf;
        public static final int rl_organization=0x7f0701c9;
        public static final int rl_other=0x7f0701cc;
        public static final int rl_play_bottom=0x7f0700cd;
        public static final int rl_pwd=0x7f0700c1;
        public static final int rl_right=0x7f07018a;
        public static final int rl_top_layout=0x7f070181;
        public static final int rl_video_layout=0x7f0700c8;
        public static final int rl_vip_1=0x7f070073;
        public static final int rl_vip_12=0x7f070082;
        public static final int rl_vip_3=0x7f070078;
        public static final int rl_vip_6=0x7f07007d;
        public static final int rootcategory=0x7f0700f2;
        public static final int scroll=0x7f070036;
        public static final int scroll_my=0x7f070116;
        public static final int seekbar=0x7f0700d0;
        public static final int selected_view=0x7f070000;
        public static final int simple_list=0x7f07009b;
        public static final int slidingmenumain=0x7f0701e3;
        public static final int souke_main=0x7f0700a2;
        public static final int stroke=0x7f070009;
        public static final int text=0x7f07014e;
        public static final int text_1=0x7f070161;
        public static final int text_2=0x7f070163;
        public static final int text_3=0x7f070165;
        public static final int text_action=0x7f070154;
        public static final int text_address=0x7f0700a4;
        public static final int text_advantage=0x7f070107;
        public static final int text_already=0x7f0701d1;
        public static final int text_appcode=0x7f07000c;
        public static final int text_applycourse=0x7f0700f8;
        public static final int text_center=0x7f0701c7;
        public static final int text_classid=0x7f070028;
        public static final int text_comment_count_1=0x7f0701be;
        public static final int text_comment_title=0x7f07015e;
        public static final int text_commentbody=0x7f07019f;
        public static final int text_commenttime=0x7f0701a0;
        public static final int text_coursehours=0x7f070109;
        public static final int text_coursename=0x7f0701a2;
        public static final int text_coursr_info=0x7f0701d3;
        public static final int text_coursr_info2=0x7f0701d4;
        public static final int text_custombg=0x7f0701a3;
        public static final int text_customtime=0x7f0701a4;
        public static final int text_description=0x7f07010c;
        public static final int text_distance=0x7f0701b7;
        public static final int text_endtime=0x7f0701a6;
        public static final int text_frompz=0x7f070171;
        public static final int text_fromxc=0x7f070170;
        public static final int text_gift_info=0x7f070039;
        public static final int text_gift_name=0x7f070038;
        public static final int text_gold=0x7f070119;
        public static final int text_goldnums=0x7f070153;
        public static final int text_havebuy=0x7f070120;
        public static final int text_history=0x7f0701c4;
        public static final int text_huibi=0x7f070190;
        public static final int text_introduce=0x7f070143;
        public static final int text_left=0x7f0701c5;
        public static final int text_like_count_1=0x7f0701bf;
        public static final int text_linkphone=0x7f070010;
        public static final int text_load=0x7f070147;
        public static final int text_load_error=0x7f070149;
        public static final int text_login=0x7f070191;
        public static final int text_menu_right=0x7f070180;
        public static final int text_menu_title=0x7f07017b;
        public static final int text_money=0x7f0701c1;
        public static final int text_name=0x7f0701b4;
        public static final int text_newversion=0x7f0700e4;
        public static final int text_nickname=0x7f07019d;
        public static final int text_nowversion=0x7f0700e3;
        public static final int text_number=0x7f07019e;
        public static final int text_obligation=0x7f07011e;
        public static final int text_organization_name=0x7f0701ca;
        public static final int text_other_courses=0x7f0701cd;
        public static final int text_pagernumber=0x7f070046;
        public static final int text_payment=0x7f0701c2;
        public static final int text_period=0x7f070142;
        public static final int text_periodname=0x7f0701c3;
        public static final int text_periodnum=0x7f07008a;
        public static final int text_periodnums=0x7f0701af;
        public static final int text_peripheral_distance=0x7f0700a5;
        public static final int text_personname=0x7f07018f;
        public static final int text_popNums=0x7f0701a5;
        public static final int text_position=0x7f0701e1;
        public static final int text_price=0x7f07010b;
        public static final int text_prompt_message=0x7f0700f0;
        public static final int text_prompt_title=0x7f0700e9;
        public static final int text_regintro=0x7f070108;
        public static final int text_register=0x7f07011c;
        public static final int text_remarkmobile=0x7f070144;
        public static final int text_reply=0x7f0701a1;
        public static final int text_right=0x7f0701c8;
        public static final int text_school_address=0x7f07012e;
        public static final int text_schoolname=0x7f070101;
        public static final int text_search_class=0x7f0700b7;
        public static final int text_software_description=0x7f07000e;
        public static final int text_startcomment=0x7f0700fd;
        public static final int text_status=0x7f0701a8;
        public static final int text_teacher=0x7f070089;
        public static final int text_time=0x7f07010a;
        public static final int text_title=0x7f0700f1;
        public static final int text_title_one=0x7f0701b8;
        public static final int text_updatebody=0x7f0700e5;
        public static final int text_uploadtime=0x7f0701a9;
        public static final int text_username=0x7f070118;
        public static final int text_videoname=0x7f070088;
        public static final int text_videosize=0x7f0701ae;
        public static final int text_vipdays=0x7f07011a;
        public static final int text_watchtime=0x7f0701cf;
        public static final int threecategory=0x7f07018c;
        public static final int top=0x7f070055;
        public static final int tuanke_main=0x7f070130;
        public static final int tx_list_menu_course=0x7f0700f5;
        public static final int tx_list_menu_local=0x7f0700f4;
        public static final int tx_list_menu_rank=0x7f0700f6;
        public static final int txt_addr=0x7f07003f;
        public static final int txt_addressee=0x7f07003a;
        public static final int txt_area=0x7f0700ab;
        public static final int txt_area_name=0x7f07005b;
        public static final int txt_arrow=0x7f0700be;
        public static final int txt_buy=0x7f070169;
        public static final int txt_buy_ok=0x7f07016d;
        public static final int txt_change=0x7f07005e;
        public static final int txt_content=0x7f0701d2;
        public static final int txt_course=0x7f0700ad;
        public static final int txt_exit=0x7f0700c5;
        public static final int txt_flag=0x7f07016a;
        public static final int txt_flag_info=0x7f0701d6;
        public static final int txt_free=0x7f0701ab;
        public static final int txt_gold=0x7f0700c4;
        public static final int txt_left_huibi=0x7f07016e;
        public static final int txt_lixianxue_prompt=0x7f070176;
        public static final int txt_load=0x7f070173;
        public static final int txt_locate=0x7f07015c;
        public static final int txt_location=0x7f0701e5;
        public static final int txt_msg=0x7f0700ef;
        public static final int txt_nickname=0x7f0700c0;
        public static final int txt_old_price=0x7f07016b;
        public static final int txt_old_price_1=0x7f070076;
        public static final int txt_old_price_12=0x7f070085;
        public static final int txt_old_price_3=0x7f07007b;
        public static final int txt_old_price_6=0x7f070080;
        public static final int txt_open_vip=0x7f07016c;
        public static final int txt_open_vip_2=0x7f07016f;
        public static final int txt_page_info=0x7f07015a;
        public static final int txt_phone=0x7f07003d;
        public static final int txt_price=0x7f07008b;
        public static final int txt_price_discount=0x7f07008c;
        public static final int txt_price_result=0x7f07008d;
        public static final int txt_reset_pwd=0x7f070050;
        public static final int txt_sd_memory=0x7f070114;
        public static final int txt_search=0x7f070158;
        public static final int txt_status=0x7f0701b3;
        public static final int txt_task_exectu=0x7f0700b3;
        public static final int txt_task_prompt=0x7f0700b1;
        public static final int txt_time_begin=0x7f0700cf;
        public static final int txt_time_end=0x7f0700d1;
        public static final int txt_title=0x7f0700ee;
        public static final int txt_video_size=0x7f0701b1;
        public static final int txt_video_title=0x7f070187;
        public static final int txt_vip_price_1=0x7f070075;
        public static final int txt_vip_price_12=0x7f070084;
        public static final int txt_vip_price_3=0x7f07007a;
        public static final int txt_vip_price_6=0x7f07007f;
        public static final int txt_vip_privileged_1=0x7f07006a;
        public static final int txt_vip_privileged_2=0x7f07006c;
        public static final int txt_vip_privileged_3=0x7f07006e;
        public static final int txt_vip_privileged_4=0x7f070070;
        public static final int txt_vip_privileged_5=0x7f070072;
        public static final int txt_vip_prompt=0x7f0700c3;
        public static final int txt_vip_time_1=0x7f070074;
        public static final int txt_vip_time_12=0x7f070083;
        public static final int txt_vip_time_3=0x7f070079;
        public static final int txt_vip_time_6=0x7f07007e;
        public static final int txt_winning_info=0x7f070175;
        public static final int txt_zip_code=0x7f070040;
        public static final int userinfo_main=0x7f0700bb;
        public static final int view_line=0x7f070065;
        public static final int viewpager=0x7f07005d;
        public static final int viewpager_custom=0x7f07010d;
        public static final int viewpager_imageshow=0x7f070045;
        public static final int viewpager_lixianxue=0x7f070112;
        public static final int vip_new=0x7f070122;
        public static final int webview=0x7f0700d8;
        public static final int webview_course=0x7f0700ff;
        public static final int webview_school=0x7f07012f;
        public static final int welcome_img=0x7f0700b0;
    }
    public static final class layout {
        public static final int activity_aboutus=0x7f030000;
        public static final int activity_changenickname=0x7f030001;
        public static final int activity_changepasswd=0x7f030002;
        public static final int activity_commentdetails=0x7f030003;
        public static final int activity_coursedetail=0x7f030004;
        public static final int activity_customcourse=0x7f030005;
        public static final int activity_exchange_history=0x7f030006;
        public static final int activity_findpasswd=0x7f030007;
        public static final int activity_fristlaunch=0x7f030008;
        public static final int activity_gift_exchange=0x7f030009;
        public static final int activity_havebuy=0x7f03000a;
        public static final int activity_imageshow=0x7f03000b;
        public static final int activity_infocenter=0x7f03000c;
        public static final int activity_infofeedback=0x7f03000d;
        public static final int activity_lixi_periodlist=0x7f03000e;
        public static final int activity_login=0x7f03000f;
        public static final int activity_lottery=0x7f030010;
        public static final int activity_main=0x7f030011;
        public static final int activity_makeintegral=0x7f030012;
        public static final int activity_mycustom=0x7f030013;
        public static final int activity_mydiscuss=0x7f030014;
        public static final int activity_myfocus=0x7f030015;
        public static final int activity_obligation=0x7f030016;
        public static final int activity_openvip=0x7f030017;
        public static final int activity_payment=0x7f030018;
        public static final int activity_phonebind=0x7f030019;
        public static final int activity_register=0x7f03001a;
        public static final int activity_resetpasswd=0x7f03001b;
        public static final int activity_schooldetail=0x7f03001c;
        public static final int activity_searchresult=0x7f03001d;
        public static final int activity_simplelist=0x7f03001e;
        public static final int activity_softset=0x7f03001f;
        public static final int activity_souke=0x7f030020;
        public static final int activity_soukesearch=0x7f030021;
        public static final int activity_splash=0x7f030022;
        public static final int activity_task_prompt=0x7f030023;
        public static final int activity_tuanke_search=0x7f030024;
        public static final int activity_userinfo=0x7f030025;
        public static final int activity_videodetail=0x7f030026;
        public static final int activity_watchnotes=0x7f030027;
        public static final int activity_web=0x7f030028;
        public static final int activity_weishi_class=0x7f030029;
        public static final int activty_schoolcooperate=0x7f03002a;
        public static final int details_imageshow_item=0x7f03002b;
        public static final int dialog_checkupdate=0x7f03002c;
        public static final int dialog_input=0x7f03002d;
        public static final int dialog_load=0x7f03002e;
        public static final int dialog_oper_ok=0x7f03002f;
        public static final int dialog_oper_ok_2=0x7f030030;
        public static final int dialog_prompt=0x7f030031;
        public static final int dialog_showlist=0x7f030032;
        public static final int dropdown=0x7f030033;
        public static final int fragment_apply=0x7f030034;
        public static final int fragment_comment=0x7f030035;
        public static final int fragment_courdetail=0x7f030036;
        public static final int fragment_courintro=0x7f030037;
        public static final int fragment_custom=0x7f030038;
        public static final int fragment_custom1=0x7f030039;
        public static final int fragment_downloaded=0x7f03003a;
        public static final int fragment_downloading=0x7f03003b;
        public static final int fragment_lixianxue=0x7f03003c;
        public static final int fragment_my=0x7f03003d;
        public static final int fragment_schcourlist=0x7f03003e;
        public static final int fragment_schoolintro=0x7f03003f;
        public static final int fragment_tuanke=0x7f030040;
        public static final int fragment_video_directory=0x7f030041;
        public static final int fragment_videointro=0x7f030042;
        public static final int fragment_weishi=0x7f030043;
        public static final int framelayout_load=0x7f030044;
        public static final int framelayout_load_error=0x7f030045;
        public static final int framelayout_loading=0x7f030046;
        public static final int griditem_weishi_class=0x7f030047;
        public static final int image_item=0x7f030048;
        public static final int item_search=0x7f030049;
        public static final int layout_addgold=0x7f03004a;
        public static final int layout_bottom_menu1=0x7f03004b;
        public static final int layout_bottom_menu2=0x7f03004c;
        public static final int layout_bottom_souke=0x7f03004d;
        public static final int layout_bottomload=0x7f03004e;
        public static final int layout_comment=0x7f03004f;
        public static final int layout_course_value=0x7f030050;
        public static final int layout_edithead=0x7f030051;
        public static final int layout_loading=0x7f030052;
        public static final int layout_lottery_dialog=0x7f030053;
        public static final int layout_nodownload=0x7f030054;
        public static final int layout_search_class=0x7f030055;
        public static final int layout_search_menu=0x7f030056;
        public static final int layout_tab_item=0x7f030057;
        public static final int layout_top_menu1=0x7f030058;
        public static final int layout_top_menu2=0x7f030059;
        public static final int layout_top_menu3=0x7f03005a;
        public static final int layout_top_menu4=0x7f03005b;
        public static final int layout_top_menu5=0x7f03005c;
        public static final int layout_top_menu_transparent=0x7f03005d;
        public static final int layout_tutorial_1=0x7f03005e;
        public static final int layout_tutorial_2=0x7f03005f;
        public static final int layout_tutorial_3=0x7f030060;
        public static final int layout_video_class=0x7f030061;
        public static final int layout_video_play=0x7f030062;
        public static final int layout_weishi_class=0x7f030063;
        public static final int layout_weishisearch=0x7f030064;
        public static final int left_drawer_fragment=0x7f030065;
        public static final int list_classify_item=0x7f030066;
        public static final int list_foot=0x7f030067;
        public static final int listitem_comment=0x7f030068;
        public static final int listitem_custom=0x7f030069;
        public static final int listitem_customed=0x7f03006a;
        public static final int listitem_directory=0x7f03006b;
        public static final int listitem_discuss=0x7f03006c;
        public static final int listitem_download=0x7f03006d;
        public static final int listitem_downloading=0x7f03006e;
        public static final int listitem_exchange_history=0x7f03006f;
        public static final int listitem_list=0x7f030070;
        public static final int listitem_obligation=0x7f030071;
        public static final int listitem_reply=0x7f030072;
        public static final int listitem_schcourse=0x7f030073;
        public static final int listitem_simple_text2=0x7f030074;
        public static final int listitem_task=0x7f030075;
        public static final int listitem_tuanke_multi=0x7f030076;
        public static final int listitem_tuanke_single=0x7f030077;
        public static final int listitem_watchnotes=0x7f030078;
        public static final int listitem_weishi=0x7f030079;
        public static final int menu_frame=0x7f03007a;
        public static final int notification_custom_builder=0x7f03007b;
        public static final int notification_download_layout=0x7f03007c;
        public static final int popup_category=0x7f03007d;
        public static final int position_refresh=0x7f03007e;
        public static final int slidingmenumain=0x7f03007f;
        public static final int souke_result_item=0x7f030080;
        public static final int viewpager_item_gift=0x7f030081;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class raw {
        public static final int coins=0x7f050000;
    }
    public static final class string {
        public static final int aboutus=0x7f060044;
        public static final int account_not_exist=0x7f06012a;
        public static final int action_settings=0x7f06003f;
        public static final int alipay_pay=0x7f0600ff;
        public static final int alipay_pay_1=0x7f060100;
        public static final int all_selection=0x7f060077;
        public static final int app_downloading=0x7f06002d;
        public static final int app_name=0x7f060000;
        public static final int apply_success=0x7f060071;
        public static final int arrow_down=0x7f060128;
        public static final int arrow_up=0x7f060127;
        public static final int buy_9=0x7f060055;
        public static final int buy_ok=0x7f060056;
        public static final int cache_empty_prompt=0x7f060091;
        public static final int cache_num=0x7f060089;
        public static final int cache_prompt=0x7f06007a;
        public static final int cache_video=0x7f060076;
        public static final int cancel=0x7f060030;
        public static final int cancel_selection=0x7f060078;
        public static final int change_pwd=0x7f060105;
        public static final int check_invite=0x7f0600ca;
        public static final int checkupdate=0x7f060047;
        public static final int checkupdate_title=0x7f06012c;
        public static final int class_free=0x7f06004c;
        public static final int class_huibi=0x7f06004d;
        public static final int class_vip=0x7f06004e;
        public static final int clear_search_history=0x7f060067;
        public static final int confirm_pay=0x7f0600eb;
        public static final int course=0x7f060060;
        public static final int course_free=0x7f060057;
        public static final int course_huibi=0x7f060058;
        public static final int course_price=0x7f060050;
        public static final int course_type=0x7f060061;
        public static final int course_vip=0x7f060059;
        public static final int coursr_period=0x7f06004b;
        public static final int coursr_teacher=0x7f06004a;
        public static final int custom_prompt=0x7f0600cd;
        public static final int dazhuanpan=0x7f0600d1;
        public static final int define=0x7f0600cc;
        public static final int define_download=0x7f060087;
        public static final int define_play=0x7f060083;
        public static final int definite_cache=0x7f060079;
        public static final int detail=0x7f060069;
        public static final int direct_buy=0x7f060054;
        public static final int directory=0x7f060074;
        public static final int discuss=0x7f060075;
        public static final int distance=0x7f06005d;
        public static final int douban=0x7f060019;
        public static final int download_are=0x7f060093;
        public static final int download_error_account=0x7f06009a;
        public static final int download_error_network=0x7f060098;
        public static final int download_faield=0x7f06002c;
        public static final int download_fail=0x7f060096;
        public static final int download_finish=0x7f060097;
        public static final int download_pause=0x7f060095;
        public static final int download_prompt_bind_phone=0x7f060080;
        public static final int download_prompt_deduct=0x7f060086;
        public static final int download_prompt_login=0x7f06007d;
        public static final int download_start=0x7f060092;
        public static final int download_wait=0x7f060094;
        public static final int downloaded_empty=0x7f06008f;
        public static final int downloading_empty=0x7f060090;
        public static final int dropbox=0x7f060023;
        public static final int dwonload_error_fail=0x7f060099;
        public static final int earn_task=0x7f060085;
        public static final int email=0x7f060014;
        public static final int empty=0x7f060129;
        public static final int err_invite_code_get=0x7f0600c0;
        public static final int evernote=0x7f06001b;
        public static final int exchange=0x7f0600a0;
        public static final int exchange_addr=0x7f0600b6;
        public static final int exchange_addressee=0x7f0600b4;
        public static final int exchange_history_empty=0x7f0600c3;
        public static final int exchange_intro=0x7f0600a1;
        public static final int exchange_loading=0x7f0600be;
        public static final int exchange_ok=0x7f0600bf;
        public static final int exchange_phone=0x7f0600b5;
        public static final int exchange_zip_code=0x7f0600b7;
        public static final int exit_account=0x7f060049;
        public static final int exit_soft=0x7f060048;
        public static final int facebook=0x7f060010;
        public static final int failed_to_start_incentive_page=0x7f06002b;
        public static final int feedback_success=0x7f060072;
        public static final int finish=0x7f060031;
        public static final int flickr=0x7f060021;
        public static final int foursquare=0x7f06001e;
        public static final int gift_prompt=0x7f0600a2;
        public static final int google_plus_client_inavailable=0x7f060005;
        public static final int googleplus=0x7f06001d;
        public static final int head_image=0x7f060103;
        public static final int hello_world=0x7f060040;
        public static final int huibi=0x7f060041;
        public static final int huixuebi=0x7f060109;
        public static final int incentive_title=0x7f06002a;
        public static final int individual_data=0x7f060102;
        public static final int input_addr=0x7f0600bb;
        public static final int input_addressee=0x7f0600b8;
        public static final int input_info_exchange=0x7f0600b3;
        public static final int input_phone=0x7f0600b9;
        public static final int input_phone_2=0x7f0600ba;
        public static final int input_prompt=0x7f06006e;
        public static final int input_zip_code=0x7f0600bc;
        public static final int input_zip_code_2=0x7f0600bd;
        public static final int instagram=0x7f060025;
        public static final int instagram_client_inavailable=0x7f060008;
        public static final int integral_exchange=0x7f06009d;
        public static final int introduction=0x7f060073;
        public static final int invite_code_create=0x7f0600c1;
        public static final int kaixin=0x7f060013;
        public static final int linkedin=0x7f06001c;
        public static final int linkvip=0x7f060046;
        public static final int list=0x7f06006c;
        public static final int list_friends=0x7f060039;
        public static final int loading=0x7f06010b;
        public static final int loading_2=0x7f06010c;
        public static final int loading_course_empty=0x7f060110;
        public static final int loading_error=0x7f06010d;
        public static final int loading_exchange_empty=0x7f060111;
        public static final int loading_no_network=0x7f060113;
        public static final int loading_nonet_refresh=0x7f060114;
        public static final int loading_order_empty=0x7f060112;
        public static final int loading_school_empty=0x7f06010f;
        public static final int loading_video_empty=0x7f06010e;
        public static final int locate=0x7f06006f;
        public static final int login_now=0x7f060042;
        public static final int lottery_bind_phone=0x7f0600d7;
        public static final int lottery_prompt=0x7f0600dc;
        public static final int lottery_rule_text=0x7f0600d3;
        public static final int lottery_rule_title=0x7f0600d2;
        public static final int map=0x7f06006d;
        public static final int member=0x7f060106;
        public static final int member_surplus=0x7f060107;
        public static final int mingdao=0x7f060028;
        public static final int mingdao_share_content=0x7f06002e;
        public static final int multi_share=0x7f060035;
        public static final int my=0x7f0600c4;
        public static final int my_exchange_history=0x7f0600c2;
        public static final int my_integral=0x7f0600a3;
        public static final int my_integral_empty=0x7f0600a4;
        public static final int neteasemicroblog=0x7f060018;
        public static final int newversion_info=0x7f06012f;
        public static final int nickname=0x7f060104;
        public static final int no_network=0x7f06010a;
        public static final int no_open_vip=0x7f060108;
        public static final int now_bind=0x7f060081;
        public static final int now_exchange=0x7f06009f;
        public static final int now_login=0x7f06007e;
        public static final int now_login_exchange=0x7f06009e;
        public static final int nowversion_info=0x7f06012e;
        public static final int open_vip_9=0x7f060052;
        public static final int open_vip_free=0x7f060053;
        public static final int oper_loading=0x7f060115;
        public static final int oper_retry=0x7f060117;
        public static final int organization=0x7f06005c;
        public static final int organization2=0x7f060062;
        public static final int other_course_count=0x7f06005f;
        public static final int pay_type=0x7f0600fe;
        public static final int phone_error=0x7f06012b;
        public static final int pinterest=0x7f060020;
        public static final int pinterest_client_inavailable=0x7f060007;
        public static final int play_prompt_deduct=0x7f060082;
        public static final int play_prompt_login=0x7f06007c;
        public static final int play_prompt_task=0x7f060084;
        public static final int please_input_invite=0x7f0600cb;
        public static final int please_login=0x7f0600c5;
        public static final int please_use_sd=0x7f06007b;
        public static final int prize_area=0x7f06009c;
        public static final int prize_exchange=0x7f0600b1;
        public static final int prize_info=0x7f0600b2;
        public static final int prompt_bind_phone=0x7f06007f;
        public static final int prompt_cancel_custom=0x7f0600ce;
        public static final int prompt_delete=0x7f06008e;
        public static final int prompt_msg=0x7f06008c;
        public static final int prompt_sure=0x7f06008d;
        public static final int prompt_title=0x7f06008b;
        public static final int pull_to_refresh=0x7f06003b;
        public static final int qq=0x7f06001f;
        public static final int qq_client_inavailable=0x7f060006;
        public static final int qzone=0x7f06000c;
        public static final int refreshing=0x7f06003d;
        public static final int region=0x7f06005b;
        public static final int release_to_refresh=0x7f06003c;
        public static final int renren=0x7f060012;
        public static final int reset_pwd_prompt=0x7f0600d0;
        public static final int restart_app_prompt=0x7f060119;
        public static final int schoolcoop=0x7f060045;
        public static final int schoolcop_success=0x7f060070;
        public static final int sd_memory=0x7f06009b;
        public static final int search=0x7f060064;
        public static final int search_history=0x7f060066;
        public static final int search_souke=0x7f060065;
        public static final int select_one_plat_at_least=0x7f060038;
        public static final int shake2share=0x7f06003e;
        public static final int share=0x7f060034;
        public static final int share_agency_content=0x7f06011f;
        public static final int share_agency_title=0x7f06011e;
        public static final int share_app=0x7f060125;
        public static final int share_app_content=0x7f06011b;
        public static final int share_app_logo=0x7f060126;
        public static final int share_app_title=0x7f06011a;
        public static final int share_canceled=0x7f060037;
        public static final int share_completed=0x7f060036;
        public static final int share_coursedetail_content=0x7f060121;
        public static final int share_coursedetail_title=0x7f060120;
        public static final int share_failed=0x7f06003a;
        public static final int share_invite_content=0x7f060123;
        public static final int share_invite_title=0x7f060122;
        public static final int share_lottery=0x7f0600d4;
        public static final int share_lottery_context=0x7f0600d9;
        public static final int share_lottery_img=0x7f0600d6;
        public static final int share_lottery_title=0x7f0600d8;
        public static final int share_thea=0x7f060124;
        public static final int share_to=0x7f060033;
        public static final int share_to_mingdao=0x7f06002f;
        public static final int share_to_qzone=0x7f060029;
        public static final int share_weike_content=0x7f06011d;
        public static final int share_weike_title=0x7f06011c;
        public static final int share_winning=0x7f0600d5;
        public static final int share_winning_context=0x7f0600db;
        public static final int share_winning_title=0x7f0600da;
        public static final int sharing=0x7f060032;
        public static final int shenzhen=0x7f06006a;
        public static final int shortmessage=0x7f060015;
        public static final int sign_fail=0x7f0600c8;
        public static final int sign_fail_2=0x7f0600c9;
        public static final int sign_loading=0x7f0600c6;
        public static final int sign_ok=0x7f0600c7;
        public static final int sinaweibo=0x7f06000a;
        public static final int softset=0x7f060043;
        public static final int sohumicroblog=0x7f060016;
        public static final int sohusuishenkan=0x7f060017;
        public static final int submit_complete=0x7f060068;
        public static final int submit_loading=0x7f060116;
        public static final int task_account=0x7f0600a6;
        public static final int task_attention_course=0x7f0600ad;
        public static final int task_bind_phone=0x7f0600a8;
        public static final int task_complete=0x7f0600a5;
        public static final int task_discuss=0x7f0600ac;
        public static final int task_invite_friend=0x7f0600af;
        public static final int task_launch_course=0x7f0600a9;
        public static final int task_share_huixue=0x7f0600b0;
        public static final int task_share_weike=0x7f0600ae;
        public static final int task_sign=0x7f0600aa;
        public static final int task_sign_prompt=0x7f0600ab;
        public static final int task_third_login=0x7f0600a7;
        public static final int tencentweibo=0x7f06000b;
        public static final int test_5=0x7f060133;
        public static final int test_50=0x7f060134;
        public static final int total=0x7f06006b;
        public static final int total_num=0x7f06008a;
        public static final int total_score=0x7f06005e;
        public static final int tuanke=0x7f06005a;
        public static final int tumblr=0x7f060022;
        public static final int twitter=0x7f060011;
        public static final int txt_reset_pwd=0x7f0600cf;
        public static final int update_canclebtn=0x7f060131;
        public static final int update_ok=0x7f060118;
        public static final int update_surebtn=0x7f060132;
        public static final int updateinfo_title=0x7f060130;
        public static final int versioninfo_title=0x7f06012d;
        public static final int video=0x7f060063;
        public static final int video_play_download_prompt=0x7f060088;
        public static final int video_value=0x7f060051;
        public static final int vip_free_test=0x7f06004f;
        public static final int vip_keep=0x7f0600ed;
        public static final int vip_open=0x7f0600ec;
        public static final int vip_open_1=0x7f0600fa;
        public static final int vip_open_12=0x7f0600fd;
        public static final int vip_open_3=0x7f0600fb;
        public static final int vip_open_6=0x7f0600fc;
        public static final int vip_open_content=0x7f060101;
        public static final int vip_open_timelength=0x7f0600f9;
        public static final int vip_privileged=0x7f0600ee;
        public static final int vip_privileged_1=0x7f0600ef;
        public static final int vip_privileged_11=0x7f0600f0;
        public static final int vip_privileged_2=0x7f0600f1;
        public static final int vip_privileged_22=0x7f0600f2;
        public static final int vip_privileged_3=0x7f0600f3;
        public static final int vip_privileged_33=0x7f0600f4;
        public static final int vip_privileged_4=0x7f0600f5;
        public static final int vip_privileged_44=0x7f0600f6;
        public static final int vip_privileged_5=0x7f0600f7;
        public static final int vip_privileged_55=0x7f0600f8;
        public static final int vkontakte=0x7f060024;
        public static final int website=0x7f060002;
        public static final int wechat=0x7f06000d;
        public static final int wechat_client_inavailable=0x7f060004;
        public static final int wechatfavorite=0x7f06000f;
        public static final int wechatmoments=0x7f06000e;
        public static final int weibo_oauth_regiseter=0x7f060001;
        public static final int weibo_upload_content=0x7f060003;
        public static final int winning_1=0x7f0600dd;
        public static final int winning_10=0x7f0600e6;
        public static final int winning_11=0x7f0600e7;
        public static final int winning_12=0x7f0600e8;
        public static final int winning_13=0x7f0600e9;
        public static final int winning_14=0x7f0600ea;
        public static final int winning_2=0x7f0600de;
        public static final int winning_3=0x7f0600df;
        public static final int winning_4=0x7f0600e0;
        public static final int winning_5=0x7f0600e1;
        public static final int winning_6=0x7f0600e2;
        public static final int winning_7=0x7f0600e3;
        public static final int winning_8=0x7f0600e4;
        public static final int winning_9=0x7f0600e5;
        public static final int yixin=0x7f060026;
        public static final int yixin_client_inavailable=0x7f060009;
        public static final int yixinmoments=0x7f060027;
        public static final int youdao=0x7f06001a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int CheckboxTheme=0x7f0b0009;
        public static final int CheckboxTheme2=0x7f0b000a;
        public static final int CheckboxTheme3=0x7f0b000b;
        public static final int MyRatingBar=0x7f0b0003;
        public static final int Style_Button=0x7f0b0008;
        public static final int full_image_progress_text=0x7f0b000c;
        public static final int full_image_progressbar=0x7f0b000d;
        public static final int full_image_retry_text=0x7f0b000e;
        public static final int left_drawer_item_layout=0x7f0b0006;
        public static final int line=0x7f0b0007;
        public static final int main_tab_style=0x7f0b0004;
        public static final int main_tab_style_2=0x7f0b0005;
        public static final int mypopwindow_anim_style=0x7f0b0002;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleFlowIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleFlowIndicator_activeColor com.talraro.huixue:activeColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_activeRadius com.talraro.huixue:activeRadius}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_activeType com.talraro.huixue:activeType}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_centered com.talraro.huixue:centered}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_circleSeparation com.talraro.huixue:circleSeparation}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_fadeOut com.talraro.huixue:fadeOut}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_inactiveColor com.talraro.huixue:inactiveColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_inactiveType com.talraro.huixue:inactiveType}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleFlowIndicator_radius com.talraro.huixue:radius}</code></td><td></td></tr>
           </table>
           @see #CircleFlowIndicator_activeColor
           @see #CircleFlowIndicator_activeRadius
           @see #CircleFlowIndicator_activeType
           @see #CircleFlowIndicator_centered
           @see #CircleFlowIndicator_circleSeparation
           @see #CircleFlowIndicator_fadeOut
           @see #CircleFlowIndicator_inactiveColor
           @see #CircleFlowIndicator_inactiveType
           @see #CircleFlowIndicator_radius
         */
        public static final int[] CircleFlowIndicator = {
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b
        };
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_activeColor}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_activeColor = 0;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_activeRadius}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_activeRadius = 8;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_activeType}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_activeType = 6;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_centered}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_centered = 3;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_circleSeparation}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_circleSeparation = 7;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_fadeOut}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_fadeOut = 4;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_inactiveColor}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_inactiveColor = 1;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_inactiveType}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_inactiveType = 5;
        /**
          <p>This symbol is the offset of the <code>{@link #CircleFlowIndicator_radius}</code>
          attribute's value.
        */
        public static final int CircleFlowIndicator_radius = 2;
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset com.talraro.huixue:behindOffset}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale com.talraro.huixue:behindScrollScale}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth com.talraro.huixue:behindWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree com.talraro.huixue:fadeDegree}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled com.talraro.huixue:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_mode com.talraro.huixue:mode}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable com.talraro.huixue:selectorDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled com.talraro.huixue:selectorEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable com.talraro.huixue:shadowDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth com.talraro.huixue:shadowWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove com.talraro.huixue:touchModeAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind com.talraro.huixue:touchModeBehind}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove com.talraro.huixue:viewAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind com.talraro.huixue:viewBehind}</code></td><td></td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_behindOffset}</code>
          attribute's value.
        */
        public static final int SlidingMenu_behindOffset = 3;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_behindScrollScale}</code>
          attribute's value.
        */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_behindWidth}</code>
          attribute's value.
        */
        public static final int SlidingMenu_behindWidth = 4;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_fadeDegree}</code>
          attribute's value.
        */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_fadeEnabled}</code>
          attribute's value.
        */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_mode}</code>
          attribute's value.
        */
        public static final int SlidingMenu_mode = 0;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_selectorDrawable}</code>
          attribute's value.
        */
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_selectorEnabled}</code>
          attribute's value.
        */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_shadowDrawable}</code>
          attribute's value.
        */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_shadowWidth}</code>
          attribute's value.
        */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_touchModeAbove}</code>
          attribute's value.
        */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_touchModeBehind}</code>
          attribute's value.
        */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_viewAbove}</code>
          attribute's value.
        */
        public static final int SlidingMenu_viewAbove = 1;
        /**
          <p>This symbol is the offset of the <code>{@link #SlidingMenu_viewBehind}</code>
          attribute's value.
        */
        public static final int SlidingMenu_viewBehind = 2;
        /** Attributes that can be used with a ViewFlow.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ViewFlow_sidebuffer com.talraro.huixue:sidebuffer}</code></td><td></td></tr>
           </table>
           @see #ViewFlow_sidebuffer
         */
        public static final int[] ViewFlow = {
            0x7f010012
        };
        /**
          <p>This symbol is the offset of the <code>{@link #ViewFlow_sidebuffer}</code>
          attribute's value.
        */
        public static final int ViewFlow_sidebuffer = 0;
        /** Attributes that can be used with a myViewGroup.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #myViewGroup_parent_id com.talraro.huixue:parent_id}</code></td><td></td></tr>
           </table>
           @see #myViewGroup_parent_id
         */
        public static final int[] myViewGroup = {
            0x7f010011
        };
        /**
          <p>This symbol is the offset of the <code>{@link #myViewGroup_parent_id}</code>
          attribute's value.
        */
        public static final int myViewGroup_parent_id = 0;
        /** Attributes that can be used with a roundedimageview.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #roundedimageview_border_inside_color com.talraro.huixue:border_inside_color}</code></td><td></td></tr>
           <tr><td><code>{@link #roundedimageview_border_outside_color com.talraro.huixue:border_outside_color}</code></td><td></td></tr>
           <tr><td><code>{@link #roundedimageview_border_thickness com.talraro.huixue:border_thickness}</code></td><td></td></tr>
           </table>
           @see #roundedimageview_border_inside_color
           @see #roundedimageview_border_outside_color
           @see #roundedimageview_border_thickness
         */
        public static final int[] roundedimageview = {
            0x7f01000e, 0x7f01000f, 0x7f010010
        };
        /**
          <p>This symbol is the offset of the <code>{@link #roundedimageview_border_inside_color}</code>
          attribute's value.
        */
        public static final int roundedimageview_border_inside_color = 1;
        /**
          <p>This symbol is the offset of the <code>{@link #roundedimageview_border_outside_color}</code>
          attribute's value.
        */
        public static final int roundedimageview_border_outside_color = 2;
        /**
          <p>This symbol is the offset of the <code>{@link #roundedimageview_border_thickness}</code>
          attribute's value.
        */
        public static final int roundedimageview_border_thickness = 0;
    }
}
