package com.belrevo.tt2;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131099648;
        public static final int activity_vertical_margin=2131099649;
    }
    public static final class drawable {
        public static final int back=2130837504;
        public static final int dialog_custom_bg=2130837505;
        public static final int go=2130837506;
        public static final int ic_launcher=2130837507;
        public static final int indeterminate_drawable=2130837508;
        public static final int loading=2130837509;
        public static final int mton=2130837510;
        public static final int shape_btn=2130837511;
        public static final int shape_btndt=2130837512;
        public static final int shape_cell=2130837513;
        public static final int shape_float=2130837514;
        public static final int shape_float_h=2130837515;
        public static final int shape_home=2130837516;
        public static final int shape_hx=2130837517;
        public static final int shape_left_img=2130837518;
        public static final int shape_list=2130837519;
        public static final int shape_lx=2130837520;
        public static final int shape_right_img=2130837521;
        public static final int shape_speak=2130837522;
        public static final int shape_speak_h=2130837523;
        public static final int shape_speak_l=2130837524;
        public static final int shape_speak_sm=2130837525;
        public static final int shape_ts=2130837526;
        public static final int shape_xz=2130837527;
        public static final int spke=2130837528;
        public static final int spkh=2130837529;
        public static final int spkl=2130837530;
        public static final int timg=2130837531;
        public static final int tx=2130837532;
    }
    public static final class id {
        public static final int action_settings=2131361862;
        public static final int backbtn=2131361802;
        public static final int bsst=2131361859;
        public static final int button1=2131361812;
        public static final int cropImageView=2131361839;
        public static final int djd=2131361846;
        public static final int djt=2131361847;
        public static final int dui=2131361861;
        public static final int et=2131361811;
        public static final int fstxt=2131361863;
        public static final int gou=2131361798;
        public static final int hxs=2131361814;
        public static final int lang=2131361860;
        public static final int layout1=2131361844;
        public static final int layout2=2131361843;
        public static final int layout3=2131361852;
        public static final int layout5=2131361851;
        public static final int listwifi=2131361858;
        public static final int mkftxt=2131361829;
        public static final int mname=2131361831;
        public static final int mphone=2131361830;
        public static final int mstxt=2131361819;
        public static final int name=2131361855;
        public static final int nlist=2131361832;
        public static final int phone=2131361856;
        public static final int plist=2131361857;
        public static final int ppfbtn=2131361837;
        public static final int pptbtn=2131361835;
        public static final int rcell=2131361799;
        public static final int recordlist=2131361813;
        public static final int rstxt=2131361817;
        public static final int setbtn=2131361806;
        public static final int sjd=2131361849;
        public static final int sjt=2131361850;
        public static final int spk=2131361809;
        public static final int spklist=2131361807;
        public static final int spkz=2131361840;
        public static final int spkzq=2131361841;
        public static final int ststxt=2131361808;
        public static final int tdc=2131361842;
        public static final int tetl=2131361803;
        public static final int tetm=2131361804;
        public static final int tetr=2131361805;
        public static final int textView1=2131361792;
        public static final int textView10=2131361824;
        public static final int textView19=2131361825;
        public static final int textView2=2131361816;
        public static final int textView3=2131361818;
        public static final int textView5=2131361820;
        public static final int textView6=2131361821;
        public static final int textView7=2131361822;
        public static final int textView8=2131361823;
        public static final int textddl=2131361815;
        public static final int time=2131361800;
        public static final int tvcontent=2131361801;
        public static final int txtCon=2131361795;
        public static final int txtadd=2131361794;
        public static final int txtdCon=2131361796;
        public static final int txtdjms=2131361845;
        public static final int txtlr=2131361797;
        public static final int txtpsw=2131361833;
        public static final int txtsj=2131361853;
        public static final int txtsjms=2131361848;
        public static final int txtwifi=2131361793;
        public static final int txtyi=2131361836;
        public static final int txtyiv=2131361838;
        public static final int txtyu=2131361834;
        public static final int txtyuv=2131361810;
        public static final int whotxt=2131361828;
        public static final int yous=2131361854;
        public static final int yye=2131361826;
        public static final int yylist=2131361827;
    }
    public static final class layout {
        public static final int activity_main=2130903040;
        public static final int cell_acc=2130903041;
        public static final int cell_hs=2130903042;
        public static final int cell_left=2130903043;
        public static final int cell_leftr=2130903044;
        public static final int cell_mpro=2130903045;
        public static final int cell_recorddel=2130903046;
        public static final int cell_right=2130903047;
        public static final int cell_rightr=2130903048;
        public static final int cell_wifi=2130903049;
        public static final int dialog_view=2130903050;
        public static final int face=2130903051;
        public static final int fcack=2130903052;
        public static final int history=2130903053;
        public static final int historydel=2130903054;
        public static final int home=2130903055;
        public static final int lgview=2130903056;
        public static final int mdset=2130903057;
        public static final int meeting=2130903058;
        public static final int meetpo=2130903059;
        public static final int passd=2130903060;
        public static final int picture=2130903061;
        public static final int picturepro=2130903062;
        public static final int recordv=2130903063;
        public static final int remotev=2130903064;
        public static final int set=2130903065;
        public static final int showfacco=2130903066;
        public static final int showfriend=2130903067;
        public static final int showmeet=2130903068;
        public static final int wifi=2130903069;
        public static final int yycell=2130903070;
    }
    public static final class menu {
        public static final int main=2131296256;
    }
    public static final class raw {
        public static final int di=2131034112;
        public static final int didi=2131034113;
    }
    public static final class string {
        public static final int action_settings=2131165191;
        public static final int app_ggb=2131165188;
        public static final int app_name=2131165184;
        public static final int app_namen=2131165185;
        public static final int app_namet=2131165186;
        public static final int band=2131165204;
        public static final int bandts=2131165247;
        public static final int bbsj=2131165244;
        public static final int ddk=2131165222;
        public static final int ddl=2131165189;
        public static final int dll=2131165209;
        public static final int dname=2131165187;
        public static final int dqdl=2131165213;
        public static final int dqqt=2131165214;
        public static final int fdjm=2131165210;
        public static final int fsjm=2131165211;
        public static final int fywg=2131165202;
        public static final int fzjm=2131165212;
        public static final int hello_world=2131165190;
        public static final int jiaz=2131165193;
        public static final int jill=2131165203;
        public static final int jjb=2131165232;
        public static final int jjg=2131165231;
        public static final int ks=2131165241;
        public static final int laq=2131165248;
        public static final int lpct=2131165249;
        public static final int lybzz=2131165220;
        public static final int mdjo=2131165224;
        public static final int mdjos=2131165225;
        public static final int msjo=2131165226;
        public static final int msjos=2131165227;
        public static final int msjzo=2131165228;
        public static final int msjzos=2131165229;
        public static final int okk=2131165230;
        public static final int qddwlj=2131165221;
        public static final int qsur=2131165240;
        public static final int quxllj=2131165197;
        public static final int quxx=2131165223;
        public static final int qyuy=2131165218;
        public static final int shelp=2131165199;
        public static final int shez=2131165206;
        public static final int sjmm=2131165195;
        public static final int sous=2131165205;
        public static final int title=2131165192;
        public static final int tiz=2131165233;
        public static final int ts=2131165242;
        public static final int ttwej=2131165219;
        public static final int weidl=2131165246;
        public static final int wlj=2131165207;
        public static final int xuxx=2131165234;
        public static final int xuxxs=2131165235;
        public static final int ybb=2131165215;
        public static final int ycy=2131165236;
        public static final int ycys=2131165238;
        public static final int yijk=2131165194;
        public static final int yit=2131165243;
        public static final int yiwn=2131165217;
        public static final int yixbb=2131165245;
        public static final int ylj=2131165208;
        public static final int yoxt=2131165196;
        public static final int ytijj=2131165198;
        public static final int yuwn=2131165216;
        public static final int yuy=2131165200;
        public static final int yuyj=2131165201;
        public static final int yyy=2131165237;
        public static final int yyys=2131165239;
    }
    public static final class style {
        public static final int AppBaseTheme=2131230720;
        public static final int AppTheme=2131230721;
        public static final int CustomDialog=2131230724;
        public static final int Theme_AppStartLoadTranslucent=2131230723;
        public static final int Theme_beginBackground=2131230722;
    }
    public static final class xml {
        public static final int provider_paths=2130968576;
    }
}
