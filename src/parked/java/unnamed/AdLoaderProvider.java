/*
 * Creates rewarded, interstitial and banner ad loaders that share one AdConfigHolder built for a
 * single ad unit id. Each loader is constructed on the calling thread, and its load runs through
 * AdExecutor. Rewarded and interstitial loaders are put in the inherited loadedAds map under the
 * request's ad key only when their listener's onAdLoaded fires. Banner loaders are given no
 * listener and are never stored.
 */
package unnamed;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

public class AdLoaderProvider extends BaseAdLoader implements AdLoaderContract {
    public AdConfigHolder adConfig;

    /**
     * The same config holder feeds the inherited adLoader field and every loader that this
     * provider creates later.
     */
    public AdLoaderProvider(AdRequestCallback<AdsError> requestCallback, String adUnitId) {
        super(requestCallback);

        AdUnitConfig adConfigInterface = new AdUnitConfig(adUnitId);
        this.adConfig = new AdConfigHolder(adConfigInterface);
        this.adLoader = new AdLoaderAdapter(adConfig);
    }

    /**
     * The loader gets the request callback and the caller's listener. A later load with the same
     * ad key replaces the earlier map entry once it finishes loading.
     */
    @Override
    public void loadRewardedAd(Context context, AdRequestContext adRequestContext, RewardedLoadListener rewardedLoadListener) {
        RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(context,
                adConfig,
                adRequestContext,
                requestCallback,
                rewardedLoadListener);

        AdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdLoadedListener adLoadListener = new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        getRewardedMap(AdLoaderProvider.this).put(adRequestContext.getAdKey(), rewardedAdLoader);
                    }
                };
                rewardedAdLoader.load(adLoadListener);
            }
        });
    }

    /**
     * Follows the same flow as loadRewardedAd, storing the interstitial loader under the ad key
     * after it loads.
     */
    @Override
    public void loadInterstitialAd(Context context, AdRequestContext adRequestContext, InterstitialLoadListener interstitialLoadListener) {
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(context,
                adConfig,
                adRequestContext,
                requestCallback,
                interstitialLoadListener);

        AdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdLoadedListener adLoadedListener = new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        getInterstitialMap(AdLoaderProvider.this).put(adRequestContext.getAdKey(), interstitialAdLoader);
                    }
                };
                interstitialAdLoader.load(adLoadedListener);
            }
        });
    }

    /**
     * Passes the layout and the two int arguments straight to BannerAdLoader; load gets null, so
     * nothing is stored.
     */
    @Override
    public void loadBannerAd(Context context, RelativeLayout adView, AdRequestContext adRequestContext, int i, int i2, BannerLoadListener bannerLoadListener) {
        BannerAdLoader bannerAdLoader = new BannerAdLoader(context,
                adView, this.adConfig, adRequestContext, i, i2, requestCallback, bannerLoadListener);

        AdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                bannerAdLoader.load(null);
            }
        });
    }

    /**
     * Both static accessors return the inherited loadedAds map, so rewarded and interstitial
     * entries share one key space.
     */
    public static Map getRewardedMap(AdLoaderProvider adLoaderProvider) {
        return adLoaderProvider.loadedAds;
    }

    public static Map getInterstitialMap(AdLoaderProvider adLoaderProvider) {
        return adLoaderProvider.loadedAds;
    }
}
