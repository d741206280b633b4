/*
 * Shows a modal loading dialog with an optional message, built through the nested Builder. Builder
 * collects the options and build() puts the Builder itself, as a Serializable, into the fragment's
 * arguments. The lifecycle then reads it back in onCreate and uses it everywhere else: onCreate
 * sets the style, onCreateView applies full screen and the text, and onStart sets the window size
 * and whether the dialog can be cancelled. The show helpers and dismissSafely swallow exceptions.
 * An optional listener hears about every dismissal.
 */
package com.teltator.cod.home.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltator.cod.R;

import java.io.Serializable;

/**
 * Description :     显示一个Loading对话框
 */
public class LoadingDialog extends DialogFragment {

    public static final String TAG = "LoadingDialog";

    public static final String ARG_BUILDER_KEY = "ARG_BUILDER";
    //builder
    private Builder builder;
    //显示文本
    private TextView contentView;
    //对话框监听
    private DialogListener dialogListener;

    //新建一个实例,由Builder.build()调用
    private static LoadingDialog newInstance(Builder builder) {
        // The builder is passed only through the arguments bundle, so the framework hands it back
        // when it recreates the fragment and readArguments can restore it.
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();//创建一个新的Bundle,
        args.putSerializable(ARG_BUILDER_KEY, builder);//把builder对象添加到Bundle中，以key-value的形式存在
        dialog.setArguments(args);//存在args中的值告诉dialog
        return dialog;//返回值为一个LoadingDialog的实例
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments must run before applyStyle and every later step, because each of them
        // reads fields of builder.
        readArguments();
        applyStyle();
    }

    /**
     * The listener lives only in this field and is not put in the arguments, so a recreated
     * instance has none until this setter is called again.
     */
    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    private void applyStyle() {
        // A styleId of 0 is the Builder default and means no style was chosen. setStyle is called
        // from onCreate because the dialog is built from this style afterwards.
        if (builder.styleId != 0) {                             //如果builder.styleId有值则给DialogFragment设置一个样式
            setStyle(STYLE_NO_TITLE, builder.styleId);        //setStyle（）//设置 DialogFragment的样式或主题。
        } else {
            setStyle(STYLE_NO_TITLE, R.style.LoadingDialog);  //否则为R.style.LoadingDialog样式
        }
    }

    private void readArguments() {
        builder = (Builder) getArguments().getSerializable(ARG_BUILDER_KEY);//得到通过键builder存储的数据复制给Builder builder
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);        //开始创建时执行

