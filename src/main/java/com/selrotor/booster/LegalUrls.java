/*
 * Returns the privacy-policy and terms URLs from remote config under Application/Privacy, passing
 * a bundled string resource as the default.
 */
package com.selrotor.booster;

public class LegalUrls {

	/**
	 * 获取隐私文档的地址。
	 */
	public static String getPrivacyPolicyUrl() {
		return RemoteConfig.getConfigValueOrDefault(ResourceUtils.getStringRes(R.string.a24),
				new String[]{"Application", "Privacy", "privacyurl"});
	}

	/**
	 * 获取 Terms 文档的地址。
	 */
	public static String getTermsUrl() {
		return RemoteConfig.getConfigValueOrDefault(ResourceUtils.getStringRes(R.string.agf),
				new String[]{"Application", "Privacy", "termurl"});
	}

}
