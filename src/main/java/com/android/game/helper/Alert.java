/*
 * Shows modal Android dialogs: one-button notices from a string or a string resource id, a yes/no
 * question and a list picker. Each method builds, creates and shows its dialog in one call and
 * returns at once, so any reaction to the user's choice has to happen in the click listener passed
 * in.
 */
package com.android.game.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.TelleTor.R;

public final class Alert {

	/**
	 * setCancelable(false) stops back and outside touches from dismissing the dialog, so the only
	 * way out is the btn_aceptar button, whose null listener just closes it.
	 */
	public static void show(Activity activity, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage(text)
			.setCancelable(false)
			.setNeutralButton(R.string.btn_aceptar, null);
		builder.create().show();
	}

	public static void show(Activity activity, int idText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage(idText)
			.setCancelable(false)
			.setNeutralButton(R.string.btn_aceptar, null);
		builder.create().show();
	}

	/**
	 * Use this form when the caller must act on the press: the button label and listener are
	 * supplied, and any Context is accepted rather than an Activity.
	 */
	public static void show(Context context, String text, int idButton, DialogInterface.OnClickListener btnOnClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setMessage(text)
			.setCancelable(false)
			.setNeutralButton(idButton, btnOnClick);
		builder.create().show();
	}

	public static void show(Context context, int idText, int idButton, DialogInterface.OnClickListener btnOnClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setMessage(idText)
			.setCancelable(false)
			.setNeutralButton(idButton, btnOnClick);
		builder.create().show();
	}

	public static void question(Context context, int idText, int idBtnYes, int idBtnNo, DialogInterface.OnClickListener btnYesOnClick, DialogInterface.OnClickListener btnNoOnClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setMessage(idText)
			.setCancelable(false)
			.setPositiveButton(idBtnYes, btnYesOnClick)
			.setNegativeButton(idBtnNo, btnNoOnClick);
		builder.create().show();
	}

	/**
	 * Tapping an item calls itemsOnClick with that item's position in items; cancelable decides
	 * whether back may close the list without a choice.
	 */
	public static void singleChoice(Context context, boolean cancelable, int title, String[] items, DialogInterface.OnClickListener itemsOnClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setCancelable(cancelable)
			.setTitle(title)
			.setItems(items, itemsOnClick);
		builder.create().show();
	}
}
