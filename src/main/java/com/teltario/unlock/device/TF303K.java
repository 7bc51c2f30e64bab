package com.teltario.unlock.device;

import android.content.Context;

/**
 * Device layer for the TF303K models (K01B, K01E); it works as CardHu does.
 */
public class TF303K extends CardHu {

	public TF303K(Context context) {
		super(context);
	}
}
