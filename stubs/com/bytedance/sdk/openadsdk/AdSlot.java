// Stand-in for the Pangle (TikTok) SDK's AdSlot: what an ad request asks for.
package com.bytedance.sdk.openadsdk;

/**
 * Code id (placement), image size and orientation of a request, built with {@link Builder}. Every
 * request gets the same blank ad, so the built slot keeps nothing.
 */
public class AdSlot {

    private AdSlot() {
    }

    /** Takes the request in the SDK's builder form. */
    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
