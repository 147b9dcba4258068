/*
 * Shows the font-size choices as a dimmed AlertDialog hosted by this activity, with each row drawn
 * at its own scaled text size and the current choice checked. Tapping a row stores its index
 * through SharedClass. The dialog is built and shown in onCreate after the stored preference is
 * loaded. The cancel button, cancelling and dismissing all set RESULT_OK and finish the activity,
 * and a touch outside the window also finishes it. Any exception thrown while building the dialog
 * is logged instead of propagating.
 */
package com.drabetia.english;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Locale;

public class FontSizeWheelDialog extends ActivityClass2 {

    /**
     * Set true in onCreate; onTouchEvent closes the activity on an outside touch only while this
     * is true.
     */
    private boolean isDialog;

    ArrayList<String> font_size_list;
    /**
     * True only when onCreate received saved state, meaning the activity is being recreated.
     */
    boolean reload=false;
    FontSizeAdapter fontsize_adapter;
    boolean isScroll;

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            SharedClass.appendLog("From FontSizeDialog: Create");
            isDialog = true;

            // On recreation, records the device default locale and country once, guarded by
            // get_default_lang, before super.onCreate runs.
            if(savedInstanceState!=null) {
                if (!SharedClass.get_default_lang) {
                    SharedClass.default_lang = Locale.getDefault().toString();
                    SharedClass.default_country = Locale.getDefault().getCountry();
                    SharedClass.get_default_lang = true;
                }
            }
            super.onCreate(savedInstanceState);

            reload=false;
            isScroll = false;
            // Reads the stored font-size preference before the list rows are built.
            SharedClass.getFontSizePreference(this);
            font_size_list=new ArrayList<String> ();

            // The order of these four entries fixes each one's index: the same position is passed
            // to setFontSizePreference and used in font_size_values, so "large" is index 2.
            font_size_list.add(getString(R.string.font_size_small));
            font_size_list.add(getString(R.string.font_size_normal));
            font_size_list.add(getString(R.string.font_size_large));
            font_size_list.add(getString(R.string.font_size_extra_large));

            if (savedInstanceState == null) {
                SharedClass.appendLog("From FontSizeDialog: NULL State");
            } else {
                reload = true;
                SharedClass.appendLog("From FontSizeDialog: load Bundle");
            }

            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(R.string.font_size);
            builder.setNeutralButton(getResources().getString(R.string.cancel),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            setResult(RESULT_OK);
                            finish();

                        }
                    });

            // `which` is the tapped row's position, 0 to 3. AlertDialog dismisses after an item
            // click, so the dismiss listener then finishes the activity.
            builder.setAdapter(new FontSizeAdapter(this, font_size_list), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedClass.setFontSizePreference(FontSizeWheelDialog.this, which);
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setResult(RESULT_OK);
                    finish();
                }
            });


            // Dims the content behind the dialog to half. Assigning flags replaces every existing
            // window flag with FLAG_DIM_BEHIND alone.
            AlertDialog dialog=builder.create();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(lp);

            dialog.show();
        }
        catch(Exception ex)
        {
           SharedClass.appendLog(ex);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }



    private void updateText() {

    }

    @Override
    public void onDestroy() {

        SharedClass.appendLog("FontSizeDialog Destroy ");
        super.onDestroy();
        // The adapter holds this same list object, so clearing it here also empties the adapter's
        // data.
        if(font_size_list!=null)
            font_size_list.clear();
        font_size_list=null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("code " + requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedClass.default_lang= Locale.getDefault().toString();
        SharedClass.default_country=Locale.getDefault().getCountry();
        SharedClass.get_default_lang = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // An outside touch finishes the activity without calling setResult here.
        if(isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction())
        {
            finish();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The list is not passed to ArrayAdapter's own storage, so getCount and getView must read
     * size_list directly.
     */
    private class FontSizeAdapter extends ArrayAdapter<String> {

        ArrayList<String> size_list;
        Context context;

        public FontSizeAdapter(
                Context context, ArrayList<String> content) {
            super(context, R.layout.font_size_layout);
            this.size_list = content;
            this.context = context;

        }

        @Override
        public int getCount() {
            return size_list.size();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.font_size_layout, null, false);
            }
            // Uses the material dialog padding on the left and right and half of it on the top and
            // bottom.
            row.setPadding(getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material),
                    getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material)/2,
                    getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material),
                    getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material)/2);
            CheckedTextView txt_name = (CheckedTextView) row.findViewById(R.id.country_name);
            txt_name.setText(size_list.get(position));
            // The base size is 24sp on large screens and 22sp otherwise, scaled by the factor for
            // this row. For example, a factor of 1.5 on a normal screen gives 22 × 1.5 = 33sp.
            if (SharedClass.isLargeScreen(FontSizeWheelDialog.this))
                txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 * SharedClass.font_size_values[position]);
            else
                txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22 * SharedClass.font_size_values[position]);

            // Rows are recycled through convertView, so the check is reset before marking only the
            // saved index.
            txt_name.setChecked(false);
            if (position == SharedClass.font_size_index) {
                txt_name.setChecked(true);
            }
                return row;
        }

        @Override
        public void clear() {
            if(size_list!=null) size_list.clear();
            size_list=null;
            context=null;

        }
    }
}
