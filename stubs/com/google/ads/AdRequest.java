// Stand-in for the old ad SDK's AdRequest (an ad service, not rebuilt here): a request with no
// options.
package com.google.ads;

public class AdRequest {
}
