/*
 * Holds one static slot per ad network and passes the activity lifecycle on to whichever slots are
 * filled; as a FallbackListener it also picks the next network to show in a banner.
 * dispatchCreate, dispatchStart and dispatchStop visit all fifteen slots in one fixed order and
 * skip empty ones. Within this class only leadBoltNetwork is ever assigned, lazily in
 * showNextFallback. All state is static, so every instance shares one fallbackIndex and one set of
 * networks: resetFallback sets the index to 0, and each showNextFallback call with a banner
 * advances it by one.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements FallbackListener {

    /**
     * Slots start null, and every dispatch and peek method skips a null slot, so a network joins
     * the lifecycle only once it is assigned.
     */
    private static AdNetworkOne adNetworkOne;
    private static AdNetworkTwo adNetworkTwo;
    private static AdNetworkThree adNetworkThree;
    private static AdNetworkFour adNetworkFour;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdNetworkSix adNetworkSix;
    private static AdNetworkSeven adNetworkSeven;
    private static AdNetworkEight adNetworkEight;
    private static NoOpFallbackNetwork1 noOpFallbackNetwork1;
    private static NoOpFallbackNetwork2 noOpFallbackNetwork2;
    private static NoOpFallbackNetwork3 noOpFallbackNetwork3;
    private static NoOpFallbackNetwork4 noOpFallbackNetwork4;
    private static NoOpFallbackNetwork5 noOpFallbackNetwork5;
    private static AdNetworkTen adNetworkTen;
    private static AdNetworkNine adNetworkNine;

    /**
     * Constant switches: while forceLeadBolt is false, the LeadBolt branch in showNextFallback is
     * not taken.
     */
    private static final boolean forceLeadBolt = false;
    private static final boolean trackingEnabled = false;

    /**
     * Worked value: forceLeadBolt false gives max(0, 9) = 9, and true gives max(1, 9) = 9, so the
     * search bound is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(forceLeadBolt ? 1 : 0, 9);
    /**
     * Index of the last fallback attempt: 0 after resetFallback, then one higher after each
     * showNextFallback call with a non-null banner.
     */
    private static int fallbackIndex;
    private static boolean fallbackActive;

    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = -1;
    private static int networkIndex7 = 0;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;
    private static int networkIndex29 = -1;
    private static int networkIndex30 = -1;

    /**
     * Forwards onCreate to each filled slot in the order Six, One, Two, Three, NoOp1, Four,
     * LeadBolt, Seven, NoOp4, Eight, NoOp5, Nine, NoOp3, NoOp2, Ten. dispatchStart and
     * dispatchStop use the same order, so networks are always reached in the same sequence.
     */
    static void dispatchCreate(Activity activity) {
                if (adNetworkSix != null) {
                        adNetworkSix.onCreate(activity);
                    }
                if (adNetworkOne != null) {
                        adNetworkOne.onCreate(activity);
                    }
                if (adNetworkTwo != null) {
                        adNetworkTwo.onCreate(activity);
                    }
                if (adNetworkThree != null) {
                        adNetworkThree.onCreate(activity);
                    }
                   if (noOpFallbackNetwork1 != null) {
                        noOpFallbackNetwork1.onCreate(activity);
                    }
                if (adNetworkFour != null) {
                        adNetworkFour.onCreate(activity);
                    }
                if (leadBoltNetwork != null) {
                        leadBoltNetwork.onCreate(activity);
                    }
                   if (adNetworkSeven != null) {
                        adNetworkSeven.onCreate(activity);
                    }
                if (noOpFallbackNetwork4 != null) {
                        noOpFallbackNetwork4.onCreate(activity);
                    }
                 if (adNetworkEight != null) {
                        adNetworkEight.onCreate(activity);
                    }
                   if (noOpFallbackNetwork5 != null) {
                        noOpFallbackNetwork5.onCreate(activity);
                    }
                if (adNetworkNine != null) {
                        adNetworkNine.onCreate(activity);
                    }
                if (noOpFallbackNetwork3 != null) {
                        noOpFallbackNetwork3.onCreate(activity);
                    }
                if (noOpFallbackNetwork2 != null) {
                        noOpFallbackNetwork2.onCreate(activity);
                    }
                if (adNetworkTen != null) {
                        adNetworkTen.onCreate(activity);
                    }
            }

    /**
     * Walks the slots in the dispatch order and reads each filled one into a local; it calls
     * nothing on them and changes no field.
     */
    static void peekNetworks() {
        if (adNetworkSix != null) {
            AdNetworkSix network = adNetworkSix;
        }
        if (adNetworkOne != null) {
            AdNetworkOne network = adNetworkOne;
        }
        if (adNetworkTwo != null) {
            AdNetworkTwo network = adNetworkTwo;
        }
        if (adNetworkThree != null) {
            AdNetworkThree network = adNetworkThree;
        }
        if (noOpFallbackNetwork1 != null) {
            NoOpFallbackNetwork1 network = noOpFallbackNetwork1;
        }
        if (adNetworkFour != null) {
            AdNetworkFour network = adNetworkFour;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adNetworkSeven != null) {
            AdNetworkSeven network = adNetworkSeven;
        }
        if (noOpFallbackNetwork4 != null) {
            NoOpFallbackNetwork4 network = noOpFallbackNetwork4;
        }
        if (adNetworkEight != null) {
            AdNetworkEight network = adNetworkEight;
        }
        if (noOpFallbackNetwork5 != null) {
            NoOpFallbackNetwork5 network = noOpFallbackNetwork5;
        }
        if (adNetworkNine != null) {
            AdNetworkNine network = adNetworkNine;
        }
        if (noOpFallbackNetwork3 != null) {
            NoOpFallbackNetwork3 network = noOpFallbackNetwork3;
        }
        if (noOpFallbackNetwork2 != null) {
            NoOpFallbackNetwork2 network = noOpFallbackNetwork2;
        }
        if (adNetworkTen != null) {
            AdNetworkTen network = adNetworkTen;
        }
    }

            /**
             * Checks each slot for null itself, so it needs no earlier dispatchCreate call, and a
             * slot filled since then is included.
             */
            static void dispatchStart(Activity activity) {
                if (adNetworkSix != null) {
                        adNetworkSix.onStart(activity);
                    }
                if (adNetworkOne != null) {
                        adNetworkOne.onStart(activity);
                    }
                if (adNetworkTwo != null) {
                        adNetworkTwo.onStart(activity);
                    }
                if (adNetworkThree != null) {
                        adNetworkThree.onStart(activity);
                    }
                   if (noOpFallbackNetwork1 != null) {
                        noOpFallbackNetwork1.onStart(activity);
                    }
                if (adNetworkFour != null) {
                        adNetworkFour.onStart(activity);
                    }
                if (leadBoltNetwork != null) {
                        leadBoltNetwork.onStart(activity);
                    }
                   if (adNetworkSeven != null) {
                        adNetworkSeven.onStart(activity);
                    }
                if (noOpFallbackNetwork4 != null) {
                        noOpFallbackNetwork4.onStart(activity);
                    }
                 if (adNetworkEight != null) {
                        adNetworkEight.onStart(activity);
                    }
                   if (noOpFallbackNetwork5 != null) {
                        noOpFallbackNetwork5.onStart(activity);
                    }
                if (adNetworkNine != null) {
                        adNetworkNine.onStart(activity);
                    }
                if (noOpFallbackNetwork3 != null) {
                        noOpFallbackNetwork3.onStart(activity);
                    }
                if (noOpFallbackNetwork2 != null) {
                        noOpFallbackNetwork2.onStart(activity);
                    }
                if (adNetworkTen != null) {
                        adNetworkTen.onStart(activity);
                    }
            }

    /**
     * Performs the same read-only walk as peekNetworks.
     */
    static void peekNetworksAgain() {
        if (adNetworkSix != null) {
            AdNetworkSix network = adNetworkSix;
        }
        if (adNetworkOne != null) {
            AdNetworkOne network = adNetworkOne;
        }
        if (adNetworkTwo != null) {
            AdNetworkTwo network = adNetworkTwo;
        }
        if (adNetworkThree != null) {
            AdNetworkThree network = adNetworkThree;
        }
        if (noOpFallbackNetwork1 != null) {
            NoOpFallbackNetwork1 network = noOpFallbackNetwork1;
        }
        if (adNetworkFour != null) {
            AdNetworkFour network = adNetworkFour;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adNetworkSeven != null) {
            AdNetworkSeven network = adNetworkSeven;
        }
        if (noOpFallbackNetwork4 != null) {
            NoOpFallbackNetwork4 network = noOpFallbackNetwork4;
        }
        if (adNetworkEight != null) {
            AdNetworkEight network = adNetworkEight;
        }
        if (noOpFallbackNetwork5 != null) {
            NoOpFallbackNetwork5 network = noOpFallbackNetwork5;
        }
        if (adNetworkNine != null) {
            AdNetworkNine network = adNetworkNine;
        }
        if (noOpFallbackNetwork3 != null) {
            NoOpFallbackNetwork3 network = noOpFallbackNetwork3;
        }
        if (noOpFallbackNetwork2 != null) {
            NoOpFallbackNetwork2 network = noOpFallbackNetwork2;
        }
        if (adNetworkTen != null) {
            AdNetworkTen network = adNetworkTen;
        }
    }

            /**
             * Uses the same order as start rather than the reverse, so the first network started
             * is also the first stopped.
             */
            static void dispatchStop(Activity activity) {
                if (adNetworkSix != null) {
                        adNetworkSix.onStop(activity);
                    }
                if (adNetworkOne != null) {
                        adNetworkOne.onStop(activity);
                    }
                if (adNetworkTwo != null) {
                        adNetworkTwo.onStop(activity);
                    }
                if (adNetworkThree != null) {
                        adNetworkThree.onStop(activity);
                    }
                   if (noOpFallbackNetwork1 != null) {
                        noOpFallbackNetwork1.onStop(activity);
                    }
                if (adNetworkFour != null) {
                        adNetworkFour.onStop(activity);
                    }
                if (leadBoltNetwork != null) {
                        leadBoltNetwork.onStop(activity);
                    }
                   if (adNetworkSeven != null) {
                        adNetworkSeven.onStop(activity);
                    }
                if (noOpFallbackNetwork4 != null) {
                        noOpFallbackNetwork4.onStop(activity);
                    }
                 if (adNetworkEight != null) {
                        adNetworkEight.onStop(activity);
                    }
                   if (noOpFallbackNetwork5 != null) {
                        noOpFallbackNetwork5.onStop(activity);
                    }
                if (adNetworkNine != null) {
                        adNetworkNine.onStop(activity);
                    }
                if (noOpFallbackNetwork3 != null) {
                        noOpFallbackNetwork3.onStop(activity);
                    }
                if (noOpFallbackNetwork2 != null) {
                        noOpFallbackNetwork2.onStop(activity);
                    }
                if (adNetworkTen != null) {
                        adNetworkTen.onStop(activity);
                    }
            }

    static void dispatchDestroy() {
    }

    /**
     * Resets the shared static index, so the next showNextFallback from any instance searches
     * again from index 1.
     */
    @Override
    public final void resetFallback() {
        String resetMessage = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        fallbackIndex = 0;
    }

    /**
     * A null banner returns at once and leaves fallbackIndex unchanged. Otherwise the index is
     * advanced before the search, so the first call after a reset searches from 1, and
     * fallbackIndex stays advanced even when no network is found.
     */
    @Override
    public final void showNextFallback(Activity activity, View banner) {
        if (banner != null) {
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            FallbackNetwork network = null;
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            // The loop only counts index up to maxFallbackIndex, and only the forceLeadBolt branch
            // picks a network. Example: with fallbackIndex 3, index runs 4 to 9 and the loop
            // leaves at 10; network stays null, nothing is shown, and fallbackIndex stays 4.
            while (true) {
                if (index <= maxFallbackIndex) {
                    // When chosen, LeadBolt is created at most once and kept in its static slot,
                    // so later create, start and stop dispatches reach it too.
                    if (forceLeadBolt && index == -1) {
                        fallbackIndex = index;
                        if (leadBoltNetwork == null) {
                            leadBoltNetwork = new LeadBoltNetwork();
                        }
                        network = leadBoltNetwork;
                        String choiceMessage = "chose LeadBolt, index: " + index;
                        break;
                    }
                    index++;
                } else {
                    break;
                }
            }
            // The chosen network gets this manager as its listener and is flagged as a fallback
            // before showInView runs on it.
            if (network != null) {
                network.listener = this;
                network.isFallback = true;
            }
            if (network != null) {
                // The network's view is looked up inside the banner by the network's container id.
                // If the banner has no such child, nothing is shown, but the index stays advanced.
                // The no-op networks report id 0.
                View adView = ViewFinder.findView(banner, network.getContainerId());
                if (adView != null) {
                    network.showInView(activity, adView);
                }
            }
        }
    }
}
