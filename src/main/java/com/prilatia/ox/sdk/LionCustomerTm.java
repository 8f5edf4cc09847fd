/*
 * Holds one self-rendered ad's config, loader, response and event fields, and turns exposure and
 * click calls into submitted event requests. loadAd builds the config on first use and starts an
 * AdLoader whose callback is given this instance. The static setters let outside code fill in the
 * response and event fields. Events go out only once a response exists and eventAdId is non-empty,
 * so nothing is reported before the response is set or after destroy clears it.
 */
package com.prilatia.ox.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.prilatia.ox.sdk.http.LionResponse;

import lib.ads.sdk.core.AdLoadCallback;
import lib.ads.sdk.core.AdLoader;
import lib.ads.sdk.core.AdRequestCallback;
import lib.ads.sdk.core.AdSubmitter;
import lib.ads.sdk.core.model.AdConfig;
import lib.ads.sdk.core.model.AdRequest;

/**
 * 自渲染广告
 */

public class LionCustomerTm {
  public LionResponse response;
  public Context context;

  /**
   * These values are copied into every reported request and are filled in through the static
   * setters.
   */
  public String eventAdId;
  public String eventSource;
  public String eventName;
  public String eventExtra;
  public String eventUrl;
  public String adSlotId;
  public boolean clicked = false;
  public boolean exposed = false;

  public AdConfig adConfig;
  public AdLoader adClient;
  public AdSubmitter adSubmitter;
  public LionNsTmListener adListener;

  public LionCustomerTm(Context context) {
    this.context = context;
  }

  /**
   * The static accessors and setters take the instance explicitly, and each setter returns the
   * value it stored.
   */
  public static LionResponse getResponse(LionCustomerTm tm) {
    return tm.response;
  }

  public static LionNsTmListener getAdListener(LionCustomerTm tm) {
    return tm.adListener;
  }

  public static String setEventSource(LionCustomerTm tm, String eventSource) {
    tm.eventSource = eventSource;
    return eventSource;
  }

  public static String setEventExtra(LionCustomerTm tm, String eventExtra) {
    tm.eventExtra = eventExtra;
    return eventExtra;
  }

  public static String setEventUrl(LionCustomerTm tm, String eventUrl) {
    tm.eventUrl = eventUrl;
    return eventUrl;
  }

  public static String setAdSlotId(LionCustomerTm tm, String adSlotId) {
    tm.adSlotId = adSlotId;
    return adSlotId;
  }

  /**
   * Unlike exposure, a click is reported again on every call that passes the checks.
   */
  public void adClicked() {
    if (response != null && !TextUtils.isEmpty(eventAdId)) {
      reportEvent(1);
      clicked = true;
    }
  }

  /**
   * The exposed flag limits exposure to one report per instance, and destroy does not reset it.
   */
  public void adExposed() {
    if (response != null && !TextUtils.isEmpty(eventAdId) && !exposed) {
      reportEvent(0);
      exposed = true;
    }
  }

  public void destroy() {
    if (adClient != null) {
      adClient.destroy();
      adClient = null;
    }
    if (adSubmitter != null) {
      adSubmitter.destroy();
      adSubmitter = null;
    }
    adConfig = null;
    response = null;
  }

  /**
   * The config is built only on the first call, so a later call with another adType keeps the
   * first type. A missing app key or slot id throws IllegalStateException before any loader is
   * created.
   */
  public void loadAd(int adType) {
    if (adConfig == null) {
      AdConfig.Builder builder = new AdConfig.Builder(context);
      builder.setAdType(adType);
      adConfig = builder.build();
    }
    if (TextUtils.isEmpty(adConfig.getAppKey()) || TextUtils.isEmpty(adConfig.getAdSlotId())) {
      throw new IllegalStateException("app_key or adslot_id not set");
    }
    // Each call creates a fresh loader and stores it in adClient in place of the previous one.
    adClient = new AdLoader(new LionResponse.Parser(), new AdLoadCallback(this), context);
    adClient.load(adConfig);
  }

  public void setAdListener(LionNsTmListener listener) {
    adListener = listener;
  }

  public static LionResponse setResponse(LionCustomerTm tm, LionResponse response) {
    tm.response = response;
    return response;
  }

  public static String setEventName(LionCustomerTm tm, String eventName) {
    tm.eventName = eventName;
    return eventName;
  }

  public static String setEventAdId(LionCustomerTm tm, String eventAdId) {
    tm.eventAdId = eventAdId;
    return eventAdId;
  }

  /**
   * 上报事件，0 为曝光，1 为点击
   */
  public final void reportEvent(int type) {
    // The type is sent as the string "0" for exposure or "1" for click.
    AdRequest.Builder builder = new AdRequest.Builder(context);
    builder.setType(String.valueOf(type));
    builder.setSource(eventSource);
    builder.setName(eventName);
    builder.setExtra(eventExtra);
    builder.setSlotId(adSlotId);
    builder.setUrl(eventUrl);
    builder.setAdId(eventAdId);
    AdRequest request = builder.build();
    // The submitter is created lazily and reused for later events. After destroy sets it to null,
    // the next report creates a new one.
    if (adSubmitter == null) {
      adSubmitter = new AdSubmitter(new LionResponse.Parser(), new AdRequestCallback(this), context);
    }
    adSubmitter.submit(request);
  }
}
