/*
 * Holds R's view ids and the StrokeTextView attribute array as static fields under one class, so
 * screens reach them as ViewIds.Id and ViewIds.Styleables. Each field is read from R when its
 * class loads, so its value equals the R entry of the same name.
 */
package com.teltator.cod;

/**
 * View ids and styleables that the screens look up, as R names them.
 */
public final class ViewIds {

    /**
     * Ids for the back button, the title, the policy web view and the sensitivity screen; each
     * slider (awm, general, reddot, scope2x, scope4x) has a _pb and a _value id.
     */
    public static final class Id {
        public static final int backBtn = R.id.backBtn;
        public static final int fd_policy_fm_web_view = R.id.fd_policy_fm_web_view;
        public static final int sensitivity_value_iv_fold = R.id.sensitivity_value_iv_fold;
        public static final int sensitivity_value_iv_youtube = R.id.sensitivity_value_iv_youtube;
        public static final int sensitivity_value_tv_awm_pb = R.id.sensitivity_value_tv_awm_pb;
        public static final int sensitivity_value_tv_awm_value = R.id.sensitivity_value_tv_awm_value;
        public static final int sensitivity_value_tv_general_pb = R.id.sensitivity_value_tv_general_pb;
        public static final int sensitivity_value_tv_general_value = R.id.sensitivity_value_tv_general_value;
        public static final int sensitivity_value_tv_reddot_pb = R.id.sensitivity_value_tv_reddot_pb;
        public static final int sensitivity_value_tv_reddot_value = R.id.sensitivity_value_tv_reddot_value;
        public static final int sensitivity_value_tv_scope2x_pb = R.id.sensitivity_value_tv_scope2x_pb;
        public static final int sensitivity_value_tv_scope2x_value = R.id.sensitivity_value_tv_scope2x_value;
        public static final int sensitivity_value_tv_scope4x_pb = R.id.sensitivity_value_tv_scope4x_pb;
        public static final int sensitivity_value_tv_scope4x_value = R.id.sensitivity_value_tv_scope4x_value;
        public static final int sensitivity_value_tv_user_name = R.id.sensitivity_value_tv_user_name;
        public static final int titleName = R.id.titleName;
    }

    /**
     * The same array object R holds, so its contents and index order are R's own.
     */
    public static final class Styleables {
        /** Index 0: stroke colour, index 1: stroke width. */
        public static final int[] StrokeTextView = R.styleable.StrokeTextView;
    }
}
