/*
 * Chains splash ads so that when one fails to load, the next loader in the chain loads instead,
 * while show, click, close and load events pass through to the caller's request listener. Before
 * loading, each loader hands its splash its own adRequestBody, whose listener is defined inline.
 * That listener sends errors to the next loader, and to the caller only at the end of the chain.
 * show and destroy walk the chain recursively.
 */
package ad.pool;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.common.gif.ICustomGifView;

public class SplashAdLoader {
    public TAdRequestBody requestBody;
    public BaseSplash splash;
    public SplashAdLoader nextLoader;
    /**
     * Built during field initialization, so the inner listener reads requestBody, splash and
     * nextLoader from this instance when an event fires rather than capturing their values.
     */
    public TAdRequestBody adRequestBody = new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(
            new TAdAllianceListener() {

                @Override
                public void onShow() {
                    if (requestBody != null) {
                        requestBody.getAllianceListener().onShow();
                    }
                }

                @Override
                public void onClicked() {
                    if (requestBody != null) {
                        requestBody.getAllianceListener().onClicked();
                    }
                }

                @Override
                public void onClosed() {
                    if (requestBody != null) {
                        requestBody.getAllianceListener().onClosed();
                    }
                }

                @Override
                public void onAllianceError(TAdErrorCode tAdErrorCode) {
                    // 失败时切换到下一个加载器
                    if (nextLoader != null) {
                        // The failed splash is released and nulled so that a later show skips this
                        // loader and delegates to the one now loading.
                        splash.destroyAd();
                        splash = null;
                        nextLoader.load();
                    }
                    else {
                        if (requestBody != null) {
                            requestBody.getAllianceListener().onAllianceError(tAdErrorCode);
                        }
                    }
                }

                @Override
                public void onAllianceLoad() {
                    if (requestBody != null) {
                        requestBody.getAllianceListener().onAllianceLoad();
                    }
                }
            }).build();

    public SplashAdLoader(BaseSplash splash, TAdRequestBody requestBody) {
        this.splash = splash;
        this.requestBody = requestBody;
    }

    public void setNextLoader(SplashAdLoader nextLoader) {
        this.nextLoader = nextLoader;
    }

    /**
     * A loader whose splash was dropped after an error forwards the call, so calling show on the
     * head reaches the first splash still held further down the chain.
     */
    public void show(WrapTadView adContainer, ICustomGifView gifImg) {
        if (splash != null) {
            splash.show(adContainer, gifImg);
        }
        else {
            if (nextLoader != null) {
                nextLoader.show(adContainer, gifImg);
            }
        }
    }

    public void load() {
        if (splash != null) {
            splash.setRequestBody(adRequestBody);
            splash.loadAd();
        }
    }

    /**
     * Destroys this splash and then every later loader in turn.
     */
    public void destroy() {
        if (splash != null) {
            splash.destroyAd();
            splash = null;
        }
        if (nextLoader != null) {
            nextLoader.destroy();
        }
    }


}
