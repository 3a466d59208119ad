/*
 * Produces the under-age notice text and shows it in an EligibleAgeAlert. The text comes from the
 * EligibleAgeContent.txt asset with each "_age_" replaced by the current age limit, and a
 * non-empty online config value "underage_limit_tips" replaces it entirely. The age limit starts
 * from a constant with default 8 and is overridden by the online "underage_limit_level" only when
 * that value is 0, 8, 12 or 16. The alert is always built on the activity's UI thread.
 */
package com.weltaria.common.eligibleage;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlatra.common.dbtprivacy.ui.CustomBPWindow;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class EligibleAgeHelper {

    private static String getEligibleAgeStringFromAsset(Activity ctx){
        try {
            // The asset text is returned only when the limit is non-zero and the text contains
            // "_age_"; for example "Under _age_" with limit 12 becomes "Under 12", and every other
            // case returns null.
            int ageLimit = getUnderAgeLimitLevelStatic();
            InputStream inputstream = null;
            inputstream = ctx.getAssets().open("EligibleAgeContent.txt");
            if(inputstream != null){
                String content_s = getEligibleAgeString(inputstream);
                if(ageLimit != 0){
                    if (!TextUtils.isEmpty(content_s) && content_s.contains("_age_")){
                        return content_s.replaceAll("_age_",String.valueOf(ageLimit));
                    }
                }
                inputstream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, including the last, so a
     * file "a" then "b" yields "a\nb\n"; it returns null on any read failure.
     */
    private static String getEligibleAgeString(InputStream input) {
        InputStreamReader reader_s = null;
        try {
            reader_s = new InputStreamReader(input, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        BufferedReader bufReader = new BufferedReader(reader_s);
        StringBuffer buffer = new StringBuffer();
        String line = "";
        try {
            while ((line = bufReader.readLine()) != null){
                buffer.append(line);
                buffer.append("\n");
            }
            input.close();
            reader_s.close();
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
        return buffer.toString();
    }

    public static void showEligibleAgeAlert(Activity ctx){
        showEligibleAgeAlert(ctx,null);
    }

    public static void showEligibleAgeAlert(Activity ctx, EligibleAgeAlert.OnEligibleDismissListener dismissListener){
        String value = getEligibleAgeStringFromAsset(ctx);
        String name = "underage_limit_tips";
        // A non-empty online value wins over the asset text; if both are empty, no alert is shown.
        String str = BaseActivityHelper.getOnlineConfigParams(name);
        if(!TextUtils.isEmpty(str)){
            value = str;
        }
        if(!TextUtils.isEmpty(value)){
            // The title is null, so the alert keeps whatever title the layout defines.
            showEligibleAgeAlert(ctx,null,value,dismissListener);
        }
    }

    public static void showEligibleAgeAlert(Activity ctx, String title, String content, EligibleAgeAlert.OnEligibleDismissListener dismissListener){
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EligibleAgeAlert alert = new EligibleAgeAlert(ctx, title, content, new CustomBPWindow.ItemClickListener() {
                    @Override
                    public void viewDismiss() {
                        if(dismissListener != null){
                            dismissListener.onEligibleDismiss();
                        }
                    }

                    @Override
                    public boolean itemClick(int itemId, int itemContentId) {
                        // Returning false leaves item clicks unhandled by this listener.
                        return false;
                    }
                });
                alert.showPopupWindow();
            }
        });
    }

    public static int getUnderAgeLimitLevelStatic(){
        String UNDERAGE_LIMIT_LEVEL = "UnderageLimitLevel";
        int ret = ConstantReader.getAdsContantValueInt(UNDERAGE_LIMIT_LEVEL,8);

        String ONLINE_UNDERAGE_LIMIT_LEVEL = "underage_limit_level";
        String str = BaseActivityHelper.getOnlineConfigParams(ONLINE_UNDERAGE_LIMIT_LEVEL);
        // A missing or non-numeric value maps to -1 and is ignored; for example "10" is also
        // ignored, leaving the constant value, while "16" replaces it.
        int value = TypeUtil.ObjectToIntDef(str,-1);
        if(value != -1 && (value==0 || value == 8 || value == 12 || value == 16)){
            ret = value;
        }
        return ret;
    }
}
