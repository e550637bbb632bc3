// Stand-in for the MoPub ad SDK's error codes (retired, not served): the stand-in only ever has no
// ad to give.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
