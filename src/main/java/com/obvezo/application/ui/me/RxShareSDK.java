/*
 * Wraps ShareSDK platform authorization in an RxJava Observable. Nothing starts until
 * subscription. Then authorizeWithListener builds a PlatformActionListener and hands it to the
 * authorizer, and startAuthorize registers it on the named platform and calls authorize.
 * Completion emits one Model whose data map holds the platform reply plus token and openId, and
 * then completes. An error is forwarded, and a cancel becomes a CancelException error.
 */
package com.obvezo.application.ui.me;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.obvezo.http.Model;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class RxShareSDK {

  public static Observable<Model<Map<String, Object>>> authorize(String platformName) {
    // The Consumer separates starting authorization from building the listener, so the listener
    // can be created inside each subscription with its own emitter.
    Consumer<PlatformActionListener> authorizer = listener -> startAuthorize(platformName, listener);

    return Observable.create(emitter -> authorizeWithListener(authorizer, emitter));
  }

  private static void authorizeWithListener(Consumer<PlatformActionListener> authorizer, ObservableEmitter<Model<Map<String, Object>>> emitter) throws Exception {
    PlatformActionListener listener = new PlatformActionListener() {
      @Override
      public void onComplete(Platform platform, int action, HashMap<String, Object> param) {
        // Emits one Model with the platform's reply, its token and user id, then completes.
        Model result = new Model<>();
        // The platform reply is copied, and a null reply becomes an empty map. token and openId
        // are then put last, so they replace any same-named keys from the reply.
        HashMap<String, Object> data = param != null ? new HashMap<>(param) : new HashMap<>();
        data.put("token", platform.getDb().getToken());
        data.put("openId", platform.getDb().getUserId());
        result.setData(data);
        emitter.onNext(result);
        emitter.onComplete();
      }

      @Override
      public void onError(Platform platform, int action, Throwable throwable) {
        emitter.onError(throwable);
      }

      @Override
      public void onCancel(Platform platform, int action) {
        // A user cancel arrives as an error, so subscribers must check for CancelException to tell
        // it apart from a real failure.
        emitter.onError(new CancelException());
      }
    };

    authorizer.accept(listener);
  }

  private static void startAuthorize(String platformName, PlatformActionListener listener) throws Exception {
    Platform platform = ShareSDK.getPlatform(platformName);
    platform.setPlatformActionListener(listener);
    platform.authorize();
  }

  /**
   * An unchecked exception with no message, used only as a marker type for cancellation.
   */
  public static class CancelException extends RuntimeException {
  }
}