        // This runs before the layout is inflated. It does nothing unless both the dialog and its
        // window already exist.
        applyFullScreen();                             //按需设置全屏
        View view = inflater.inflate(R.layout.layout_dialog_loading, container, false);   //将指定布局文件转换为View视图, 用于显示
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null)            //判断是否已有Dialog
            onGetLayoutInflater(savedInstanceState);//没有Dialog时通过onGetLayoutInflater创建
        super.onActivityCreated(savedInstanceState);        //执行父类的方法
    }

    private void applyFullScreen() {
        // Without a dialog or window there is nothing to flag, so the full screen option is
        // silently skipped.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        if (builder.showFullScreen) {                               //是否全屏显示
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                    //如果为真全屏显示
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);           //套用样式，全屏显示弹出框
            // These flags hide the navigation bar and let the layout extend under it. The sticky
            // immersive mode lets the bars reappear briefly on a swipe and hide again.
            getDialog()
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE                              //系统UI可见性标志：布局稳定。
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION              //系统UI可见性标志：布局延伸到导航栏区域。
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION           //系统UI可见性标志：隐藏导航栏。
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);        //系统UI可见性标志：沉浸式粘性模式。
        }
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content);       //找到显示的文本区域id为content标志                                      //find控件
        // With null or empty text the TextView keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(builder.content)) {
            contentView.setText(builder.content);                           //显示文本
        }
    }

    @Override
    public void onStart() {//当这个Fragment是显示的。
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {                   //判断是否为空，不为空进入
                // Both sizes must be non-zero to be used. For example, width(300) alone still
                // gives 124 by 100 dp, which is 248 by 200 px at density 2.0. Values that are set
                // are passed to the window as raw pixels, not dp.
                if (builder.width == 0 || builder.height == 0)          //如果宽高为没赋值, 套用默认的样式大小
                    dialog.getWindow()
                            .setLayout(dpToPx(124), dpToPx(100));//dpToPx单位转换dp转为px                                //设置套用的样式，大小
                else
                    dialog.getWindow().setLayout(builder.width, builder.height);        //设置套用的样式，并按builder定义的大小
            }
            // setCancelable governs the back key as well as touches outside the dialog, and the
            // Builder default is true.
            dialog.setCancelable(builder.canceledOnTouchOutside);       //是否可取消，默认可以取消
        }
    }

    /**
     * dismiss the dialog, ignoring any exception
     */
    public void dismissSafely() {
        try {
            // Any exception from dismiss is discarded, so callers can call this whether or not the
            // dialog is showing.
            this.dismiss();         //尝试关闭Dialog
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * show the fragment from Activity
     *
     */
    public void showFromActivity(FragmentActivity fragmentActivity) {
        try {
            // An instance that is already attached is left as it is, so showing it twice does
            // nothing.
            if (this.isAdded())                                         //判断是否已经添加
                return;
            this.dismissSafely();//执行方法关闭Dialog
            // Any exception from show, such as the one the fragment manager raises once the
            // activity has saved its state, is swallowed, and the dialog then simply does not
            // appear.
            show(fragmentActivity.getSupportFragmentManager(), "login_dialog");//显示一个Dialog，执行方法
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * show the fragment from Fragment
     *
     */
    public void showFromFragment(Fragment parent) {
        try {
            if (this.isAdded())                                         //判断是否已经添加
                return;
            this.dismissSafely();                                     //尝试关闭Dialog
            // Same as showFromActivity, but the dialog is attached to the parent's child fragment
            // manager, so it follows that fragment's lifecycle.
            show(parent.getChildFragmentManager(), "login_dialog");     //显示一个Dialog，执行方法
        } catch (Exception e) {
            //ignore
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is called after the framework has finished its own dismissal work, on every
        // dismissal, whether by code, by cancel or by touch.
        if (dialogListener != null)
            dialogListener.onDismiss();
    }

    /**
     * dp to px
     *
     * @param value dp值
     * @return px值.
     */
    private int dpToPx(int value) {
        // The result is truncated toward zero. For example, 124 dp at density 1.5 gives 186 px,
        // and 100 dp gives 150 px.
        return (int) (value * Resources.getSystem()
                .getDisplayMetrics().density);
    }

    /**
     * The type Builder.
     * default canceled on touch outside = true;
     */
    public static class Builder implements Serializable {

        /**
         * The whole Builder is serialized into the fragment arguments, so every field here must
         * stay Serializable.
         */
        private boolean showFullScreen;
        private String content;
        private int styleId; // style_id
        private int height; // dialogFragment height
        private int width;  // dialogFragment width
        /**
         * This is the only option whose default is not the field's zero value.
         */
        private boolean canceledOnTouchOutside = true;  //default can canceled on touch outside.

        /**
         * set dialogFragment show full screen style
         * hides the status bar and the navigation bar in immersive sticky mode
         *
         *
         */
        public Builder showFullScreen(boolean showFullScreen) {
            this.showFullScreen = showFullScreen;
            return this;
        }

        /**
         * set dialogFragment loading text content
         * default is null
         *
         *
         */
        public Builder text(String content) {
            this.content = content;
            return this;
        }

        /**
         * set dialogFragment style id
         * default is 0, which uses R.style.LoadingDialog
         *
         *
         */
        public Builder style(@StyleRes int styleId) {
            this.styleId = styleId;
            return this;
        }

        /**
         * set dialogFragment height
         * default is 0, which uses 124dp x 100dp
         *
         *
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * set dialogFragment width
         * default is 0, which uses 124dp x 100dp
         *
         *
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * set cancelable
         * default is true
         *
         *
         */
        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * build dialogFragment
         */
        public LoadingDialog build() {
            // The same Builder object is stored in the new dialog's arguments, so build() can be
            // called again to make another dialog with the same options.
            return LoadingDialog.newInstance(this);
        }
    }

    public interface DialogListener extends Serializable {//接口
        void onDismiss();
    }

}
