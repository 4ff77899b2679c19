/*
 * Handles the choice made in the share dialog. Each share button passes target 0 or 1 to
 * ShareHelper, along with the current URL, page title, last loaded URL and the first collected
 * goods image, or an empty string when none was collected. Every choice dismisses the dialog.
 */
package com.lanvaro.orans;

import android.app.AlertDialog;
import android.widget.RadioGroup;

import com.lanvaro.orans.util.ShareHelper;

class ShareChoiceListener implements RadioGroup.OnCheckedChangeListener{
	
	final MallActivity activity;
	final ShareHelper shareHelper;
	final AlertDialog dialog;
	ShareChoiceListener(MallActivity theActivity,ShareHelper helper,AlertDialog aDialog){
		activity=theActivity;
		shareHelper=helper;
		dialog=aDialog;
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
		case R.id.shareDialog_rb_sendFriendCirle:
			if (shareHelper != null) {
				// The size check keeps get(0) from running on an empty image list.
				if(activity.imageUrls.size()>0){
					 
					shareHelper.share(0, activity.currentUrl, activity.pageTitle, activity.lastLoadedUrl,activity.imageUrls .get(0),  "");
					 
				 }
				 else{
					 
					shareHelper.share(0, activity.currentUrl, activity.pageTitle, activity.lastLoadedUrl,"", "");
				 }
			}
			dialog.dismiss();
			break;
		case R.id.shareDialog_rb_sendFriend:
			if (shareHelper != null) {
				 
				 if(activity.imageUrls.size()>0){
					 
					shareHelper.share(1, activity.currentUrl, activity.pageTitle, activity.lastLoadedUrl,activity.imageUrls .get(0),  "");
				 }
				 else{
					 
					shareHelper.share(1, activity.currentUrl, activity.pageTitle, activity.lastLoadedUrl,"",  "");
				 }
			}
			dialog.dismiss();
			break;
		// Any other checked id just closes the dialog without sharing.
		default:
			dialog.dismiss();
			break;
		}
	}

}
