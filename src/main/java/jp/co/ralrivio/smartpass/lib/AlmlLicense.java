/*
 * Wraps the ALML client so an app can run a license authorization or clear the library's cache,
 * and report each outcome to a UnityAlmlListener on the activity's UI thread. requestLicense
 * stores the public key, binds, and starts authorization with the package name as seed and a
 * one-day cache. It then arms a five-minute TimeoutTimer. The callback cancels that timer,
 * verifies the license, optionally checks apassStatus, then unbinds and notifies the listener.
 * mPublicKey and mTimeoutTimer are shared between the request, the callback and the timer, so
 * requestLicense must run before any callback can verify a license.
 */
package jp.co.ralrivio.smartpass.lib;

import android.app.Activity;
import android.os.CountDownTimer;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AlmlLicense {

    /**
     * When false, print discards every message, so decoded license text and failure reasons never
     * reach standard output.
     */
    private static final boolean DEBUG = false;
    
    // 認証応答待ちのタイムアウト時間
    private static final int AUTH_TIMEOUT_MILLIS = 5 * 60 * 1000; // 5分

    // AP側で論理的にキャッシュを保持する時間（秒）
    private static final int CACHE_SEC = 60 * 60 * 24; // 1日
    
    /**
     * Decides whether a verified license must also carry apassStatus 1 in the callback's request
     * map before success is reported.
     */
    private final boolean mCheckSmartpass;
    /**
     * Set on each requestLicense call and read later by the callback; a second request before the
     * first answer replaces the key used to verify both.
     */
    private String mPublicKey;

    final Activity mActivity;
    /**
     * The package name, sent to authorizeLicense and then expected as the suffix of the decrypted
     * license.
     */
    private final String mSeed;
    private final ALMLClient mAlmlClient;
    private final UnityAlmlListener mAlmlListener;
    /**
     * Replaced on each request and cancelled by the callback and by unbind, so a late timeout
     * cannot follow a result that was already reported.
     */
    private TimeoutTimer mTimeoutTimer;
    
    /**
     * 認証応答がタイムアウトした場合のエラーコード
     */
    public static final int ALML_CONNECTION_TIMEOUT = -101;
    
    //ALML call back
    private ALMLClient.IALMLClientCallback mCallback = new ALMLClient.IALMLClientCallback() {
        @Override
        public void onAuthorizeLicenseResult(final int resultCode,
                final String license, final String createTime, Map<String, Object> req) {
            // Cancelled first so the timeout cannot fire while this result is being handled.
            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
            }
            final int apassStatus;
            // A non-zero library code is reported with its own code and AL message without
            // touching the license. Every branch below unbinds before posting to the UI thread, so
            // the binding is released once per answer.
            if(resultCode != 0){
                //基本はAL-{resultCode}
                unbind();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAlmlListener.onAuthorizationError(false, resultCode, getErrorMessage(resultCode));
                    }
                });
            } else {
                boolean isSuccess = false;
                // Even with resultCode 0, the license is accepted only if it decrypts under
                // mPublicKey to createTime followed by mSeed.
                isSuccess = checkLicense(mSeed,license,createTime,mPublicKey);
                if(isSuccess == false){
                    print("license check:NG \n[decode error]");
                    unbind();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlmlListener.onAuthorizationError(false, -99, getErrorMessage(resultCode));
                        }
                    });
                } else {
                    if(mCheckSmartpass){
                        // The status arrives boxed in the request map under "apassStatus"; 1 means
                        // success, and any other value is reported with isHandle true so the
                        // listener can tell it apart from library failures.
                        Integer status = (Integer)req.get("apassStatus");
                        apassStatus = status;
                        if(apassStatus == 1 ){
                            unbind();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAlmlListener.onAuthorizationSuccess(getStatusMessage(apassStatus));
                                }
                            });
                        } else {
                            unbind();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAlmlListener.onAuthorizationError(true, apassStatus, getStatusMessage(apassStatus));
                                }
                            });
                        }
                    } else {
                        // Without the membership check, any verified license counts as success and
                        // uses the status-1 message.
                        unbind();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAlmlListener.onAuthorizationSuccess(getStatusMessage(1));
                            }
                        });
                    }
                }
            }
        }
    };
    
    /**
     * Only stores collaborators and creates the client; nothing binds until clearCache or
     * requestLicense runs.
     */
    public AlmlLicense(boolean checkSmartpass, Activity activity, UnityAlmlListener almlListener) {

        mCheckSmartpass = checkSmartpass;
        mActivity = activity;
        mAlmlListener = almlListener;
        mAlmlClient = new ALMLClient();
        mSeed = mActivity.getPackageName();
    }

    /**
     * ALMLライブラリからバインドを解除します。
     * API実行ごとに呼び出すこと。ただしAPI実行結果取得後に呼び出すようにすること。
     */
    private void unbind() {
        // Cancelling here covers the callback, the bind-error and the timeout paths, so a timer
        // never outlives the binding.
        if(mTimeoutTimer != null){
            mTimeoutTimer.cancel();
        }
        mAlmlClient.unbind();
    }
    
    /**
     * ALMLライブラリから内部キャッシュを削除します。
     */
    public void clearCache() {
        // Binds, clears and unbinds in one call; a bind failure reports onBindError with the bind
        // code and skips clearing.
        final int result = mAlmlClient.bind(mActivity);
        if (result != 0) {
            unbind();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAlmlListener.onBindError(result, getBindErrorMessage(result));                             
                }
            });
            print("キャッシュクリア失敗:" + result);
        } else {
            mAlmlClient.clearCache(mActivity);
            unbind();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAlmlListener.onClearCacheSuccess();                        
                }
            });
            print("キャッシュクリア成功");
        }
    }

    /**
     * ライセンス認証を実行します。
     */
    public void requestLicense(String publicKey) {
        mPublicKey = publicKey;
        // A failed bind unbinds and reports onBindError; no timer is started, so no timeout
        // follows.
        final int result = mAlmlClient.bind(mActivity);
        if (result != 0) {
            unbind();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAlmlListener.onBindError(result, getBindErrorMessage(result));                             
                }
            });
        } else {
            // ライセンス認証実行
            mAlmlClient.authorizeLicense(mActivity.getPackageName(), mCallback,
                    CACHE_SEC, mSeed);
            // Any timer from an earlier request is cancelled before a new one is armed, so only
            // the latest request can time out.
            if(mTimeoutTimer != null){
                mTimeoutTimer.cancel();
            }
            mTimeoutTimer = new TimeoutTimer(AUTH_TIMEOUT_MILLIS, mAlmlListener, this);
            mTimeoutTimer.start();
        }
    }
    
    /**
     * Smartpassエラーメッセージ
     */
    private static String getErrorMessage(int resultCode){
        
        String message;
        
        // Turns an ALML result code into user-facing text. For example, -40 gives "(AL" + "-40" +
        // ")" = "(AL-40)". Codes not listed fall back to the generic retry message with the raw
        // code, such as "(-12)".
        switch(resultCode){
        // AL-99
        case -99:
            message = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-99)";
            break;
        // AL-98
        case -98:
            message = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-98)";
            break;
        // AL-93
        case -93:
            message = "au IDの認証に失敗しました。\nau ID設定アプリが有効かご確認ください。(AL-93)";
            break;
        // AL-40
        case -40:
            message = "au IDの認証に失敗しました(AL" + resultCode + ")";
            break;
        // AL-9
        case -9:
            message = "au IDの認証に失敗しました(AL" + resultCode + ")";
            break;
        // AL-8
        case -8:
            message = "アプリケーションが最新のバージョンかご確認ください。(AL-8)";
            break;
        // AL-7
        case -7:
            message = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-7)";
            break;        // AL-6
        case -6:
            message = "最新版のau Marketアプリで再度お試しください(AL" + resultCode + ")";
            break;
        // AL-5
        case -5:
            message = "au Marketアプリが更新中のためauスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(AL-5)";
            break;
        // AL-4
        case -4:
            message = "au IDの認証に失敗しました(AL" + resultCode + ")";
            break;
        // AL-3
        case -3:
            message = "au Marketがメンテナンス中です。\nしばらくお待ちいただき再度お試しください(AL" + resultCode + ")";
            break;
        // AL-2
        case -2:
            message = "au Marketが一時的に利用できません。\nしばらくお待ちいただき再度お試しください。(AL" + resultCode + ")";
            break;
        // AL-1
        case -1:
            message = "ネットワークに接続できないため、auスマートパス会員認証に失敗しました。\n通信可能な状態で再度お試しください。(AL-1)";
            break;
        default:
            // 上記以外
            message = "auスマートパス会員認証に失敗しました。\nしばらくお待ちいただき再度お試しください。(" + resultCode + ")";
            break;

        }
        return message;
    }
    
    /**
     * ALMLバインド用エラーメッセージ
     */
    private static String getBindErrorMessage(int result) {
        String message;
        // Every bind code yields text tagged ALB-1; only -1 gets a specific message saying the
        // market app is missing or disabled.
        switch (result) {
        case -99:
            message = "システムエラー(ALB-1)";
            break;
        case -1:
            message = "au Marketアプリがインストールされていないか、無効になっています。アプリケーションを終了します。(ALB-1)";
            break;
        case -2:
            message = "システムエラー(ALB-1)";
            break;
        default:
            message = "システムエラー(ALB-1)";
            break;
        
        }
        return message;
    }
    
    /**
     * 成功時用
     * @param status
     */
    private static String getStatusMessage(int status) {
        String message;
        // Maps apassStatus to text. 1 gives the success message, and 0 and 2 have their own texts.
        // -1 and any unlisted value reuse the AL-99 message from getErrorMessage.
        switch(status){
            case -1:
                message = getErrorMessage(-99);
                break;
            case 0:
                message = "アプリケーションを終了します(AL-0)";
                break;
            case 1:
                message = "auスマートパスの会員認証が成功しました";
                break;
            case 2:
                message = "auスマートパス会員ではありません。このアプリはauスマートパス会員のみが利用できます(AL-0)";
                break;
            default:
                message = getErrorMessage(-99);
                break;
        }
        
        return message;
    }
    
    /**
     * ライセンスチェック
     * @param seed 
     * @param cipherLicense 暗号化ライセンス
     * @param createTime ライセンス暗号化日時
     * @return true=ライセンスOK
     */
    private static boolean checkLicense(String seed,String cipherLicense,String createTime,String publicKeyText) {
        
        // Every failure below returns this false early and logs its reason through print.
        boolean result = false;
        
        // A null license fails before any key decoding or cipher work is done.
        if(cipherLicense == null){
            print("license check:NG \n[license null]");
            return result;
        }
        
        // 公開鍵デコード
        final PublicKey publicKey = decodePublicKey(publicKeyText);
        
        if(publicKey == null){
            print("license check:NG \n[publickey decode error]");
            return result;
        }

        // 暗号化されたライセンスをバイト列に戻す
        byte[] licenseBytes = Base64.decode(cipherLicense, 2);

        // 暗号デコーダ生成
        Cipher cipher = null;
        try {
            // Decrypting with PKCS1 padding under the public key recovers only data that was
            // encrypted with the matching private key, so a forged license fails at doFinal or at
            // the comparison.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            print("license check:NG \n [cipher error (NoSuchAlgorithmException)]");
            return result;
        } catch (NoSuchPaddingException e) {
            print("license check:NG \n [cipher error (NoSuchPaddingException)]");
            return result;
        }

        // デコーダ初期化
        try {
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
        } catch (InvalidKeyException e) {
            print("license check:NG \n [cipher error (InvalidKeyException)]");
            return result;
        }

        // デコード実行
        byte[] decodedLicenseBytes = null;
        try {
            // A wrong-length input gives IllegalBlockSizeException, and a key mismatch or tampered
            // data gives BadPaddingException. Both are treated as a failed check.
            decodedLicenseBytes = cipher.doFinal(licenseBytes);
        } catch (IllegalBlockSizeException e) {
            print("license check:NG \n [cipher error (IllegalBlockSizeException)]");
            return result;
        } catch (BadPaddingException e) {
            print("license check:NG \n [cipher error (BadPaddingException)]");
            return result;
        }

        // Bytes become a string with the platform default charset. For example, createTime "123"
        // and package "com.example.app" pass only if the decrypted text is exactly
        // "123com.example.app".
        final String decodedLicense1 = new String(decodedLicenseBytes);
        print("  decoded license:[" + decodedLicense1 + "]");
        print("  createTime:[" + createTime + "]");
        if (!decodedLicense1.equals(createTime + seed)) {
            print("license check:NG \n[not equal("+decodedLicense1+")]");
            return result;
        } else {
            print("license check:OK");
            result = true;
        }

        return result;
    }
    
    /**
     * 公開鍵を復元します
     * @param keyStr
     * @return 復元できなかった場合はnull
     */
    private static PublicKey decodePublicKey(String keyStr) {
        
        PublicKey key = null;
        byte[] plainKey = Base64.decode(keyStr, 2);
        
        try {
            // SPKI(X.509)形式の公開鍵
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            EncodedKeySpec keySpec = new X509EncodedKeySpec(plainKey);
            // Both exceptions are swallowed, so an unusable key returns null, which checkLicense
            // reports as a failed check.
            key = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e1) {
        } catch (InvalidKeySpecException e2) {
        }
        
        return key;
    }

    /**
     * The tick interval equals the total duration, so onTick has nothing to do; only onFinish
     * matters.
     */
    static class TimeoutTimer extends CountDownTimer {
        
        private UnityAlmlListener mListener;
        /**
         * A weak reference keeps a pending timer from holding AlmlLicense alive; if the object was
         * collected, onFinish does nothing.
         */
        private WeakReference<AlmlLicense> mAlmlLicense;

        public TimeoutTimer(long millisInFuture,  UnityAlmlListener listener, AlmlLicense license) {
            super(millisInFuture, millisInFuture);
            mListener = listener;
            mAlmlLicense = new WeakReference<AlmlLicense>(license);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            AlmlLicense license = mAlmlLicense.get();
            if (license != null) {
                // Unbinds even when the activity is finishing, so the client is released whether
                // or not the error is shown.
                license.unbind();
                Activity activity = license.mActivity;
                // The timeout error is posted only while the activity is still running.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onAuthorizationError(false, ALML_CONNECTION_TIMEOUT, "長時間応答がなかったため、auスマートパス会員認証に失敗しました。\n再度お試しください。(AL-TO)");    
                        }
                    });
                }
            }
        }
        
    }

    /** デバッグログ */
    private static void print(String text) {
        // DEBUG is a compile-time constant, so with false nothing is ever printed.
        if (DEBUG) {
            System.out.println(text);
        }
    }
    
}
