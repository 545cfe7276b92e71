package game.kemco.activation;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2131099648;

        private drawable() {
        }
    }

    public static final class string {
        public static final int hello_world = 2131427375;
        public static final int ka_access_3g = 2131427376;
        public static final int ka_access_timed_out = 2131427377;
        public static final int ka_bracket_c = 2131427378;
        public static final int ka_bracket_d = 2131427379;
        public static final int ka_bracket_o = 2131427380;
        public static final int ka_buy_button = 2131427381;
        public static final int ka_cancel = 2131427382;
        public static final int ka_checking_license = 2131427383;
        public static final int ka_contacting_server = 2131427384;
        public static final int ka_different_device = 2131427385;
        public static final int ka_empty_error = 2131427386;
        public static final int ka_error = 2131427387;
        public static final int ka_failed = 2131427388;
        public static final int ka_failed_message = 2131427389;
        public static final int ka_failed_message2 = 2131427390;
        public static final int ka_failed_message3 = 2131427391;
        public static final int ka_invalid_cookie = 2131427392;
        public static final int ka_invalid_device = 2131427393;
        public static final int ka_kemco_web = 2131427394;
        public static final int ka_licensing = 2131427395;
        public static final int ka_licensing_title = 2131427396;
        public static final int ka_mail_button = 2131427397;
        public static final int ka_mailbody = 2131427398;
        public static final int ka_mailconfirm = 2131427399;
        public static final int ka_mailtitle = 2131427400;
        public static final int ka_not_purchased = 2131427401;
        public static final int ka_over_quota = 2131427402;
        public static final int ka_proceed = 2131427403;
        public static final int ka_quit_button = 2131427404;
        public static final int ka_server_error = 2131427405;
        public static final int ka_server_failure = 2131427406;
        public static final int ka_success = 2131427407;
        public static final int ka_success_dialog = 2131427408;
        public static final int ka_thanks_purchase = 2131427409;
        public static final int ka_thanks_title = 2131427410;
        public static final int ka_tstore_auth_error = 2131427411;
        public static final int ka_tstore_no_internet_error = 2131427412;
        public static final int ka_tstore_no_tstore_error = 2131427413;
        public static final int ka_tstore_unknown_error = 2131427414;
        public static final int ka_unknown_error = 2131427415;
        public static final int ka_unlicensed_dialog_body = 2131427416;
        public static final int ka_version = 2131427417;
        public static final int menu_settings = 2131427419;
        public static final int title_activity_tstore_activations = 2131427433;

        private string() {
        }
    }

    private R() {
    }
}
