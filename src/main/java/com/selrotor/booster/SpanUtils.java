package com.selrotor.booster;

import android.text.SpannableString;

public class SpanUtils {
	/**
	 * 在给定的文本内容中对指定的字符串应用 Span。
	 *
	 * @param text     原来的文本内容
	 * @param spanStr  要应用 Span 的文本
	 * @param flags    Span 效果的选项
	 * @param spanShow Span 的效果显示
	 */
	public static SpannableString applySpan(String text, String spanStr, Object spanShow, int flags) {
		final SpannableString span = new SpannableString(text);
		// Only the first occurrence of spanStr is styled. If it is absent, the text is returned
		// without the span.
		final int spanStartIndex = text.indexOf(spanStr);
		if (spanStartIndex >= 0) {
			span.setSpan(spanShow, spanStartIndex, spanStartIndex + spanStr.length(), flags);
		}
		return span;
	}
}
