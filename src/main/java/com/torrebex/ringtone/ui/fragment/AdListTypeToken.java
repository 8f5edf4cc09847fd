/*
 * Gson type token that lets the settings screen parse a JSON array into a list of SettingAd
 * objects.
 */
package com.torrebex.ringtone.ui.fragment;

import com.torrebex.ringtone.entity.ringtone.SettingAd;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AdListTypeToken extends TypeToken<List<? extends SettingAd>> {
}
