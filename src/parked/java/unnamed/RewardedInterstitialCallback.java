/*
 * Load callback for a rewarded interstitial ad that forwards the outcome to its zzdvs owner along
 * with the request id. A failure is converted with zzdvs.Z4 and handed to zzdvs.a5. A success
 * hands the ad unit id and the loaded ad to the owner's c5.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.gms.internal.ads.zzdvs;

public final class RewardedInterstitialCallback extends RewardedInterstitialAdLoadCallback {

    public final String adUnitId;

    public final String requestId;

    public final zzdvs owner;

    public RewardedInterstitialCallback(zzdvs owner, String adUnitId, String requestId) {
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.owner = owner;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        zzdvs.a5(this.owner, zzdvs.Z4(loadAdError), this.requestId);
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
        this.owner.c5(this.adUnitId, rewardedInterstitialAd, this.requestId);
    }
}
